/*
 * Binds one tag item: the model's name goes into the text view, and its color fills the small view
 * named tag, decides whether that view is shown and picks the root layout's horizontal padding.
 * setModel stores the model, sets dirty bit 0x1 and requests a rebind, while invalidateAll sets
 * bit 0x2, which also reapplies the text color. executeBindings takes and clears the flags,
 * derives each value from the model in one pass and writes them to the views. The inflate
 * overloads and bind end in the constructor after the root's tag is checked.
 */
package com.allevan.android.goevent.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.util.GOBindTextUtilKt;

public class DetailsTagItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * With no views looked up by id, all three slots come from tagged views: root at 0, tag view
     * at 1, text at 2.
     */
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Bit 0x1 marks a model change and bit 0x2 a full refresh; bits 0x4 through 0x20 are set only
     * on the local copy inside executeBindings. Starting at -1 keeps hasPendingBindings true until
     * the first pass.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    public final View tag;

    @NonNull
    public final TextView text;

    @NonNull
    private final LinearLayout rootLayout;

    /**
     * May be null; executeBindings then works with color 0 and a null name.
     */
    @Nullable
    private GOTagManager.Tag mModel;

    public DetailsTagItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tag = (View) bindings[1];
        this.tag.setTag(null);
        this.text = (TextView) bindings[2];
        this.text.setTag(null);
        setRootTag(root);
        // Sets bit 0x2, which lies inside the 0x3 mask, so the first pass applies both the text
        // color and the model values.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only id 9 is accepted and any other id returns false; a value that is not a
        // GOTagManager.Tag makes the cast throw ClassCastException.
        if (9 == variableId) {
            setModel((GOTagManager.Tag) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Views are not touched here: the method sets bit 0x1 and schedules a rebind, and
     * notifyPropertyChanged(9) lets registered callbacks see the change.
     */
    public void setModel(@Nullable GOTagManager.Tag Model) {
        this.mModel = Model;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Nullable
    public GOTagManager.Tag getModel() {
        return mModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final GOTagManager.Tag Model = mModel;

        float paddingForTag = 0;
        int tagColor = 0;
        boolean TagColorVisible = false;
        java.lang.String ModelName = null;
        int isNotTransparent = 0;
        boolean tagNotTransparent = false;
        int isDifferentTag = 0;
        boolean backgroundColorNotTransparent = false;
        // Any dirty state, a model change or a full refresh, recomputes every derived value from
        // the model; nothing is kept between passes.
        if ((dirtyFlags & 0x3L) != 0) {


            if ((dirtyFlags & 0x3L) != 0) {
                // With a null model, tagColor stays 0 and ModelName stays null, so the text view
                // is cleared.
                if (Model != null) {
                    // read model.color
                    tagColor = Model.getColor();
                    ModelName = Model.name;
                }


                // transparent color resolved against the root layout
                isNotTransparent = getColorFromResource(rootLayout, android.R.color.transparent);
                // model.color != transparent
                backgroundColorNotTransparent = (tagColor) != (isNotTransparent);

                int TagColor = tagColor;
                int tagDrawableColor = TagColor;

                // The same transparent lookup, resolved through the tag view's resources, decides
                // visibility rather than padding.
                isDifferentTag = getColorFromResource(tag, android.R.color.transparent);


                // model.color != transparent, resolved against the tag view
                tagNotTransparent = (tagDrawableColor) != (isDifferentTag);
            }
            if ((dirtyFlags & 0x3L) != 0) {

                if (backgroundColorNotTransparent) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {

                if (tagNotTransparent) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }

            // model.color != transparent ? @dimen/details_padding : @dimen/details_show_tag
            paddingForTag = backgroundColorNotTransparent ? this.rootLayout.getResources().getDimension(R.dimen.details_padding) : this.rootLayout.getResources().getDimension(R.dimen.details_show_tag);
            // model.color != transparent ? View.VISIBLE : View.GONE
            TagColorVisible = tagNotTransparent ? true : false;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            ViewBindingAdapter.setPaddingStart(this.rootLayout, paddingForTag);
            ViewBindingAdapter.setPaddingEnd(this.rootLayout, paddingForTag);
            // The background is set from tagColor even when the view is hidden; Converters wraps
            // the int color in a drawable.
            ViewBindingAdapter.setBackground(this.tag, Converters.convertColorToDrawable(tagColor));
            this.tag.setVisibility(TagColorVisible ? View.VISIBLE : View.GONE);
            TextViewBindingAdapter.setText(this.text, ModelName);
        }
        // A model change alone (bit 0x1) leaves the text color as it was; only a full refresh
        // reapplies it.
        if ((dirtyFlags & 0x2L) != 0) {

            GOBindTextUtilKt.setGoTextColor(this.text, "list_cell_text");
        }
    }

    @NonNull
    public static DetailsTagItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DetailsTagItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
        return android.databinding.DataBindingUtil.<DetailsTagItemBinding>inflate(inflater, com.allevan.android.goevent.R.layout.details_tag_item, root, attachToRoot, component);
    }

    @NonNull
    public static DetailsTagItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DetailsTagItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent component) {
        return bind(inflater.inflate(com.allevan.android.goevent.R.layout.details_tag_item, null, false), component);
    }

    @NonNull
    public static DetailsTagItemBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DetailsTagItemBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
        // The root's tag must be this layout's string, otherwise a RuntimeException names the tag
        // that was found.
        if (!"layout/details_tag_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DetailsTagItemBinding(component, view);
    }
}

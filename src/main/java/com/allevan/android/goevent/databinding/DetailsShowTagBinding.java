/*
 * Wraps the details_show_tag layout so its text view receives a themed color once, with no bound
 * variables. The constructor maps the inflated hierarchy into a three-slot array, keeps the root
 * layout, the text view and the view found by id tag, then calls invalidateAll. That call sets the
 * single dirty bit and requests a rebind, and executeBindings later applies the text color and
 * clears the flags. Every inflate and bind overload ends in the constructor, either through
 * DataBindingUtil or through bind, which checks the root's tag first.
 */
package com.allevan.android.goevent.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.util.GOBindTextUtilKt;

public class DetailsShowTagBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The view with id tag takes slot 2; slots 0 and 1 hold the root and the text view, which
        // is why mapBindings is asked for 3 slots.
        sViewsWithIds.put(R.id.tag, 2);
    }

    /**
     * Starting with every bit set makes hasPendingBindings report true before the first pass;
     * invalidateAll then narrows the flags to bit 0x1.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    public final View tag;

    @NonNull
    public final TextView text;

    @NonNull
    private final LinearLayout rootLayout;

    public DetailsShowTagBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // Drops the layout's tag string from these views (bind checks it on the root before
        // construction); setRootTag then stores this binding on the root.
        this.rootLayout.setTag(null);
        this.tag = (View) bindings[2];
        this.text = (TextView) bindings[1];
        this.text.setTag(null);
        setRootTag(root);
        // Marks bit 0x1 dirty and schedules the first executeBindings, which is what applies the
        // text color.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Uses the same lock that executeBindings holds while it takes and resets the flags.
        synchronized (this) {
            mDirtyFlags = 0x1L;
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
        // No variables exist in this layout, so the value is ignored while the call still returns
        // true.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a change notice never marks anything dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshots and clears the flags in one locked step, so a change arriving during this
            // pass sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {

            // Only bit 0x1 leads here, and only invalidateAll sets it, so the color is applied on
            // a full refresh.
            GOBindTextUtilKt.setGoTextColor(this.text, "list_cell_text");
        }
    }

    @NonNull
    public static DetailsShowTagBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DetailsShowTagBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
        return android.databinding.DataBindingUtil.<DetailsShowTagBinding>inflate(inflater, com.allevan.android.goevent.R.layout.details_show_tag, root, attachToRoot, component);
    }

    @NonNull
    public static DetailsShowTagBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DetailsShowTagBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent component) {
        // Inflates with no parent and without attaching, then goes through bind so the tag check
        // still applies.
        return bind(inflater.inflate(com.allevan.android.goevent.R.layout.details_show_tag, null, false), component);
    }

    @NonNull
    public static DetailsShowTagBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DetailsShowTagBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
        // A root whose tag is not this layout's string, such as one inflated from another layout,
        // causes a RuntimeException naming the tag found.
        if (!"layout/details_show_tag_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DetailsShowTagBinding(component, view);
    }
}

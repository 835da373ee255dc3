/*
 * Binds one show row in a venue's details: thumbnail, title and date from a Show, plus a click on
 * the whole row that hands the show's object to a ShowClickListener. setListener sets dirty bit
 * 0x1, setShow bit 0x2 and invalidateAll bit 0x4; executeBindings takes and clears the flags and
 * refreshes only the views whose inputs are dirty. The click callback built in the constructor
 * reads the listener and show fields at click time, so either can be replaced later without
 * re-registering it. The inflate overloads and bind check the root's tag before construction.
 */
package com.allevan.android.goevent.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.model.Show;
import com.allevan.android.goevent.goframework.model.ShowObject;
import com.allevan.android.goevent.goframework.util.GOBindImageUtilKt;
import com.allevan.android.goevent.goframework.util.GOBindTextUtilKt;
import com.allevan.android.goevent.modules.base.schedule.listener.ShowClickListener;

public class DetailsVenueShowItemBinding extends ViewDataBinding implements OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No views are found by id, so the four slots come from tagged views: root 0, thumbnail 1,
     * title 2, date 3.
     */
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Bit 0x1 is the listener, 0x2 the show and 0x4 a full refresh; the initial -1 keeps
     * hasPendingBindings true until the first pass.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final TextView dateText;

    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    private final ImageView thumbImage;

    @NonNull
    private final TextView titleText;

    @Nullable
    private ShowClickListener listener;

    /**
     * Created once with source id 1; _internalCallbackOnClick receives that id but does not branch
     * on it.
     */
    @Nullable
    private final View.OnClickListener clickCallback;

    @Nullable
    private Show show;

    public DetailsVenueShowItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.thumbImage = (ImageView) bindings[1];
        this.thumbImage.setTag(null);
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
        this.dateText = (TextView) bindings[3];
        this.dateText.setTag(null);
        setRootTag(root);
        // Built in the constructor because the field is final; the full refresh pass (bit 0x4)
        // then attaches it to the root layout.
        this.clickCallback = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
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
        // Id 8 routes to setListener and id 11 to setShow; any other id returns false, and a value
        // of the wrong type makes the cast throw ClassCastException.
        if (8 == variableId) {
            setListener((ShowClickListener) variable);
        } else if (11 == variableId) {
            setShow((Show) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Bit 0x1 sits in neither the 0x6 nor the 0x4 check in executeBindings, so no view is
     * rewritten; the new listener takes effect because the click callback reads this field when
     * tapped.
     */
    public void setListener(@Nullable ShowClickListener Listener) {
        this.listener = Listener;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Nullable
    public ShowClickListener getListener() {
        return listener;
    }

    /**
     * Bit 0x2 lies inside the 0x6 mask, so a new show refreshes the image, title and date.
     */
    public void setShow(@Nullable Show Show) {
        this.show = Show;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Nullable
    public Show getShow() {
        return show;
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
        final ShowClickListener Listener = listener;
        final Show Show = this.show;

        boolean showNotNull = false;
        ShowObject showShowObject = null;
        java.lang.String showShowObjectTitle = null;
        // Covers a show change (0x2) and a full refresh (0x4), both of which need the show's
        // derived values.
        if ((dirtyFlags & 0x6L) != 0) {


            // read show == null
            showNotNull = (Show) == (null);
            // read show != null
            showNotNull = !showNotNull;


            // read show != null ? show.showObject : null
            showShowObject = showNotNull ? Show.getShowObject() : null;

            // read show.showObject != null
            boolean showShowObjectNotNull = false;
            // A null show or a show without a showObject ends with a null object and a null title,
            // which the views below receive as is.
            showShowObjectNotNull = (showShowObject) != (null);
            // read show.showObject != null ? show.showObject.title : null
            showShowObjectTitle = showShowObjectNotNull ? showShowObject.getTitle() : null;
        }
        // Runs only on a full refresh: the click callback and text colors do not depend on any
        // variable.
        if ((dirtyFlags & 0x4L) != 0) {

            this.rootLayout.setOnClickListener(clickCallback);
            GOBindTextUtilKt.setGoTextColor(this.titleText, "list_cell_title");
            GOBindTextUtilKt.setGoTextColor(this.dateText, "list_cell_text");
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // The object passed to the image helper may be null when the show or its showObject is
            // missing.
            GOBindImageUtilKt.setGoThumbImageObject(this.thumbImage, showShowObject);
            TextViewBindingAdapter.setText(this.titleText, showShowObjectTitle);
            // The date helper receives the whole show, not just its showObject, with a null
            // Boolean as the last argument.
            GOBindTextUtilKt.setGoDateTimeShow(this.dateText, Show, (Boolean) null);
        }
    }

    /**
     * Does nothing unless both the listener and the show are non-null, each read into a local once
     * at click time.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // localize variables for thread safety
        // listener
        final ShowClickListener Listener = listener;
        // show
        final Show Show = this.show;
        // show != null
        boolean showJavaLangObjectNull = false;
        // listener != null
        boolean listenerJavaLangObjectNull = false;



        listenerJavaLangObjectNull = (Listener) != (null);
        if (listenerJavaLangObjectNull) {




            showJavaLangObjectNull = (Show) != (null);
            if (showJavaLangObjectNull) {


                // The show's object is not null-checked here, so the listener may receive null.
                Listener.onShowObjectClick(Show.getShowObject());
            }
        }
    }

    @NonNull
    public static DetailsVenueShowItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DetailsVenueShowItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
        return android.databinding.DataBindingUtil.<DetailsVenueShowItemBinding>inflate(inflater, com.allevan.android.goevent.R.layout.details_venue_show_item, root, attachToRoot, component);
    }

    @NonNull
    public static DetailsVenueShowItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DetailsVenueShowItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent component) {
        return bind(inflater.inflate(com.allevan.android.goevent.R.layout.details_venue_show_item, null, false), component);
    }

    @NonNull
    public static DetailsVenueShowItemBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DetailsVenueShowItemBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
        // The root's tag must be this layout's string, otherwise a RuntimeException names the tag
        // that was found.
        if (!"layout/details_venue_show_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DetailsVenueShowItemBinding(component, view);
    }
}

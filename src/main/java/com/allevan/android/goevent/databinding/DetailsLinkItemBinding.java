/*
 * Binds a single text view to a Link, showing its title with an image on the left, and reports
 * taps to a LinkClickListener. After inflate or bind, callers supply values through setListener,
 * setLink or setVariable. Each setter marks a dirty bit and requests a rebind. executeBindings
 * applies the changed bits, and the click callback passes the root view's context and the current
 * link to the listener.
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
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.model.Link;
import com.allevan.android.goevent.goframework.util.GOBindTextUtilKt;
import com.allevan.android.goevent.modules.base.schedule.listener.LinkClickListener;

/**
 * In dirtyFlags, bit 1 marks a listener change, bit 2 marks a link change and bit 4 marks a full
 * refresh.
 */
public class DetailsLinkItemBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIds = null;
    @NonNull
    private final TextView titleView;
    @Nullable
    private final android.view.View.OnClickListener clickCallback;
    @Nullable
    private LinkClickListener listener;
    @Nullable
    private Link link;
    private long dirtyFlags = -1;

    public DetailsLinkItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Only one tagged view is mapped, and it is used as the title view; it also receives the
        // click callback.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 1, includedLayouts, viewIds);
        this.titleView = (TextView) bindings[0];
        this.titleView.setTag((Object) null);
        this.setRootTag(root);
        this.clickCallback = new OnClickListener(this, 1);
        // Setting bit 4 makes the first bind attach the click callback and colour and fill the
        // text.
        this.invalidateAll();
    }

    public static DetailsLinkItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DetailsLinkItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (DetailsLinkItemBinding) DataBindingUtil.<DetailsLinkItemBinding>inflate(inflater, R.layout.details_link_item, root, attachToRoot, bindingComponent);
    }

    public static DetailsLinkItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static DetailsLinkItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.details_link_item, (ViewGroup) null, false), bindingComponent);
    }

    public static DetailsLinkItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static DetailsLinkItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not this layout's tag string, by throwing a
        // RuntimeException.
        if (!"layout/details_link_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
        } else {
            return new DetailsLinkItemBinding(bindingComponent, view);
        }
    }

    /**
     * Id 8 sets the listener and id 7 sets the link; any other id returns false.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (8 == variableId) {
            this.setListener((LinkClickListener) variable);
        } else if (7 == variableId) {
            this.setLink((Link) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setListener(@Nullable LinkClickListener Listener) {
        this.listener = Listener;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }

        this.notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Nullable
    public LinkClickListener getListener() {
        return this.listener;
    }

    public void setLink(@Nullable Link Link) {
        this.link = Link;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }

        this.notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Nullable
    public Link getLink() {
        return this.link;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are copied and zeroed under the lock, so setters running at the same time
            // set bits for a later pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        LinkClickListener listener = this.listener;
        Link link = this.link;
        // Mask 6 covers a link change (2) and a full refresh (4); for example, flags of 2 give 6 &
        // 2 = 2, so the text and image are redrawn.
        long temp = dirtyFlags & 6L;
        String imageStr = null;
        String titleStr = null;
        // With a null link, both strings stay null and null is passed to setText and
        // setGoDrawableLeft.
        if (temp != 0L && link != null) {
            imageStr = link.getImageName();
            titleStr = link.getTitle();
        }

        // The click callback and title colour are applied only when the full-refresh bit is
        // present.
        if ((dirtyFlags & 4L) != 0L) {
            this.titleView.setOnClickListener(this.clickCallback);
            GOBindTextUtilKt.setGoTextColor(this.titleView, "list_cell_title");
        }

        if (temp != 0L) {
            TextViewBindingAdapter.setText(this.titleView, titleStr);
            // The link's image name is passed as the first string argument and the second string
            // argument is always null.
            GOBindTextUtilKt.setGoDrawableLeft(this.titleView, imageStr, (String) null);
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 4L;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Reads the current link at tap time; unlike the other row bindings, only the listener is
     * checked, so the link passed on may be null.
     */
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        Link link = this.link;
        LinkClickListener listener = this.listener;

        if (listener != null) {
            // The context comes from the root view, so the listener gets the context of the view
            // that was tapped.
            listener.onLinkClick(this.getRoot().getContext(), link);
        }
    }
}

/*
 * Binds one link row of a details screen to a Link and a LinkClickListener. The constructor picks
 * six views out of the inflated layout, creates one click callback for the container and marks
 * everything dirty. Each setter stores its value, sets a bit in dirtyFlags and requests a rebind.
 * executeBindings later uses those bits to apply fixed styling once and to refresh the image,
 * title and play overlay whenever the link changes. A tap on the container reaches
 * _internalCallbackOnClick, which hands the current link to the listener.
 */
package com.allevan.android.goevent.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.allevan.android.goevent.goframework.model.Link;
import com.allevan.android.goevent.modules.base.schedule.listener.LinkClickListener;

@SuppressWarnings("unchecked")
public class DetailsLinkItemViewBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    // views
    @NonNull
    public final android.widget.LinearLayout detailLinkBottomBar;
    @NonNull
    public final android.widget.RelativeLayout detailLinkViewContainer;
    @NonNull
    public final android.widget.ImageView detailLinkViewDeezerIcon;
    @NonNull
    public final android.widget.ImageView detailLinkViewImage;
    @NonNull
    public final android.widget.TextView detailLinkViewName;
    @NonNull
    public final android.widget.ImageView detailLinkViewPlayOverlay;
    // variables
    @Nullable
    private LinkClickListener listener;
    @Nullable
    private Link link;

    /**
     * Bit 0x1 marks the listener, 0x2 the link and 0x4 a full refresh. Starting at -1 sets every
     * bit until the constructor's invalidateAll narrows the value to 0x4.
     */
    private long dirtyFlags = -1L;

    @Nullable
    private final android.view.View.OnClickListener containerClickListener;

    public DetailsLinkItemViewBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // mapBindings walks the layout and returns six views by their binding index: 0 is the
        // container, 1 the image, 2 the play overlay, 3 the bottom bar, 4 the icon and 5 the name.
        // Each view's tag is cleared right after it is captured.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, includedLayouts, sViewsWithIds);
        this.detailLinkBottomBar = (android.widget.LinearLayout) bindings[3];
        this.detailLinkBottomBar.setTag(null);
        this.detailLinkViewContainer = (android.widget.RelativeLayout) bindings[0];
        this.detailLinkViewContainer.setTag(null);
        this.detailLinkViewDeezerIcon = (android.widget.ImageView) bindings[4];
        this.detailLinkViewDeezerIcon.setTag(null);
        this.detailLinkViewImage = (android.widget.ImageView) bindings[1];
        this.detailLinkViewImage.setTag(null);
        this.detailLinkViewName = (android.widget.TextView) bindings[5];
        this.detailLinkViewName.setTag(null);
        this.detailLinkViewPlayOverlay = (android.widget.ImageView) bindings[2];
        this.detailLinkViewPlayOverlay.setTag(null);
        setRootTag(root);
        // listeners
        containerClickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The value is assigned rather than OR-ed because 0x4 alone is enough. executeBindings
            // tests it in both the 0x4 and the 0x6 masks, so one bit re-reads the link and
            // restyles the views.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any bit still set means executeBindings has work left to do.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 8 and 7 are the property ids of the listener and the link. Any other id returns
        // false, so the caller learns that the variable does not belong to this layout.
        if (8 == variableId) {
            setListener((LinkClickListener) variable);
        }
        else if (7 == variableId) {
            setLink((Link) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setListener(@Nullable LinkClickListener listener) {
        this.listener = listener;
        synchronized(this) {
            // executeBindings never tests bit 0x1. The listener is only read when a click happens,
            // so changing it redraws nothing.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Nullable
    public LinkClickListener getListener() {
        return listener;
    }
    public void setLink(@Nullable Link link) {
        this.link = link;
        synchronized(this) {
            // Bit 0x2 falls inside the 0x6 mask, so the next pass re-reads the url, the intent and
            // the title.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Nullable
    public Link getLink() {
        return link;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a field change never leads to a rebind.
        switch (localFieldId) {
        case 0 :
            return false;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock. A setter that runs during this pass
        // then sets fresh bits for a later pass, and its change is not lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String linkUrl = null;
        android.content.Intent linkGetIntent = null;
        java.lang.String linkGetTitle = null;
        // Reading the field once keeps all three reads on the same object even if setLink runs at
        // the same time.
        com.allevan.android.goevent.goframework.model.Link link = this.link;

        if ((dirtyFlags & 0x6L) != 0) {
                // If the link is null, the url, intent and title stay null and are still pushed to
                // the views further down.
                if (link != null) {
                    // read link.url
                    linkUrl = link.getUrl();
                    // read link.getIntent
                    linkGetIntent = link.getIntent();
                    // read link.getTitle
                    linkGetTitle = link.getTitle();
                }
            }
        // This block runs only after invalidateAll, which the constructor calls first. It sets the
        // fixed colors and icons and attaches the container click listener.
        if ((dirtyFlags & 0x4L) != 0) {
            com.allevan.android.goevent.goframework.util.GOBindButtonUtilKt.setGoBackgroundColor(this.detailLinkBottomBar, "white");
            this.detailLinkViewContainer.setOnClickListener(this.containerClickListener);
            com.allevan.android.goevent.goframework.util.GOBindImageUtilKt.setGoImageName(this.detailLinkViewDeezerIcon, "deezer_icon_black");
            com.allevan.android.goevent.goframework.util.GOBindButtonUtilKt.setGoBackgroundColor(this.detailLinkViewDeezerIcon, "white");
            com.allevan.android.goevent.goframework.util.GOBindButtonUtilKt.setGoBackgroundColor(this.detailLinkViewName, "white");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.detailLinkViewName, "black");
            com.allevan.android.goevent.goframework.util.GOBindImageUtilKt.setGoImageName(this.detailLinkViewPlayOverlay, "audioplayer_album_play_button");
        }
        // For example, setLink(x) sets 0x2, so 0x2 & 0x6 is not zero and the image, title and
        // overlay refresh, while the 0x4 block is skipped.
        if ((dirtyFlags & 0x6L) != 0) {
            com.allevan.android.goevent.goframework.util.GOBindImageUtilKt.setGoImageFromLinkUrl(this.detailLinkViewImage, linkUrl, "detail_album_placeholder");
            android.databinding.adapters.TextViewBindingAdapter.setText(this.detailLinkViewName, linkGetTitle);
            com.allevan.android.goevent.goframework.util.GOBindButtonUtilKt.setVisibleFor(this.detailLinkViewPlayOverlay, linkGetIntent);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        // localize variables for thread safety
        com.allevan.android.goevent.goframework.model.Link link = this.link;
        com.allevan.android.goevent.modules.base.schedule.listener.LinkClickListener listener = this.listener;

        // A null listener turns the tap into a no-op. The link is passed on as it is, even when it
        // is null.
        if (listener != null) {
            listener.onLinkClick(getRoot().getContext(), link);
        }
    }

    @NonNull
    public static DetailsLinkItemViewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DetailsLinkItemViewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<DetailsLinkItemViewBinding>inflate(inflater, com.allevan.android.goevent.R.layout.details_link_item_view, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DetailsLinkItemViewBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DetailsLinkItemViewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // This overload inflates without a parent, so the view is never attached.
        return bind(inflater.inflate(com.allevan.android.goevent.R.layout.details_link_item_view, null, false), bindingComponent);
    }
    @NonNull
    public static DetailsLinkItemViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DetailsLinkItemViewBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only a view whose tag matches this layout's marker is accepted. Any other tag, null
        // included, throws before the constructor runs.
        if (!"layout/details_link_item_view_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DetailsLinkItemViewBinding(bindingComponent, view);
    }
}

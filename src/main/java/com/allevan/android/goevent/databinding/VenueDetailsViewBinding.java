/*
 * Holds the views of the venue_details_view layout and pushes four bound variables into them. Each
 * setter stores its value, sets one bit of mDirtyFlags under the object lock and asks for a
 * rebind. executeBindings later takes the whole mask at once, clears it, and runs only the blocks
 * whose bits are set; bit 0x10 stands for a full rebind. A click on the locate button comes back
 * through mLocateClickCallback to _internalCallbackOnClick, which reads the listener and model at
 * the moment of the click. Instances come from the static inflate and bind methods.
 */
package com.allevan.android.goevent.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Binds the venue details layout: the venue model fills the header, tags, subtitle and links,
 * showList fills the shows, and showLocateButton shows the locate button, whose click goes to the
 * listener's onVenueLocate. The venue's rating and the rate item show when rating is enabled and
 * the venue is rateable.
 */
public class VenueDetailsViewBinding extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final android.support.v7.widget.AppCompatTextView descriptionTextView;
    @NonNull
    public final android.support.v7.widget.AppCompatImageView image;
    @NonNull
    public final android.support.v7.widget.RecyclerView linksRecycler;
    @NonNull
    public final android.support.v7.widget.AppCompatButton locateButton;
    /**
     * The views from rootScrollView to linksHeader are private, so outside code changes them only
     * through the bound variables.
     */
    @NonNull
    private final android.support.v4.widget.NestedScrollView rootScrollView;
    @NonNull
    private final android.support.v7.widget.AppCompatImageView headerOverlay;
    @NonNull
    private final android.support.v7.widget.AppCompatTextView photoCreditText;
    @NonNull
    private final android.support.v7.widget.AppCompatTextView subtitleText;
    @NonNull
    private final android.support.v7.widget.AppCompatTextView linksHeader;
    @NonNull
    public final com.allevan.android.goevent.goframework.widget.RatingView ratingView;
    @NonNull
    public final com.allevan.android.goevent.goframework.widget.detail.itemview.GORateItemView rateItemView;
    @NonNull
    public final android.support.v7.widget.RecyclerView showsRecycler;
    @NonNull
    public final android.support.v7.widget.RecyclerView tagsRecycler;
    @NonNull
    public final android.support.v7.widget.AppCompatTextView title;
    // variables
    @Nullable
    private com.allevan.android.goevent.goframework.model.Venue mModel;
    @Nullable
    private com.allevan.android.goevent.modules.base.schedule.listener.VenueClickListener mListener;
    @Nullable
    private java.util.List mShowList;
    @Nullable
    private java.lang.Boolean mShowLocateButton;
    /**
     * Created once in the constructor with callback id 1. It is final, so every full rebind sets
     * the same listener object on the locate button.
     */
    @Nullable
    private final android.view.View.OnClickListener mLocateClickCallback;
    // dirty flag
    private long mDirtyFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): listener
        flag 2 (0x4L): showList
        flag 3 (0x8L): showLocateButton
        flag 4 (0x10L): null
    flag mapping end*/

    public VenueDetailsViewBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 means no observable fields are registered. That is why onFieldChange can return
        // false: a change inside a Venue only reaches the views when setModel is called again.
        super(bindingComponent, root, 0);
        // The 14 slots match the views tagged binding_1 to binding_13 in venue_details_view, with
        // the root at 0.
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        // Each mapped view's tag is cleared once the view has been read from its slot, which
        // leaves the tag free for other uses.
        this.rootScrollView = (android.support.v4.widget.NestedScrollView) bindings[0];
        this.rootScrollView.setTag(null);
        this.image = (android.support.v7.widget.AppCompatImageView) bindings[1];
        this.image.setTag(null);
        this.headerOverlay = (android.support.v7.widget.AppCompatImageView) bindings[2];
        this.headerOverlay.setTag(null);
        this.title = (android.support.v7.widget.AppCompatTextView) bindings[3];
        this.title.setTag(null);
        this.photoCreditText = (android.support.v7.widget.AppCompatTextView) bindings[4];
        this.photoCreditText.setTag(null);
        this.tagsRecycler = (android.support.v7.widget.RecyclerView) bindings[5];
        this.tagsRecycler.setTag(null);
        this.subtitleText = (android.support.v7.widget.AppCompatTextView) bindings[6];
        this.subtitleText.setTag(null);
        this.locateButton = (android.support.v7.widget.AppCompatButton) bindings[7];
        this.locateButton.setTag(null);
        this.showsRecycler = (android.support.v7.widget.RecyclerView) bindings[8];
        this.showsRecycler.setTag(null);
        this.descriptionTextView = (android.support.v7.widget.AppCompatTextView) bindings[9];
        this.descriptionTextView.setTag(null);
        this.linksHeader = (android.support.v7.widget.AppCompatTextView) bindings[10];
        this.linksHeader.setTag(null);
        this.linksRecycler = (android.support.v7.widget.RecyclerView) bindings[11];
        this.linksRecycler.setTag(null);
        this.ratingView = (com.allevan.android.goevent.goframework.widget.RatingView) bindings[12];
        this.ratingView.setTag(null);
        this.rateItemView = (com.allevan.android.goevent.goframework.widget.detail.itemview.GORateItemView) bindings[13];
        this.rateItemView.setTag(null);
        // Stores this binding on the root view, where the data binding library looks it up for the
        // view.
        setRootTag(root);
        // listeners
        mLocateClickCallback = new android.databinding.generated.callback.OnClickListener(this, 1);
        // Replaces the initial -1 mask with 0x10 and schedules the first binding, so every block
        // runs once before any variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 alone passes every block test of executeBindings.
                mDirtyFlags = 0x10L;
        }
        // The rebind is requested after the lock is released, so the lock is never held while
        // scheduling.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any setter leaves a bit set until executeBindings clears the mask. The mask is read
            // under the same lock the writers use.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 9, 8, 12 and 13 match the ones the setters pass to notifyPropertyChanged. Any other
        // id returns false without touching state. A null value passes the cast, but a value of
        // the wrong type throws ClassCastException.
        if (9 == variableId) {
            setModel((com.allevan.android.goevent.goframework.model.Venue) variable);
        }
        else if (8 == variableId) {
            setListener((com.allevan.android.goevent.modules.base.schedule.listener.VenueClickListener) variable);
        }
        else if (12 == variableId) {
            setShowList((java.util.List) variable);
        }
        else if (13 == variableId) {
            setShowLocateButton((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Setters can run several times before the frame comes. For example, setModel and then
     * setShowList leave the mask at 0x5, and a single executeBindings pass handles both.
     */
    public void setModel(@Nullable com.allevan.android.goevent.goframework.model.Venue Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Nullable
    public com.allevan.android.goevent.goframework.model.Venue getModel() {
        return mModel;
    }

    /**
     * No block of executeBindings tests 0x2: a click reads mListener when it happens.
     */
    public void setListener(@Nullable com.allevan.android.goevent.modules.base.schedule.listener.VenueClickListener Listener) {
        this.mListener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Nullable
    public com.allevan.android.goevent.modules.base.schedule.listener.VenueClickListener getListener() {
        return mListener;
    }

    /**
     * The list is only read by the 0x14 block, which hands it to showsRecycler as it is.
     */
    public void setShowList(@Nullable java.util.List ShowList) {
        this.mShowList = ShowList;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Nullable
    public java.util.List getShowList() {
        return mShowList;
    }

    /**
     * A null value unboxes to false in executeBindings, so it shows the same as false.
     */
    public void setShowLocateButton(@Nullable java.lang.Boolean ShowLocateButton) {
        this.mShowLocateButton = ShowLocateButton;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    @Nullable
    public java.lang.Boolean getShowLocateButton() {
        return mShowLocateButton;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is taken and cleared in one locked step. A setter that runs during the binding
        // therefore sets its bit again and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The fields are read after the lock. A value set in between is bound now and again by the
        // pass that its own bit triggers.
        com.allevan.android.goevent.goframework.model.Venue model = mModel;
        java.util.List showList = mShowList;
        java.lang.Boolean showLocateButton = mShowLocateButton;

        java.lang.String modelTitle = null;
        java.lang.String modelSubtitle = null;
        java.lang.String modelPhotoCredit = null;
        java.util.List<com.allevan.android.goevent.goframework.model.Link> modelLinks = null;
        java.util.List<com.allevan.android.goevent.goframework.manager.GOTagManager.Tag> modelTags = null;
        boolean showLocateButtonValue = false;

        // 0x11 is model or full rebind. A null model leaves every value null, so the views are
        // cleared rather than left stale.
        if ((dirtyFlags & 0x11L) != 0) {
            if (model != null) {
                // read model.title
                modelTitle = model.getTitle();
                // read model.subtitle
                modelSubtitle = model.getSubtitle();
                // read model.photoCredit
                modelPhotoCredit = model.getPhotoCredit();
                // read model.links
                modelLinks = model.getLinks();
                // read model.tags
                modelTags = model.getTags();
            }
        }
        // On a full rebind before setShowLocateButton has been called, mShowLocateButton is null
        // and safeUnbox yields false.
        if ((dirtyFlags & 0x18L) != 0) {
                // read android.databinding.ViewDataBinding.safeUnbox(showLocateButton)
                showLocateButtonValue = android.databinding.ViewDataBinding.safeUnbox(showLocateButton);
        }
        // Constant texts, colours and the click listener are applied on a full rebind only.
        if ((dirtyFlags & 0x10L) != 0) {
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.descriptionTextView, "text");
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColorLink(this.descriptionTextView, "text_link");
                com.allevan.android.goevent.goframework.util.GOBindImageUtilKt.setGoImage(this.headerOverlay, "detail_header_overlay");
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.title, "overlay_text");
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.photoCreditText, "list_cell_text");
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.subtitleText, "list_cell_text");
                // The listener is attached only on a full rebind. setListener only swaps the field
                // that the callback reads.
                this.locateButton.setOnClickListener(mLocateClickCallback);
                com.allevan.android.goevent.goframework.util.GOBindButtonUtilKt.setGoBackgroundColor(this.locateButton, "button_background");
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoText(this.locateButton, 51540);
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.locateButton, "button_text");
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoText(this.linksHeader, 51522);
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.linksHeader, "list_cell_text");
        }
        if ((dirtyFlags & 0x11L) != 0) {
                // The image and rating adapters receive the whole model, so they also get null
                // when no venue is set.
                com.allevan.android.goevent.goframework.util.GOBindImageUtilKt.setGoDetailImageObject(this.image, model);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.title, modelTitle);
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setCreditText(this.photoCreditText, modelPhotoCredit);
                com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.tagsRecycler, modelTags);
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setNonEmptyText(this.subtitleText, modelSubtitle);
                // The button's content description is built from the same title shown in the
                // header.
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoLocateContentDescription(this.locateButton, modelTitle);
                // The links header follows the same list as its recycler.
                com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.linksRecycler, modelLinks);
                com.allevan.android.goevent.goframework.util.GOBindUtilKt.setVisibleForList(this.linksHeader, modelLinks);
                // Both rating views get the same model, so they always reflect the same venue.
                com.allevan.android.goevent.goframework.util.GoBindRatingUtilKt.setRating(this.ratingView, model);
                com.allevan.android.goevent.goframework.util.GoBindRatingUtilKt.setRating(this.rateItemView, model);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            // This runs for 0x8 and for a full rebind, so the button's visibility is set even if
            // setShowLocateButton has never been called.
            this.locateButton.setVisibility(com.allevan.android.goevent.goframework.util.GOBindUtilKt.convertBooleanToVisibility(showLocateButtonValue));
        }
        if ((dirtyFlags & 0x14L) != 0) {
                // For example, after only setShowList the mask is 0x4. Every test above fails and
                // only this adapter call runs.
                com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.showsRecycler, showList);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View view) {
        // localize variables for thread safety
        com.allevan.android.goevent.goframework.model.Venue model = mModel;
        com.allevan.android.goevent.modules.base.schedule.listener.VenueClickListener listener = mListener;
        // sourceId is not checked, because 1 is the only callback id this class creates. With no
        // listener the click does nothing. A null model is passed on as it is.
        if (listener != null) {
            listener.onVenueLocate(getRoot().getContext(), model);
        }
    }

    @NonNull
    public static VenueDetailsViewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default binding component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static VenueDetailsViewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflating against the parent lets the layout params come from root; attachToRoot decides
        // whether the view is also added to it.
        return android.databinding.DataBindingUtil.<VenueDetailsViewBinding>inflate(inflater, com.allevan.android.goevent.R.layout.venue_details_view, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static VenueDetailsViewBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static VenueDetailsViewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind, which checks the root tag.
        return bind(inflater.inflate(com.allevan.android.goevent.R.layout.venue_details_view, null, false), bindingComponent);
    }
    @NonNull
    public static VenueDetailsViewBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static VenueDetailsViewBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only the root of venue_details_view carries this tag; any other view throws rather than
        // mapping the wrong slots.
        if (!"layout/venue_details_view_0".equals(view.getTag())) {
            // The message includes the tag that was found, to show which view was passed.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new VenueDetailsViewBinding(bindingComponent, view);
    }
}

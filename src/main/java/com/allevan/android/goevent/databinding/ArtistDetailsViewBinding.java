/*
 * Builds the artist details screen from a layout of 24 views and keeps those views in step with
 * seven bindable values: an artist model, a click listener, two Boolean visibility switches and
 * three lists for friends, events and shows. Each setter stores its value, sets one bit in
 * pendingFlags and asks for a rebind. executeBindings later takes and clears those bits and
 * refreshes only the views whose masks match. A full invalidation sets the 0x80 bit, which every
 * mask includes, so all views are refreshed and the fixed colours, texts and click handlers are
 * applied. Clicks on the favourite star and the share button go through _internalCallbackOnClick
 * to the current listener, together with the current model.
 */
package com.allevan.android.goevent.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Binding for the artist_details_view layout; it implements the click callback listener so the two
 * OnClickListener wrappers built in the constructor can call back into _internalCallbackOnClick
 * with their source id.
 */
@SuppressWarnings("unchecked")
public class ArtistDetailsViewBinding extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final android.support.v7.widget.RecyclerView coverRecycler;
    @NonNull
    public final android.support.v7.widget.AppCompatTextView descriptionTextView;
    @NonNull
    public final android.support.v7.widget.RecyclerView eventsRecycler;
    @NonNull
    public final android.support.v7.widget.AppCompatImageView favoriteStar;
    @NonNull
    public final android.support.v7.widget.RecyclerView friendsRecycler;
    @NonNull
    public final android.support.v7.widget.AppCompatImageView image;
    @NonNull
    public final android.support.v7.widget.RecyclerView linksRecycler;
    @NonNull
    public final android.support.v7.widget.RecyclerView listenRecycler;
    @NonNull
    private final android.support.v4.widget.NestedScrollView scrollRoot;
    @NonNull
    private final android.support.v7.widget.AppCompatTextView countryTextView;
    @NonNull
    private final android.support.v7.widget.AppCompatTextView coverHeaderView;
    @NonNull
    private final android.support.v7.widget.AppCompatTextView listenHeaderView;
    @NonNull
    private final android.support.v7.widget.AppCompatTextView eventsHeaderView;
    @NonNull
    private final android.support.v7.widget.AppCompatTextView linksHeaderView;
    @NonNull
    private final android.support.v7.widget.AppCompatImageView imageOverlay;
    @NonNull
    private final android.support.v7.widget.AppCompatTextView friendsHeaderView;
    @NonNull
    private final android.support.v7.widget.AppCompatButton shareButton;
    @NonNull
    private final android.support.v7.widget.AppCompatTextView photoCreditView;
    @NonNull
    private final android.support.v7.widget.AppCompatTextView subtitleView;
    @NonNull
    private final android.support.v7.widget.AppCompatTextView styleView;
    @Nullable
    private final android.view.View.OnClickListener favoriteClickListener;
    @Nullable
    private final android.view.View.OnClickListener shareClickListener;
    @NonNull
    public final android.support.v7.widget.RecyclerView showsRecycler;
    @NonNull
    public final android.widget.LinearLayout subtitleWrapper;
    @NonNull
    public final android.support.v7.widget.RecyclerView tagsRecycler;
    @NonNull
    public final android.support.v7.widget.AppCompatTextView title;
    // dirty flag
    private  long pendingFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): friendList
        flag 1 (0x2L): listener
        flag 2 (0x4L): hasSubtitleWrapper
        flag 3 (0x8L): model
        flag 4 (0x10L): hasFavoriteButton
        flag 5 (0x20L): eventList
        flag 6 (0x40L): showList
        flag 7 (0x80L): null
    flag mapping end*/
    private  java.util.List friendList;
    /**
     * Gets favourite and share clicks; when it is null, those clicks do nothing.
     */
    private  com.allevan.android.goevent.modules.base.schedule.listener.ArtistClickListener listener;
    private  java.lang.Boolean hasSubtitleWrapper;
    /**
     * Artist whose fields fill the header, text and link lists; the image binder gets the whole
     * object, not a single field.
     */
    private  com.allevan.android.goevent.goframework.model.Artist model;
    private  java.lang.Boolean hasFavoriteButton;
    private  java.util.List eventList;
    private  java.util.List showList;

    /**
     * The third super argument is 0 because onFieldChange tracks no observable fields here. The
     * constructor must run before any setter, and it ends with a full invalidation so the first
     * rebind draws everything.
     */
    public ArtistDetailsViewBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Gets the 24 views of the layout in an array indexed 0 to 23; each index is read exactly
        // once below, with index 0 as the NestedScrollView root.
        final Object[] bindings = mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds);
        // Each view's tag is cleared after it is taken from the array, so views in the layout keep
        // no binding tag.
        this.coverRecycler = (android.support.v7.widget.RecyclerView) bindings[13];
        this.coverRecycler.setTag(null);
        this.descriptionTextView = (android.support.v7.widget.AppCompatTextView) bindings[16];
        this.descriptionTextView.setTag(null);
        this.eventsRecycler = (android.support.v7.widget.RecyclerView) bindings[18];
        this.eventsRecycler.setTag(null);
        this.favoriteStar = (android.support.v7.widget.AppCompatImageView) bindings[4];
        this.favoriteStar.setTag(null);
        this.friendsRecycler = (android.support.v7.widget.RecyclerView) bindings[22];
        this.friendsRecycler.setTag(null);
        this.image = (android.support.v7.widget.AppCompatImageView) bindings[1];
        this.image.setTag(null);
        this.linksRecycler = (android.support.v7.widget.RecyclerView) bindings[20];
        this.linksRecycler.setTag(null);
        this.listenRecycler = (android.support.v7.widget.RecyclerView) bindings[15];
        this.listenRecycler.setTag(null);
        this.scrollRoot = (android.support.v4.widget.NestedScrollView) bindings[0];
        this.scrollRoot.setTag(null);
        this.countryTextView = (android.support.v7.widget.AppCompatTextView) bindings[10];
        this.countryTextView.setTag(null);
        this.coverHeaderView = (android.support.v7.widget.AppCompatTextView) bindings[12];
        this.coverHeaderView.setTag(null);
        this.listenHeaderView = (android.support.v7.widget.AppCompatTextView) bindings[14];
        this.listenHeaderView.setTag(null);
        this.eventsHeaderView = (android.support.v7.widget.AppCompatTextView) bindings[17];
        this.eventsHeaderView.setTag(null);
        this.linksHeaderView = (android.support.v7.widget.AppCompatTextView) bindings[19];
        this.linksHeaderView.setTag(null);
        this.imageOverlay = (android.support.v7.widget.AppCompatImageView) bindings[2];
        this.imageOverlay.setTag(null);
        this.friendsHeaderView = (android.support.v7.widget.AppCompatTextView) bindings[21];
        this.friendsHeaderView.setTag(null);
        this.shareButton = (android.support.v7.widget.AppCompatButton) bindings[23];
        this.shareButton.setTag(null);
        this.photoCreditView = (android.support.v7.widget.AppCompatTextView) bindings[5];
        this.photoCreditView.setTag(null);
        this.subtitleView = (android.support.v7.widget.AppCompatTextView) bindings[8];
        this.subtitleView.setTag(null);
        this.styleView = (android.support.v7.widget.AppCompatTextView) bindings[9];
        this.styleView.setTag(null);
        this.showsRecycler = (android.support.v7.widget.RecyclerView) bindings[11];
        this.showsRecycler.setTag(null);
        this.subtitleWrapper = (android.widget.LinearLayout) bindings[7];
        this.subtitleWrapper.setTag(null);
        this.tagsRecycler = (android.support.v7.widget.RecyclerView) bindings[6];
        this.tagsRecycler.setTag(null);
        this.title = (android.support.v7.widget.AppCompatTextView) bindings[3];
        this.title.setTag(null);
        // Marks the root view as owned by this binding so that DataBindingUtil can find the
        // binding again later.
        setRootTag(root);
        // listeners
        this.favoriteClickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        // The ids 1 and 2 given to these wrappers are the sourceId values that
        // _internalCallbackOnClick switches on: 1 is used for the favourite star and 2 for the
        // share button.
        this.shareClickListener = new android.databinding.generated.callback.OnClickListener(this, 2);
        // Replaces the starting pendingFlags of -1L with 0x80 and asks for the first rebind.
        invalidateAll();
    }

    /**
     * Sets the flags to the 0x80 bit alone, not OR-ed in. Because every mask in executeBindings
     * includes 0x80, the next pass refreshes every view, whatever bits were pending before.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                pendingFlags = 0x80L;
        }
        requestRebind();
    }

    /**
     * True while any bit is set, including right after construction or invalidateAll, and false
     * again once executeBindings has taken and cleared the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (pendingFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a value set by id to the matching typed setter. It returns false for an unknown id and
     * leaves state as it is. A value of the wrong type for a known id fails on the cast with
     * ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (3 == variableId) {
            setFriendList((java.util.List) variable);
        }
        else if (8 == variableId) {
            setListener((com.allevan.android.goevent.modules.base.schedule.listener.ArtistClickListener) variable);
        }
        else if (5 == variableId) {
            setHasSubtitleWrapper((java.lang.Boolean) variable);
        }
        else if (9 == variableId) {
            setModel((com.allevan.android.goevent.goframework.model.Artist) variable);
        }
        else if (4 == variableId) {
            setHasFavoriteButton((java.lang.Boolean) variable);
        }
        else if (1 == variableId) {
            setEventList((java.util.List) variable);
        }
        else if (12 == variableId) {
            setShowList((java.util.List) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The same pattern is used by every setter below: store the value, OR in its own bit under the
     * lock, notify observers of that property id, then ask for a rebind. Example: setFriendList
     * sets 0x1, so the next pass enters only the blocks whose masks contain 0x1, here the 0x81
     * friends block.
     */
    public void setFriendList(@Nullable java.util.List friendList) {
        this.friendList = friendList;
        synchronized(this) {
            pendingFlags |= 0x1L;
        }
        // The property id passed here matches the id this variable has in setVariable, here 3.
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Nullable
    public java.util.List getFriendList() {
        return friendList;
    }
    public void setListener(@Nullable com.allevan.android.goevent.modules.base.schedule.listener.ArtistClickListener listener) {
        this.listener = listener;
        synchronized(this) {
            pendingFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Nullable
    public com.allevan.android.goevent.modules.base.schedule.listener.ArtistClickListener getListener() {
        return listener;
    }
    public void setHasSubtitleWrapper(@Nullable java.lang.Boolean hasSubtitleWrapper) {
        this.hasSubtitleWrapper = hasSubtitleWrapper;
        synchronized(this) {
            pendingFlags |= 0x4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Nullable
    public java.lang.Boolean getHasSubtitleWrapper() {
        return hasSubtitleWrapper;
    }
    /**
     * Sets bit 0x8, which the 0x88 masks test. Passing null is allowed and clears every
     * model-driven view on the next pass.
     */
    public void setModel(@Nullable com.allevan.android.goevent.goframework.model.Artist model) {
        this.model = model;
        synchronized(this) {
            pendingFlags |= 0x8L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Nullable
    public com.allevan.android.goevent.goframework.model.Artist getModel() {
        return model;
    }
    public void setHasFavoriteButton(@Nullable java.lang.Boolean hasFavoriteButton) {
        this.hasFavoriteButton = hasFavoriteButton;
        synchronized(this) {
            pendingFlags |= 0x10L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Nullable
    public java.lang.Boolean getHasFavoriteButton() {
        return hasFavoriteButton;
    }
    public void setEventList(@Nullable java.util.List eventList) {
        this.eventList = eventList;
        synchronized(this) {
            pendingFlags |= 0x20L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public java.util.List getEventList() {
        return eventList;
    }
    public void setShowList(@Nullable java.util.List showList) {
        this.showList = showList;
        synchronized(this) {
            pendingFlags |= 0x40L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Nullable
    public java.util.List getShowList() {
        return showList;
    }

    /**
     * There are no observable fields to watch, so a field change never causes a rebind; new values
     * only take effect through the setters or invalidateAll.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Runs one rebind pass. It takes the pending bits, reads every bound value into locals, and
     * then refreshes only the view groups whose masks share a bit with the taken flags. Example:
     * after setModel alone the dirty flags are 0x8, so 0x8 & 0x88 is nonzero and the model views
     * are refreshed, while 0x8 & 0x80 is 0 and the fixed styling is not applied again.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a setter that runs while this pass is working
        // sets a new bit for the next pass, and that change is not lost.
        synchronized(this) {
            dirtyFlags = pendingFlags;
            pendingFlags = 0;
        }
        // Fields are copied into locals so that a value changed by another thread cannot change
        // part way through this pass.
        java.util.List friendList = this.friendList;
        com.allevan.android.goevent.modules.base.schedule.listener.ArtistClickListener listener = this.listener;
        java.lang.Boolean hasSubtitleWrapper = this.hasSubtitleWrapper;
        com.allevan.android.goevent.goframework.model.Artist model = this.model;
        java.util.List modelLinksCover = null;
        java.util.List modelLinksListen = null;
        java.lang.String modelCountry = null;
        java.lang.String modelPhotoCredit = null;
        java.util.List modelTags = null;
        java.lang.Boolean hasFavoriteButton = this.hasFavoriteButton;
        java.util.List eventList = this.eventList;
        java.lang.String modelTitle = null;
        java.lang.String modelStyle = null;
        java.util.List showList = this.showList;
        java.lang.String modelSubtitle = null;
        boolean modelFavorite = false;
        java.util.List modelLinks = null;
        boolean androidDatabindingViewDataBindingSafeUnboxHasSubtitleWrapper = false;
        boolean androidDatabindingViewDataBindingSafeUnboxHasFavoriteButton = false;

        // True after setModel (0x8) or a full invalidation (0x80).
        if ((dirtyFlags & 0x88L) != 0) {

            // With a null model every model value stays null and modelFavorite stays false, so the
            // views below are bound with empty data instead of throwing.
            if (model != null) {
                // read model.coverLinks
                modelLinksCover = model.getCoverLinks();
                // read model.country
                modelCountry = model.getCountry();
                // read model.title
                modelTitle = model.getTitle();
                // read model.subtitle
                modelSubtitle = model.getSubtitle();
                // read model.favorite
                modelFavorite = model.isFavorite();
                // read model.tags
                modelTags = model.getTags();
                // read model.style
                modelStyle = model.getStyle();
                // read model.listenLinks
                modelLinksListen = model.getListenLinks();
                // read model.links
                modelLinks = model.getLinks();
                // read model.photoCredit
                modelPhotoCredit = model.getPhotoCredit();
            }
        }
        // safeUnbox turns a null Boolean into false, so a hasSubtitleWrapper that was never set
        // binds as false. The 0x90 block below does the same for hasFavoriteButton.
        if ((dirtyFlags & 0x84L) != 0) {
            // read android.databinding.ViewDataBinding.safeUnbox(hasSubtitleWrapper)
            androidDatabindingViewDataBindingSafeUnboxHasSubtitleWrapper = android.databinding.ViewDataBinding.safeUnbox(hasSubtitleWrapper);
        }
        if ((dirtyFlags & 0x90L) != 0) {
            // read android.databinding.ViewDataBinding.safeUnbox(hasFavoriteButton)
            androidDatabindingViewDataBindingSafeUnboxHasFavoriteButton = android.databinding.ViewDataBinding.safeUnbox(hasFavoriteButton);
        }

        // Uses the same mask as the read block above, so these views always get values read in
        // this same pass.
        if ((dirtyFlags & 0x88L) != 0) {
            com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.coverRecycler, modelLinksCover);
            com.allevan.android.goevent.goframework.util.GOBindImageUtilKt.setGoDetailFavoriteIconState(this.favoriteStar, modelFavorite);
            // The image binder gets the whole model, which may be null, instead of one field.
            com.allevan.android.goevent.goframework.util.GOBindImageUtilKt.setGoDetailImageObject(this.image, model);
            com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.linksRecycler, modelLinks);
            com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.listenRecycler, modelLinksListen);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setNonEmptyText(this.countryTextView, modelCountry);
            // Each section header's visibility depends on its own list, so a header appears
            // together with the recycler it labels.
            com.allevan.android.goevent.goframework.util.GOBindUtilKt.setVisibleForList(this.coverHeaderView, modelLinksCover);
            com.allevan.android.goevent.goframework.util.GOBindUtilKt.setVisibleForList(this.listenHeaderView, modelLinksListen);
            com.allevan.android.goevent.goframework.util.GOBindUtilKt.setVisibleForList(this.linksHeaderView, modelLinks);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setCreditText(this.photoCreditView, modelPhotoCredit);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setNonEmptyText(this.subtitleView, modelSubtitle);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setNonEmptyText(this.styleView, modelStyle);
            com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.tagsRecycler, modelTags);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.title, modelTitle);
        }
        // Runs only on a full invalidation, such as the one the constructor triggers. The colour
        // keys, fixed texts, images and click listeners set here never depend on bound values, so
        // they are set once and not on every setter change.
        if ((dirtyFlags & 0x80L) != 0) {

            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.descriptionTextView, "text");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColorLink(this.descriptionTextView, "text_link");
            // The wrapper is attached once; it reads the current listener and model at click time,
            // so a later setListener or setModel takes effect without attaching it again.
            this.favoriteStar.setOnClickListener(favoriteClickListener);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.countryTextView, "list_cell_text");
            // Header texts are set from fixed numeric arguments given to setGoText; nothing in
            // this binding changes them.
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoText(this.coverHeaderView, 502342);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoText(this.listenHeaderView, 51521);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.listenHeaderView, "list_cell_text");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoText(this.eventsHeaderView, 51539);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.eventsHeaderView, "list_cell_text");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoText(this.linksHeaderView, 51522);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.linksHeaderView, "list_cell_text");
            com.allevan.android.goevent.goframework.util.GOBindImageUtilKt.setGoImage(this.imageOverlay, "detail_header_overlay");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoText(this.friendsHeaderView, 51546);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.friendsHeaderView, "list_cell_text");
            this.shareButton.setOnClickListener(shareClickListener);
            com.allevan.android.goevent.goframework.util.GOBindButtonUtilKt.setGoBackgroundColor(this.shareButton, "button_background");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoText(this.shareButton, 114);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.shareButton, "button_text");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoDrawableLeft(this.shareButton, "detail_button_share_android", "button_text");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.photoCreditView, "list_cell_text");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.subtitleView, "list_cell_text");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.styleView, "list_cell_text");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.title, "overlay_text");
        }
        // 0x20 is eventList's bit; the events header visibility follows the same list as the
        // events recycler.
        if ((dirtyFlags & 0xa0L) != 0) {

            com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.eventsRecycler, eventList);
            com.allevan.android.goevent.goframework.util.GOBindUtilKt.setVisibleForList(this.eventsHeaderView, eventList);
        }
        // Shows the favourite star from the unboxed hasFavoriteButton, where null counts as false.
        if ((dirtyFlags & 0x90L) != 0) {

            this.favoriteStar.setVisibility(com.allevan.android.goevent.goframework.util.GOBindUtilKt.convertBooleanToVisibility(androidDatabindingViewDataBindingSafeUnboxHasFavoriteButton));
        }
        // 0x1 is friendList's bit; the friends recycler and its header are refreshed together.
        if ((dirtyFlags & 0x81L) != 0) {

            com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.friendsRecycler, friendList);
            com.allevan.android.goevent.goframework.util.GOBindUtilKt.setVisibleForList(this.friendsHeaderView, friendList);
        }
        // 0x40 is showList's bit; the shows recycler has no header tied to its list.
        if ((dirtyFlags & 0xc0L) != 0) {

            com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.showsRecycler, showList);
        }
        // Visibility of the subtitle wrapper comes from hasSubtitleWrapper, where null counts as
        // false; the subtitle text itself is refreshed with the model.
        if ((dirtyFlags & 0x84L) != 0) {

            this.subtitleWrapper.setVisibility(com.allevan.android.goevent.goframework.util.GOBindUtilKt.convertBooleanToVisibility(androidDatabindingViewDataBindingSafeUnboxHasSubtitleWrapper));
        }
    }
    /**
     * Gets called by the OnClickListener wrappers; sourceId tells which view was clicked. Listener
     * and model are read once into locals at entry so that both come from the same moment.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.allevan.android.goevent.goframework.model.Artist model = this.model;
        com.allevan.android.goevent.modules.base.schedule.listener.ArtistClickListener listener = this.listener;
        boolean listenerJavaLangObjectNull = false;



        // Id 1 comes from the favourite star's wrapper and id 2 from the share button's; any other
        // id does nothing.
        switch(sourceId) {
            case 1: {
                // listener != null
                listenerJavaLangObjectNull = (listener) != (null);
                // With no listener set, the click is ignored; the model passed on may still be
                // null.
                if (listenerJavaLangObjectNull) {
                    // getRoot().getContext()
                    android.content.Context gridItemPlaceholderGetRootGetContext = this.getRoot().getContext();
                    // The listener gets the root view's context and the current model; this
                    // binding does not change its own state here.
                    listener.onArtistFavoriteToggle(gridItemPlaceholderGetRootGetContext, model);
                }
                break;
            }
            case 2: {
                // listener != null
                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {
                    // getRoot().getContext()
                    android.content.Context gridItemPlaceholderGetRootGetContext = this.getRoot().getContext();
                    listener.onArtistShare(gridItemPlaceholderGetRootGetContext, model);
                }
                break;
            }
        }
    }
    /**
     * Inflates with the default binding component and delegates to the four-argument overload.
     */
    @NonNull
    public static ArtistDetailsViewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ArtistDetailsViewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout, may attach it to root, and creates this binding
        // through the data binding mapper.
        return android.databinding.DataBindingUtil.<ArtistDetailsViewBinding>inflate(inflater, com.allevan.android.goevent.R.layout.artist_details_view, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ArtistDetailsViewBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ArtistDetailsViewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent or attaching, then checks the root's layout tag in bind before
        // constructing.
        return bind(inflater.inflate(com.allevan.android.goevent.R.layout.artist_details_view, null, false), bindingComponent);
    }
    @NonNull
    public static ArtistDetailsViewBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Only views whose tag is the layout tag of artist_details_view are accepted, so a view from a
     * different layout is rejected before any cast in the constructor.
     */
    @NonNull
    public static ArtistDetailsViewBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A view with a missing or other tag throws RuntimeException, with the tag found in the
        // message.
        if (!"layout/artist_details_view_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ArtistDetailsViewBinding(bindingComponent, view);
    }

}

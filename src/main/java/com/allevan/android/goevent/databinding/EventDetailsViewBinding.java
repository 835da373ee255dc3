/*
 * Binds the event details layout to an event and its related lists: it looks up nineteen views
 * once, holds six bindable values, and pushes them into the views on each rebind. Each setter
 * stores its value, sets one bit in mDirtyFlags and requests a rebind. executeBindings later takes
 * and clears those bits and updates only the views whose inputs changed. Bit 0x40 forces a full
 * pass that also applies fixed colors, texts and both click listeners. Clicks on the favorite star
 * and the share button come back through _internalCallbackOnClick, which reads the current model
 * and listener at click time and forwards to the listener.
 */
package com.allevan.android.goevent.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Implements the click callback listener so both callback objects made in the constructor can
 * report back to this binding, each with its own id.
 */
public class EventDetailsViewBinding extends android.databinding.ViewDataBinding  implements android.databinding.generated.callback.OnClickListener.Listener {

    /**
     * Both lookup tables are null and passed that way to mapBindings, so no included layouts and
     * no id-only views are mapped.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final android.support.v7.widget.AppCompatTextView descriptionTextView;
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
    private final android.support.v4.widget.NestedScrollView rootScrollView;
    @NonNull
    private final android.support.v7.widget.AppCompatTextView speakersHeader;
    @NonNull
    private final android.support.v7.widget.AppCompatTextView linksHeader;
    @NonNull
    private final android.support.v7.widget.AppCompatTextView friendsHeader;
    @NonNull
    private final android.support.v7.widget.AppCompatButton shareButton;
    @NonNull
    private final android.support.v7.widget.AppCompatImageView headerOverlay;
    @NonNull
    private final android.support.v7.widget.AppCompatTextView photoCreditText;
    @NonNull
    private final android.support.v7.widget.AppCompatTextView subtitleText;
    @NonNull
    private final android.support.v7.widget.AppCompatTextView listenHeader;
    @NonNull
    public final android.support.v7.widget.RecyclerView showsRecycler;
    @NonNull
    public final android.support.v7.widget.RecyclerView speakersRecycler;
    @NonNull
    public final android.support.v7.widget.RecyclerView tagsRecycler;
    @NonNull
    public final android.support.v7.widget.AppCompatTextView title;
    // variables
    @Nullable
    private java.util.List mFriendList;
    /**
     * Each bindable value owns one dirty bit: friend list 0x1, listener 0x2, model 0x4,
     * favorite-button flag 0x8, speaker list 0x10, show list 0x20; bit 0x40 stands for all inputs
     * at once.
     */
    @Nullable
    private com.allevan.android.goevent.modules.base.schedule.listener.EventClickListener mListener;
    @Nullable
    private com.allevan.android.goevent.goframework.model.Event mModel;
    @Nullable
    private java.util.List mSpeakerList;
    /**
     * Boxed and nullable; executeBindings unboxes it with safeUnbox, so a null here is treated as
     * false.
     */
    @Nullable
    private java.lang.Boolean mHasFavoriteButton1;
    @Nullable
    private java.util.List mShowList;
    /**
     * Created once in the constructor and attached to the star only on a full pass; being final,
     * the same listener object stays on the view across rebinds.
     */
    @Nullable
    private final android.view.View.OnClickListener mFavoriteClickCallback;
    @Nullable
    private final android.view.View.OnClickListener mShareClickCallback;
    // dirty flag
    private long mDirtyFlags = -1L;

    /**
     * Maps the layout's 19 views into the bindings array in one pass, with fixed indices: for
     * example bindings[4] is the favorite star and bindings[18] the share button.
     */
    public EventDetailsViewBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 is the count of observable fields this binding tracks, which is why onFieldChange
        // never has anything to handle.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds);
        this.descriptionTextView = (android.support.v7.widget.AppCompatTextView) bindings[11];
        // Each mapped view's tag is cleared right after lookup, and the same is done for every
        // view below.
        this.descriptionTextView.setTag(null);
        this.favoriteStar = (android.support.v7.widget.AppCompatImageView) bindings[4];
        this.favoriteStar.setTag(null);
        this.friendsRecycler = (android.support.v7.widget.RecyclerView) bindings[17];
        this.friendsRecycler.setTag(null);
        this.image = (android.support.v7.widget.AppCompatImageView) bindings[1];
        this.image.setTag(null);
        this.linksRecycler = (android.support.v7.widget.RecyclerView) bindings[15];
        this.linksRecycler.setTag(null);
        this.listenRecycler = (android.support.v7.widget.RecyclerView) bindings[10];
        this.listenRecycler.setTag(null);
        this.rootScrollView = (android.support.v4.widget.NestedScrollView) bindings[0];
        this.rootScrollView.setTag(null);
        this.speakersHeader = (android.support.v7.widget.AppCompatTextView) bindings[12];
        this.speakersHeader.setTag(null);
        this.linksHeader = (android.support.v7.widget.AppCompatTextView) bindings[14];
        this.linksHeader.setTag(null);
        this.friendsHeader = (android.support.v7.widget.AppCompatTextView) bindings[16];
        this.friendsHeader.setTag(null);
        this.shareButton = (android.support.v7.widget.AppCompatButton) bindings[18];
        this.shareButton.setTag(null);
        this.headerOverlay = (android.support.v7.widget.AppCompatImageView) bindings[2];
        this.headerOverlay.setTag(null);
        this.photoCreditText = (android.support.v7.widget.AppCompatTextView) bindings[5];
        this.photoCreditText.setTag(null);
        this.subtitleText = (android.support.v7.widget.AppCompatTextView) bindings[7];
        this.subtitleText.setTag(null);
        this.listenHeader = (android.support.v7.widget.AppCompatTextView) bindings[9];
        this.listenHeader.setTag(null);
        this.showsRecycler = (android.support.v7.widget.RecyclerView) bindings[8];
        this.showsRecycler.setTag(null);
        this.speakersRecycler = (android.support.v7.widget.RecyclerView) bindings[13];
        this.speakersRecycler.setTag(null);
        this.tagsRecycler = (android.support.v7.widget.RecyclerView) bindings[6];
        this.tagsRecycler.setTag(null);
        this.title = (android.support.v7.widget.AppCompatTextView) bindings[3];
        this.title.setTag(null);
        // Stores this binding on the root view, so DataBindingUtil can later return it for that
        // view rather than binding again.
        setRootTag(root);
        // listeners
        mShareClickCallback = new android.databinding.generated.callback.OnClickListener(this, 2);
        mFavoriteClickCallback = new android.databinding.generated.callback.OnClickListener(this, 1);
        // Schedules the first full pass, so fixed styling and click listeners are applied even if
        // no setter is ever called.
        invalidateAll();
    }

    /**
     * Replaces all bits with 0x40 instead of OR-ing. Every mask tested in executeBindings includes
     * 0x40, so the next pass runs every section and no other bit is needed.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any bit is set, that is between a setter or invalidateAll and the next
        // executeBindings, which zeroes the flags.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a value by its variable id to the matching setter; the ids match those each setter
     * passes to notifyPropertyChanged. Any other id changes nothing and returns false, and a value
     * of the wrong type for its id fails the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (3 == variableId) {
            setFriendList((java.util.List) variable);
        }
        else if (8 == variableId) {
            setListener((com.allevan.android.goevent.modules.base.schedule.listener.EventClickListener) variable);
        }
        else if (9 == variableId) {
            setModel((com.allevan.android.goevent.goframework.model.Event) variable);
        }
        else if (4 == variableId) {
            setHasFavoriteButton((java.lang.Boolean) variable);
        }
        else if (14 == variableId) {
            setSpeakerList((java.util.List) variable);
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
     * Stores the list, marks bit 0x1 and requests a rebind; the views change only when
     * executeBindings runs, not during this call. Two calls before that pass leave only the last
     * list.
     */
    public void setFriendList(@Nullable java.util.List FriendList) {
        this.mFriendList = FriendList;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Nullable
    public java.util.List getFriendList() {
        return mFriendList;
    }

    /**
     * Bit 0x2 is set, but no section of executeBindings tests it, because the listener is read
     * only when a click arrives. A new listener takes effect on the next click without any view
     * update.
     */
    public void setListener(@Nullable com.allevan.android.goevent.modules.base.schedule.listener.EventClickListener Listener) {
        this.mListener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Nullable
    public com.allevan.android.goevent.modules.base.schedule.listener.EventClickListener getListener() {
        return mListener;
    }

    /**
     * Bit 0x4 refreshes the title, subtitle, image, favorite icon, photo credit, tags and both
     * link lists. With a null model, each of those gets null or false.
     */
    public void setModel(@Nullable com.allevan.android.goevent.goframework.model.Event Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Nullable
    public com.allevan.android.goevent.goframework.model.Event getModel() {
        return mModel;
    }

    /**
     * Bit 0x8 drives only the star's visibility; the star's icon state follows the model's
     * isFavorite instead.
     */
    public void setHasFavoriteButton(@Nullable java.lang.Boolean HasFavoriteButton) {
        this.mHasFavoriteButton1 = HasFavoriteButton;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Nullable
    public java.lang.Boolean getHasFavoriteButton() {
        return mHasFavoriteButton1;
    }

    public void setSpeakerList(@Nullable java.util.List SpeakerList) {
        this.mSpeakerList = SpeakerList;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    @Nullable
    public java.util.List getSpeakerList() {
        return mSpeakerList;
    }

    public void setShowList(@Nullable java.util.List ShowList) {
        this.mShowList = ShowList;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Nullable
    public java.util.List getShowList() {
        return mShowList;
    }

    /**
     * Always false: with zero observable fields declared in the constructor, no field change can
     * mark this binding dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Snapshots and clears the dirty bits in one locked step, so a setter that runs during this
     * pass sets bits for the next pass instead of being wiped out. Each section then tests its
     * input's bit plus 0x40. Example: after only setModel, dirtyFlags is 0x4; 0x4 & 0x44 is
     * nonzero, so the model views update, while 0x4 & 0x48 and 0x4 & 0x40 are zero, so visibility
     * and fixed styling are skipped.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are copied to locals once, so every view in this pass sees the same values even
        // if a setter replaces one meanwhile.
        java.util.List friendList = mFriendList;
        com.allevan.android.goevent.modules.base.schedule.listener.EventClickListener listener = mListener;
        com.allevan.android.goevent.goframework.model.Event model = mModel;
        java.lang.Boolean hasFavoriteButton = mHasFavoriteButton1;
        java.util.List speakerList = mSpeakerList;
        java.util.List showList = mShowList;

        // These defaults stay when the model is null; they reach the views only in the 0x44
        // section further down.
        boolean modelIsFavorite = false;
        java.lang.String modelTitle = null;
        java.util.List<com.allevan.android.goevent.goframework.model.Link> modelLinks = null;
        java.lang.String modelPhotoCredit = null;
        java.lang.String modelSubtitle = null;
        boolean hasFavoriteButtonValue = false;
        java.util.List<com.allevan.android.goevent.goframework.model.Link> modelListenLinks = null;
        java.util.List<com.allevan.android.goevent.goframework.manager.GOTagManager.Tag> modelTags = null;

        if ((dirtyFlags & 0x44L) != 0) {
            // A null model skips all reads, leaving title and lists null and isFavorite false.
            if (model != null) {
                // read model.title
                modelTitle = model.getTitle();
                // read model.subtitle
                modelSubtitle = model.getSubtitle();
                // read model.isFavorite
                modelIsFavorite = model.isFavorite();
                // read model.tags
                modelTags = model.getTags();
                // read model.listenLinks
                modelListenLinks = model.getListenLinks();
                // read model.links
                modelLinks = model.getLinks();
                // read model.photoCredit
                modelPhotoCredit = model.getPhotoCredit();
            }
        }
        // safeUnbox maps a null Boolean to false, so an unset flag does not throw on unboxing.
        if ((dirtyFlags & 0x48L) != 0) {
                // read android.databinding.ViewDataBinding.safeUnbox(hasFavoriteButton)
                hasFavoriteButtonValue = android.databinding.ViewDataBinding.safeUnbox(hasFavoriteButton);
        }
        // Full-pass-only work: fixed text colors, header texts, share button styling, the overlay
        // image and both click listeners. None of it depends on a variable, so it runs only on the
        // first pass or after invalidateAll.
        if ((dirtyFlags & 0x40L) != 0) {
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.descriptionTextView, "text");
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColorLink(this.descriptionTextView, "text_link");
                this.favoriteStar.setOnClickListener(mFavoriteClickCallback);
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoText(this.speakersHeader, 51536);
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.speakersHeader, "list_cell_text");
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoText(this.linksHeader, 51522);
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.linksHeader, "list_cell_text");
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoText(this.friendsHeader, 51546);
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.friendsHeader, "list_cell_text");
                this.shareButton.setOnClickListener(mShareClickCallback);
                com.allevan.android.goevent.goframework.util.GOBindButtonUtilKt.setGoBackgroundColor(this.shareButton, "button_background");
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoText(this.shareButton, 114);
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.shareButton, "button_text");
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoDrawableLeft(this.shareButton, "detail_button_share_android", "button_text");
                com.allevan.android.goevent.goframework.util.GOBindImageUtilKt.setGoImage(this.headerOverlay, "detail_header_overlay");
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.photoCreditText, "list_cell_text");
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.subtitleText, "list_cell_text");
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoText(this.listenHeader, 51521);
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.listenHeader, "list_cell_text");
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.title, "overlay_text");
        }
        // Runs on the same mask as the unboxing above, so hasFavoriteButtonValue is always freshly
        // computed when used here.
        if ((dirtyFlags & 0x48L) != 0) {
            this.favoriteStar.setVisibility(com.allevan.android.goevent.goframework.util.GOBindUtilKt.convertBooleanToVisibility(hasFavoriteButtonValue));
        }
        // Uses the same mask as the model reads, so each value pushed here is the one just read,
        // or its null or false default.
        if ((dirtyFlags & 0x44L) != 0) {
                com.allevan.android.goevent.goframework.util.GOBindImageUtilKt.setGoDetailFavoriteIconState(this.favoriteStar, modelIsFavorite);
                com.allevan.android.goevent.goframework.util.GOBindImageUtilKt.setGoDetailImageObject(this.image, model);
                com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.linksRecycler, modelLinks);
                com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.listenRecycler, modelListenLinks);
                // The links header's visibility comes from the same list given to linksRecycler,
                // so header and list change together; the listen header below follows the same
                // rule.
                com.allevan.android.goevent.goframework.util.GOBindUtilKt.setVisibleForList(this.linksHeader, modelLinks);
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setCreditText(this.photoCreditText, modelPhotoCredit);
                com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setNonEmptyText(this.subtitleText, modelSubtitle);
                com.allevan.android.goevent.goframework.util.GOBindUtilKt.setVisibleForList(this.listenHeader, modelListenLinks);
                com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.tagsRecycler, modelTags);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.title, modelTitle);
        }
        // Runs on a friend list change (bit 0x1) or a full pass; the one list feeds both the
        // recycler and the header's visibility.
        if ((dirtyFlags & 0x41L) != 0) {
                com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.friendsRecycler, friendList);
                com.allevan.android.goevent.goframework.util.GOBindUtilKt.setVisibleForList(this.friendsHeader, friendList);
        }
        // Runs on a speaker list change (bit 0x10) or a full pass.
        if ((dirtyFlags & 0x50L) != 0) {
                com.allevan.android.goevent.goframework.util.GOBindUtilKt.setVisibleForList(this.speakersHeader, speakerList);
                com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.speakersRecycler, speakerList);
        }
        // Runs on a show list change (bit 0x20) or a full pass; the shows list has no header tied
        // to it.
        if ((dirtyFlags & 0x60L) != 0) {
                com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.showsRecycler, showList);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View view) {
        // sourceId is the id given to each callback in the constructor. Model and listener are
        // read at click time, so a click uses whatever was set last, even before a rebind. With no
        // listener the click does nothing, while a null model is still passed on.
        switch(sourceId) {
            case 2: {
                // localize variables for thread safety
                com.allevan.android.goevent.goframework.model.Event model = mModel;
                com.allevan.android.goevent.modules.base.schedule.listener.EventClickListener listener = mListener;
                if (listener != null) {
                    listener.onEventShare(getRoot().getContext(), model);
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                com.allevan.android.goevent.goframework.model.Event model = mModel;
                com.allevan.android.goevent.modules.base.schedule.listener.EventClickListener listener = mListener;
                if (listener != null) {
                    listener.onEventFavoriteToggle(getRoot().getContext(), model);
                }
                break;
            }
        }
    }

    /**
     * Uses the default DataBindingComponent; attachToRoot decides whether the inflated layout is
     * added to root.
     */
    @NonNull
    public static EventDetailsViewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Delegates inflating the event_details_view layout and creating its binding to
     * DataBindingUtil.
     */
    @NonNull
    public static EventDetailsViewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (EventDetailsViewBinding)android.databinding.DataBindingUtil.<EventDetailsViewBinding>inflate(inflater, com.allevan.android.goevent.R.layout.event_details_view, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static EventDetailsViewBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent and no attaching, then goes through bind, so the tag check there
     * applies.
     */
    @NonNull
    public static EventDetailsViewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.allevan.android.goevent.R.layout.event_details_view, null, false), bindingComponent);
    }
    @NonNull
    public static EventDetailsViewBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Throws RuntimeException, naming the actual tag, unless the view carries the
     * event_details_view root tag. A matching view gets a new binding whose constructor maps its
     * children.
     */
    @NonNull
    public static EventDetailsViewBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/event_details_view_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new EventDetailsViewBinding(bindingComponent, view);
    }
}

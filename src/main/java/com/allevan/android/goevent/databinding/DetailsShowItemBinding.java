/*
 * Binds one show row: the date, time, venue, price, tag list, ticket and venue buttons, and a
 * favorite star. Five setters each store a value and set their own dirty bit: the show listener,
 * the Show, the item position, the favorite-button flag and the venue listener. executeBindings
 * then refreshes only the groups of views that depend on the changed values, and bit 0x20 stands
 * for a full refresh. Three click callbacks share one dispatcher that picks the listener and its
 * arguments by source id and reads the show at click time. Instances come from the inflate and
 * bind factories, which check the root view's tag.
 */
package com.allevan.android.goevent.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.allevan.android.goevent.goframework.model.Show;
import com.allevan.android.goevent.modules.base.schedule.listener.ShowClickListener;
import com.allevan.android.goevent.modules.base.schedule.listener.VenueClickListener;

@SuppressWarnings("unchecked")
public class DetailsShowItemBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    // views
    @NonNull
    public final android.widget.ImageView favoriteStar;
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final android.widget.TextView dateView;
    @NonNull
    private final android.support.v7.widget.AppCompatButton venueButton;
    @NonNull
    public final android.widget.TextView price;
    @NonNull
    public final android.support.v7.widget.RecyclerView tagsRecycler;
    @NonNull
    public final android.support.v7.widget.AppCompatButton tickets;
    @NonNull
    public final android.widget.TextView time;
    @NonNull
    public final android.widget.TextView venue;
    // variables
    @Nullable
    private ShowClickListener showListener;
    @Nullable
    private Show show;
    @Nullable
    private Integer itemPosition;
    @Nullable
    private Boolean hasFavoriteButton;
    @Nullable
    private VenueClickListener venueListener;

    /**
     * Bits 0x1, 0x2, 0x4, 0x8 and 0x10 mark the show listener, show, item position, favorite flag
     * and venue listener, and 0x20 marks a full refresh. executeBindings tests only 0x2, 0x8 and
     * 0x20; the two listeners and the position are read only when a click happens.
     */
    private long dirtyFlags = -1L;
    @Nullable
    private final android.view.View.OnClickListener favoriteClickListener;
    @Nullable
    private final android.view.View.OnClickListener ticketClickListener;
    @Nullable
    private final android.view.View.OnClickListener venueClickListener;

    public DetailsShowItemBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // mapBindings returns nine views by binding index: 0 root, 1 date, 2 time, 3 venue, 4
        // tags, 5 price, 6 venue button, 7 tickets and 8 star.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, includedLayouts, sViewsWithIds);
        this.favoriteStar = (android.widget.ImageView) bindings[8];
        this.favoriteStar.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.dateView = (android.widget.TextView) bindings[1];
        this.dateView.setTag(null);
        this.venueButton = (android.support.v7.widget.AppCompatButton) bindings[6];
        this.venueButton.setTag(null);
        this.price = (android.widget.TextView) bindings[5];
        this.price.setTag(null);
        this.tagsRecycler = (android.support.v7.widget.RecyclerView) bindings[4];
        this.tagsRecycler.setTag(null);
        this.tickets = (android.support.v7.widget.AppCompatButton) bindings[7];
        this.tickets.setTag(null);
        this.time = (android.widget.TextView) bindings[2];
        this.time.setTag(null);
        this.venue = (android.widget.TextView) bindings[3];
        this.venue.setTag(null);
        setRootTag(root);
        // listeners
        favoriteClickListener = new android.databinding.generated.callback.OnClickListener(this, 3);
        ticketClickListener = new android.databinding.generated.callback.OnClickListener(this, 2);
        venueClickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x20 lies inside the 0x20, 0x22 and 0x28 masks, so this one bit reruns every
            // block of executeBindings.
            dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Property ids 8, 11, 6, 4 and 15 map to the show listener, show, position, favorite flag
        // and venue listener. Any other id returns false.
        if (8 == variableId) {
            setListener((ShowClickListener) variable);
        }
        else if (11 == variableId) {
            setShow((Show) variable);
        }
        else if (6 == variableId) {
            setItemPosition((Integer) variable);
        }
        else if (4 == variableId) {
            setHasFavoriteButton((Boolean) variable);
        }
        else if (15 == variableId) {
            setVenueListener((VenueClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setListener(@Nullable ShowClickListener listener) {
        // The value for property id 8 is stored in showListener, which serves both the ticket
        // click and the favorite click.
        this.showListener = listener;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Nullable
    public ShowClickListener getListener() {
        return showListener;
    }
    public void setShow(@Nullable Show show) {
        this.show = show;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    @Nullable
    public Show getShow() {
        return show;
    }
    public void setItemPosition(@Nullable Integer itemPosition) {
        this.itemPosition = itemPosition;
        synchronized(this) {
            // Bit 0x4 changes no view. The position is only read by the favorite click, yet a
            // rebind is still requested.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Nullable
    public Integer getItemPosition() {
        return itemPosition;
    }
    public void setHasFavoriteButton(@Nullable Boolean hasFavoriteButton) {
        this.hasFavoriteButton = hasFavoriteButton;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Nullable
    public Boolean getHasFavoriteButton() {
        return hasFavoriteButton;
    }
    public void setVenueListener(@Nullable VenueClickListener venueListener) {
        this.venueListener = venueListener;
        synchronized(this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }
    @Nullable
    public VenueClickListener getVenueListener() {
        return venueListener;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            return false;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String show1GetTitle = null;
        java.util.List<com.allevan.android.goevent.goframework.manager.GOTagManager.Tag> showGetTags = null;
        com.allevan.android.goevent.goframework.model.Venue show1GetVenue = null;
        java.lang.String showGetPrice = null;
        boolean showIsFavorite = false;
        // Every value below is read from this one local copy of the show, so a setShow call during
        // the pass cannot mix two shows.
        com.allevan.android.goevent.goframework.model.Show show = this.show;
        boolean hasFavoriteButton = false;
        java.lang.String showGetLinkTicket = null;

        // Mask 0x22 lets this block run after setShow or a full refresh. With a null show, every
        // value stays null or false.
        if ((dirtyFlags & 0x22L) != 0) {
                if (show != null) {
                    // read show.price
                    showGetPrice = show.getPrice();
                    // read show.linkTicket
                    showGetLinkTicket = show.getLinkTicket();
                    // read show.venue
                    show1GetVenue = show.getVenue();
                    // read show.tags
                    showGetTags = show.getTags();
                    // read show.isFavorite
                    showIsFavorite = show.isFavorite();
                }

                // The venue title is read only when the show has a venue; otherwise it stays null.
                if (show1GetVenue != null) {
                    // read show.venue.title
                    show1GetTitle = show1GetVenue.getTitle();
                }
            }
        if ((dirtyFlags & 0x28L) != 0) {
            // safeUnbox turns a null Boolean into false, so an unset flag is treated as false.
            hasFavoriteButton = ViewDataBinding.safeUnbox(this.hasFavoriteButton);
        }
        // On a full refresh only, this block attaches the three click listeners and applies fixed
        // colors and text resources.
        if ((dirtyFlags & 0x20L) != 0) {
            this.favoriteStar.setOnClickListener(this.favoriteClickListener);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.dateView, "list_cell_title");
            this.venueButton.setOnClickListener(this.venueClickListener);
            com.allevan.android.goevent.goframework.util.GOBindButtonUtilKt.setGoBackgroundColor(this.venueButton, "button_background");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoText(this.venueButton, 51540);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.venueButton, "button_text");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.price, "list_cell_title");
            this.tickets.setOnClickListener(this.ticketClickListener);
            com.allevan.android.goevent.goframework.util.GOBindButtonUtilKt.setGoBackgroundColor(this.tickets, "button_background");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoText(this.tickets, 51535);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.tickets, "button_text");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.time, "list_cell_title");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.venue, "list_cell_title");
        }
        // For example, setHasFavoriteButton(true) sets 0x8. Then 0x8 & 0x28 is not zero, so the
        // star's visibility updates, while the 0x22 and 0x20 blocks are skipped and the text stays
        // as it is.
        if ((dirtyFlags & 0x28L) != 0) {
            this.favoriteStar.setVisibility(com.allevan.android.goevent.goframework.util.GOBindUtilKt.convertBooleanToVisibility(hasFavoriteButton));
        }
        // For example, setShow(s) sets 0x2. Then 0x2 & 0x22 is not zero, so the star state, date,
        // time, venue, price, tags and ticket-button visibility refresh from the values read
        // above. The date and time helpers get the whole show, which may be null.
        if ((dirtyFlags & 0x22L) != 0) {
            com.allevan.android.goevent.goframework.util.GOBindImageUtilKt.setGoFavoriteIconState(this.favoriteStar, showIsFavorite);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoDateShow(this.dateView, show, (com.allevan.android.goevent.gcframework.util.GCDateUtils.DateFormat) null);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoLocateContentDescription(this.venueButton, show1GetTitle);
            com.allevan.android.goevent.goframework.util.GOBindButtonUtilKt.setVisibleForVenue(this.venueButton, show1GetVenue);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setNonEmptyText(this.price, showGetPrice);
            com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.tagsRecycler, showGetTags);
            com.allevan.android.goevent.goframework.util.GOBindButtonUtilKt.setVisibleForLink(this.tickets, showGetLinkTicket);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTimeShow(this.time, show);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setNonEmptyText(this.venue, show1GetTitle);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        // The source id given to each callback in the constructor picks which listener is called.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                com.allevan.android.goevent.modules.base.schedule.listener.VenueClickListener listener = this.venueListener;
                com.allevan.android.goevent.goframework.model.Show show = this.show;

                // A venue tap needs both the venue listener and a show. The venue it passes may
                // still be null.
                if (listener != null && show != null) {
                    com.allevan.android.goevent.goframework.model.Venue showVenue = show.getVenue();
                    listener.onVenueLocate(getRoot().getContext(), showVenue);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                com.allevan.android.goevent.modules.base.schedule.listener.ShowClickListener listener = this.showListener;
                com.allevan.android.goevent.goframework.model.Show show = this.show;

                // A ticket tap needs the show listener and a show. The ticket link it passes may
                // be null.
                if (listener != null && show != null) {
                    java.lang.String showLinkTicket = show.getLinkTicket();
                    listener.onTicketClick(getRoot().getContext(), showLinkTicket);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                java.lang.Integer itemPosition = this.itemPosition;
                com.allevan.android.goevent.modules.base.schedule.listener.ShowClickListener listener = this.showListener;
                com.allevan.android.goevent.goframework.model.Show show = this.show;

                // A favorite tap checks only the listener. The show and the boxed position are
                // passed even when null, and the position is never unboxed here.
                if (listener != null) {
                    listener.onShowFavoriteToggle(getRoot().getContext(), show, itemPosition);
                }
                break;
            }
            default:
                break;
        }
    }

    @NonNull
    public static DetailsShowItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DetailsShowItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<DetailsShowItemBinding>inflate(inflater, com.allevan.android.goevent.R.layout.details_show_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DetailsShowItemBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DetailsShowItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.allevan.android.goevent.R.layout.details_show_item, null, false), bindingComponent);
    }
    @NonNull
    public static DetailsShowItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DetailsShowItemBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only a view tagged with this layout's marker is accepted. Any other tag throws before
        // the constructor runs.
        if (!"layout/details_show_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DetailsShowItemBinding(bindingComponent, view);
    }
}

/*
 * Binds one row of views (a thumbnail, title, date and venue) to a Show, and reports taps on the
 * row to a ShowClickListener. Callers create it through inflate or bind, then pass values through
 * setListener, setShow or the id-based setVariable. Each setter records a bit in dirtyFlags and
 * requests a rebind. executeBindings then reads and clears those bits under the object lock and
 * refreshes only the views tied to the bits it found. Taps go through clickCallback to
 * _internalCallbackOnClick, which reads the current show and listener at the moment of the tap.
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
import com.allevan.android.goevent.goframework.model.Venue;
import com.allevan.android.goevent.goframework.util.GOBindImageUtilKt;
import com.allevan.android.goevent.goframework.util.GOBindTextUtilKt;
import com.allevan.android.goevent.modules.base.schedule.listener.ShowClickListener;

/**
 * In dirtyFlags, bit 1 marks a listener change, bit 2 marks a show change and bit 8 marks a full
 * refresh that also reapplies click wiring and text colours.
 */
public class DetailsArtistEventsItemBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIds = null;
    @NonNull
    private final LinearLayout container;
    @NonNull
    private final ImageView thumbImage;
    @NonNull
    private final TextView titleView;
    @NonNull
    private final TextView dateView;
    @NonNull
    private final TextView venueView;
    @Nullable
    private final android.view.View.OnClickListener clickCallback;
    @Nullable
    private ShowClickListener listener;
    @Nullable
    private Boolean hasFavoriteButton;
    @Nullable
    private Show show;
    /**
     * Starts with every bit set, but the constructor's invalidateAll call overwrites it with just
     * the full-refresh bit 8.
     */
    private long dirtyFlags = -1;

    public DetailsArtistEventsItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Maps the five tagged views under root into an array; indices 0 to 4 are then cast to the
        // container, image and three text views in that order.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 5, includedLayouts, viewIds);
        this.container = (LinearLayout) bindings[0];
        // Clears each view's tag once it has been mapped.
        this.container.setTag((Object) null);
        this.thumbImage = (ImageView) bindings[1];
        this.thumbImage.setTag((Object) null);
        this.titleView = (TextView) bindings[2];
        this.titleView.setTag((Object) null);
        this.dateView = (TextView) bindings[3];
        this.dateView.setTag((Object) null);
        this.venueView = (TextView) bindings[4];
        this.venueView.setTag((Object) null);
        this.setRootTag(root);
        // Source id 1 is the id that comes back to _internalCallbackOnClick when the container is
        // tapped.
        this.clickCallback = new OnClickListener(this, 1);
        // Sets the full-refresh bit so that the first bind fills every view and attaches the click
        // callback.
        this.invalidateAll();
    }

    public static DetailsArtistEventsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DetailsArtistEventsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (DetailsArtistEventsItemBinding) DataBindingUtil.<DetailsArtistEventsItemBinding>inflate(inflater, R.layout.details_artist_events_item, root, attachToRoot, bindingComponent);
    }

    public static DetailsArtistEventsItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static DetailsArtistEventsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and passes the result to bind, so the layout tag check still
        // applies.
        return bind(inflater.inflate(R.layout.details_artist_events_item, (ViewGroup) null, false), bindingComponent);
    }

    public static DetailsArtistEventsItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static DetailsArtistEventsItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view whose tag equals this layout's tag string is accepted; any other tag,
        // including none, throws instead of casting mismatched views.
        if (!"layout/details_artist_events_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new DetailsArtistEventsItemBinding(bindingComponent, view);
        }
    }

    /**
     * Routes id 8 to the listener, 11 to the show and 4 to hasFavoriteButton; any other id returns
     * false so the caller can tell that this binding has no such variable.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (8 == variableId) {
            this.setListener((ShowClickListener) variable);
        } else if (11 == variableId) {
            this.setShow((Show) variable);
        } else if (4 == variableId) {
            this.setHasFavoriteButton((Boolean) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setListener(@Nullable ShowClickListener Listener) {
        this.listener = Listener;
        // The bit is set under the same lock that executeBindings uses, so a change made during a
        // binding pass is kept for the next pass rather than lost.
        synchronized (this) {
            this.dirtyFlags |= 1;
        }

        this.notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Nullable
    public ShowClickListener getListener() {
        return this.listener;
    }

    public void setShow(@Nullable Show Show) {
        this.show = Show;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }

        this.notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Nullable
    public Show getShow() {
        return this.show;
    }

    public void setHasFavoriteButton(@Nullable Boolean HasFavoriteButton) {
        this.hasFavoriteButton = HasFavoriteButton;
    }

    @Nullable
    public Boolean getHasFavoriteButton() {
        return this.hasFavoriteButton;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Takes a snapshot of the flags and clears them in one locked step; a setter called
            // after this point sets a fresh bit and its change is handled on a later pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        ShowClickListener listener = this.listener;
        Show show = this.show;
        // Mask 10 is bits 8 and 2, so the show-derived views refresh on a full refresh or a show
        // change; a listener-only change (flags 1) gives 0 and touches no views.
        long temp = dirtyFlags & 10L;
        String titleStr = null;
        String venueStr = null;
        ShowObject showObject = null;
        if (temp != 0L) {
            Venue venue = null;
            // A null show leaves showObject and venue null, so both strings stay null and null is
            // what gets passed to the image and text setters below.
            if (show != null) {
                showObject = show.getShowObject();
                venue = show.getVenue();
            }

            if (showObject != null) {
                titleStr = showObject.getTitle();
            }

            if (venue != null) {
                venueStr = venue.getTitle();
            }
        }

        // Runs only on a full refresh; after setShow alone the flags are 2, 2 & 8 is 0, and the
        // click callback and colours are not applied again.
        if ((dirtyFlags & 8L) != 0L) {
            this.container.setOnClickListener(this.clickCallback);
            GOBindTextUtilKt.setGoTextColor(this.titleView, "list_cell_title");
            GOBindTextUtilKt.setGoTextColor(this.dateView, "list_cell_text");
            GOBindTextUtilKt.setGoTextColor(this.venueView, "list_cell_text");
        }

        if (temp != 0L) {
            GOBindImageUtilKt.setGoThumbImageObject(this.thumbImage, showObject);
            TextViewBindingAdapter.setText(this.titleView, titleStr);
            GOBindTextUtilKt.setGoDateTimeShow(this.dateView, show, false);
            TextViewBindingAdapter.setText(this.venueView, venueStr);
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 8L;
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
     * Reads show and listener at tap time, so a listener set after binding still receives taps
     * even though setting it updates no view.
     */
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        Show show = this.show;
        ShowClickListener listener = this.listener;

        // Nothing happens on a tap until both a listener and a show have been set.
        if (listener != null && show != null) {
            listener.onShowObjectClick(show.getShowObject());
        }
    }
}

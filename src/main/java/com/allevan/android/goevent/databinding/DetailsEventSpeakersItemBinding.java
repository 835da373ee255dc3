/*
 * Binds one row of views (a thumbnail, a title and a date) to a Performance, and reports taps on
 * the row to a PerformanceClickListener. Callers create it through inflate or bind, then set
 * values through setListener, setPerformance or setVariable. Each setter records a dirty bit and
 * requests a rebind. executeBindings reads and clears the bits under the lock and redraws the
 * views that depend on them. A tap on the container goes through clickCallback to
 * _internalCallbackOnClick, which passes the performer's id to the listener.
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
import com.allevan.android.goevent.goframework.model.Artist;
import com.allevan.android.goevent.goframework.model.Performance;
import com.allevan.android.goevent.goframework.util.GOBindImageUtilKt;
import com.allevan.android.goevent.goframework.util.GOBindTextUtilKt;
import com.allevan.android.goevent.modules.base.schedule.listener.PerformanceClickListener;

/**
 * In dirtyFlags, bit 1 marks a listener change, bit 2 marks a performance change and bit 4 marks a
 * full refresh.
 */
public class DetailsEventSpeakersItemBinding extends ViewDataBinding implements OnClickListener.Listener {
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
    @Nullable
    private final android.view.View.OnClickListener clickCallback;
    @Nullable
    private PerformanceClickListener listener;
    @Nullable
    private Performance performance;
    /**
     * Starts as all bits set, but the constructor's invalidateAll call replaces it with 4.
     */
    private long dirtyFlags = -1;

    public DetailsEventSpeakersItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Four tagged views are mapped: container, thumbnail, title and date, in array order 0 to
        // 3.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 4, includedLayouts, viewIds);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag((Object) null);
        this.thumbImage = (ImageView) bindings[1];
        this.thumbImage.setTag((Object) null);
        this.titleView = (TextView) bindings[2];
        this.titleView.setTag((Object) null);
        this.dateView = (TextView) bindings[3];
        this.dateView.setTag((Object) null);
        this.setRootTag(root);
        // Source id 1 routes container taps back to _internalCallbackOnClick.
        this.clickCallback = new OnClickListener(this, 1);
        this.invalidateAll();
    }

    public static DetailsEventSpeakersItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DetailsEventSpeakersItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (DetailsEventSpeakersItemBinding) DataBindingUtil.<DetailsEventSpeakersItemBinding>inflate(inflater, R.layout.details_event_speakers_item, root, attachToRoot, bindingComponent);
    }

    public static DetailsEventSpeakersItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static DetailsEventSpeakersItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflating without a parent still passes through bind, so the layout tag is verified.
        return bind(inflater.inflate(R.layout.details_event_speakers_item, (ViewGroup) null, false), bindingComponent);
    }

    public static DetailsEventSpeakersItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static DetailsEventSpeakersItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view whose tag differs from this layout's tag string throws rather than being bound.
        if (!"layout/details_event_speakers_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
        } else {
            return new DetailsEventSpeakersItemBinding(bindingComponent, view);
        }
    }

    /**
     * Id 8 sets the listener and id 10 sets the performance; other ids return false.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (8 == variableId) {
            this.setListener((PerformanceClickListener) variable);
        } else if (10 == variableId) {
            this.setPerformance((Performance) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setListener(@Nullable PerformanceClickListener Listener) {
        this.listener = Listener;
        // Updating the bit under the lock keeps it from being lost if executeBindings is clearing
        // flags at the same moment.
        synchronized (this) {
            this.dirtyFlags |= 1;
        }

        this.notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Nullable
    public PerformanceClickListener getListener() {
        return this.listener;
    }

    public void setPerformance(@Nullable Performance Performance) {
        this.performance = Performance;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }

        this.notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Nullable
    public Performance getPerformance() {
        return this.performance;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and clear happen together, so only changes made before this point are drawn
            // in this pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        PerformanceClickListener listener = this.listener;
        Performance performance = this.performance;
        // Mask 6 is bits 4 and 2: a performance change (2) or a full refresh (4) redraws the row,
        // while a listener change (1) gives 0 and skips it.
        long temp = dirtyFlags & 6L;
        Artist artist = null;
        String titleStr = null;
        if (temp != 0L) {
            // A null performance or a null artist leaves both the artist and the title null, and
            // those nulls are passed on to the image and text setters.
            if (performance != null) {
                artist = performance.getArtist();
            }

            if (artist != null) {
                titleStr = artist.getTitle();
            }
        }

        // The click callback and the text colours are applied only on a full refresh, not on each
        // performance change.
        if ((dirtyFlags & 4L) != 0L) {
            this.container.setOnClickListener(this.clickCallback);
            GOBindTextUtilKt.setGoTextColor(this.titleView, "list_cell_title");
            GOBindTextUtilKt.setGoTextColor(this.dateView, "list_cell_text");
        }

        if (temp != 0L) {
            GOBindImageUtilKt.setGoThumbImageObject(this.thumbImage, artist);
            TextViewBindingAdapter.setText(this.titleView, titleStr);
            // The date is drawn from the whole performance object, not from the artist, so it is
            // refreshed even when the artist is null.
            GOBindTextUtilKt.setGoDateTimePerformance(this.dateView, performance, false);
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
     * The values are read at tap time, so the current listener and performance are used.
     */
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        Performance performance = this.performance;
        PerformanceClickListener listener = this.listener;

        // Each of listener, performance and artist must be non-null before the listener is called;
        // otherwise the tap is ignored.
        if (listener != null && performance != null) {
            Artist artist = performance.getArtist();
            if (artist != null) {
                listener.onPerformanceArtistClick(artist.getId());
            }
        }
    }
}

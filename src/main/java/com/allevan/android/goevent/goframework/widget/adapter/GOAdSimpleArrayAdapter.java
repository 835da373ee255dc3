/*
 * Adapts a mixed list of database rows and Ad items. getItemViewType splits them into two view
 * types, so recycled views always match their item. Ads inflate the banner layout with an AdHolder
 * tag. Other items get a cell from instanciateView, then bindView fills it: the header, the title,
 * the two subtitles from overridable hooks, and a divider hidden before a new section. Binding an
 * ad clears every pending message on the shared handler and posts a delayed view metric. As a
 * result, only the most recently bound ad reports, and only if no other ad is bound within 600 ms.
 */
package com.allevan.android.goevent.goframework.widget.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.listener.AdClickListener;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.modules.ads.Ad;
import com.allevan.android.goevent.modules.ads.AdHolder;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter of the schedule lists: rows read from the database (GODatabaseHashMap, with their
 * section header under "Header") shown in list cells, and the ad banners the data provider put
 * among them. An ad that stays on screen for 600 ms sends its view metric.
 */
public abstract class GOAdSimpleArrayAdapter extends ArrayAdapter<GOUtils.BaseType> {

    /**
     * Key of a row's section header, set by the data provider on the first row of each section.
     */
    public static final String KEY_HEADER = "Header";

    /**
     * Ad rows use VIEW_TYPE_AD and all other rows use VIEW_TYPE_CELL, matching getViewTypeCount of
     * 2.
     */
    protected static final int VIEW_TYPE_CELL = 0;
    protected static final int VIEW_TYPE_AD = 1;

    private static final long AD_VIEW_METRIC_DELAY = 600;

    /**
     * Supplied by the caller and used for delayed ad metrics. bindAd clears all of its pending
     * callbacks and messages, not only ones posted here.
     */
    private final Handler handler;

    public GOAdSimpleArrayAdapter(Context context, ArrayList<GOUtils.BaseType> items, Handler handler) {
        // A null list becomes an empty one, so getCount is 0 rather than failing.
        super(context, 0, items != null ? items : new ArrayList<GOUtils.BaseType>());
        this.handler = handler;
    }

    /**
     * The banner slot of the screen.
     */
    public abstract Ad.AdDisplayPlace adDisplayPlace();

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof Ad ? VIEW_TYPE_AD : VIEW_TYPE_CELL;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only cells are clickable as rows. An ad handles taps through its own foreground
        // listener.
        return getItemViewType(position) == VIEW_TYPE_CELL;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        int viewType = getItemViewType(position);
        View view = convertView;
        // A non-null convertView already has this view type, because the list recycles views per
        // view type. An ad view therefore always carries its AdHolder tag.
        if (view == null) {
            if (viewType == VIEW_TYPE_AD) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.banner_ad, parent, false);
                view.setTag(new AdHolder(view));
            } else {
                view = instanciateView(getContext(), viewType);
            }
        }
        bindView(getContext(), view, position, viewType);
        return view;
    }

    protected GOListViewCell instanciateView(Context context, int viewType) {
        return new GOListViewCell(context);
    }

    public void bindView(Context context, View itemView, int position, int viewType) {
        Object item = getItem(position);
        if (viewType == VIEW_TYPE_AD) {
            bindAd(context, (AdHolder) itemView.getTag(), (Ad) item, position);
        } else if (item instanceof GODatabaseHashMap) {
            GODatabaseHashMap row = (GODatabaseHashMap) item;
            GOListViewCell cell = (GOListViewCell) itemView;
            // A null or empty header hides the header strip through GOListViewCell.setText.
            String header = row.getString(KEY_HEADER);
            cell.setHeader(header);
            cell.setTitle(row.getString("Title"));
            cell.setSubtitle(getCellSubtitle(row));
            cell.setSubtitle2(getCellSubtitle2(row));
            // The divider is dropped above a row that starts a new section, since its header strip
            // separates the two.
            cell.setDividerVisible(!isFollowedBySection(position));
        }
    }

    private boolean isFollowedBySection(int position) {
        // The last row has no follower and always keeps its divider.
        if (position + 1 >= getCount()) {
            return false;
        }
        Object next = getItem(position + 1);
        return next instanceof GODatabaseHashMap && ((GODatabaseHashMap) next).getString(KEY_HEADER) != null;
    }

    private void bindAd(final Context context, AdHolder holder, Ad ad, int position) {
        holder.getBannerSpace().setImageDrawable(ad.getImage(context));
        // The top ad has no separator above it.
        holder.setCellSeparatorVisible(position > 0);
        // The listener is reset either way, because a recycled banner could otherwise keep the
        // previous ad's link.
        if (!TextUtils.isEmpty(ad.getLink())) {
            holder.getForeground().setOnClickListener(new AdClickListener(ad.getLink()));
        } else {
            holder.getForeground().setOnClickListener(null);
        }

        final int adId = ad.getId();
        // Clearing first means a quick scroll past several ads reports only the last one bound.
        // Each bind restarts the 600 ms wait.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The metric name is "/ad/" followed by the id, for example "/ad/12".
                GOMetricsManager.from(context).sendView(String.format(Locale.US, "/ad/%s", String.valueOf(adId)));
            }
        }, AD_VIEW_METRIC_DELAY);
    }

    protected String getCellSubtitle(GODatabaseHashMap item) {
        return item.getString("Subtitle");
    }

    /**
     * Returns null by default, so the second subtitle stays hidden unless a subclass overrides
     * this.
     */
    protected String getCellSubtitle2(GODatabaseHashMap item) {
        return null;
    }
}

/*
 * Shows a list of SearchableVenue objects in a list view, one titled GOListViewCell per venue. The
 * list is kept by reference and read on every getCount, getItem and getView call, so its current
 * contents are what the rows show. The activity passed to the constructor themes every cell the
 * adapter creates.
 */
package com.allevan.android.goevent.modules.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.allevan.android.goevent.goframework.search.venue.SearchableVenue;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;

import java.util.List;

/**
 * Rows of the map search results: one cell per venue, in the order the search sorted them.
 */
public class SearchAdapter extends BaseAdapter {

    private final List<SearchableVenue> venues;
    private final Activity activity;

    /**
     * @param context  the application context of the search
     * @param venues   the venues found
     * @param activity the search screen, whose theme the cells take
     */
    public SearchAdapter(Context context, List<SearchableVenue> venues, Activity activity) {
        this.venues = venues;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return venues.size();
    }

    @Override
    public SearchableVenue getItem(int position) {
        return venues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a row slot rather than a particular
        // venue.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is already a GOListViewCell; any other view is
        // dropped and a new cell is built, so only the title has to be set again.
        GOListViewCell cell = convertView instanceof GOListViewCell
                ? (GOListViewCell) convertView
                : new GOListViewCell(activity);
        cell.setTitle(getItem(position).getTitle());
        return cell;
    }
}

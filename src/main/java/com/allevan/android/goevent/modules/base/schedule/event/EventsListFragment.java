/*
 * Shows the schedule's events as a list. onCreate builds an EventsListDataProvider with this
 * fragment as its listener. The provider's results come back through onDataLoaded or
 * onDataLoadedWithError and go to showItems, which fills an EventsListAdapter. Picking a sort
 * order or a tag filter clears the adapter and reruns the provider, so the next result gets a
 * fresh adapter. A favorite change posts an adapter refresh through a Handler. Row 0 opens search,
 * and every other row opens the detail view for the event under it.
 */
package com.allevan.android.goevent.modules.base.schedule.event;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.goframework.GOScheduleListFragment;
import com.allevan.android.goevent.goframework.list.AlphaHeaderChecker;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.tag.filtered.ListFilteredTagFormatter;
import com.allevan.android.goevent.goframework.tag.restricted.ListRestrictedTagFormatter;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.GOListViewCellFavorite;
import com.allevan.android.goevent.goframework.widget.adapter.GOAdSimpleArrayAdapter;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.modules.ads.Ad;

import java.util.ArrayList;
import java.util.Locale;

public class EventsListFragment extends GOScheduleListFragment
			implements AdapterView.OnItemClickListener
			, GOFavoriteManager.FavoriteListener
			, DataProvider.DataProviderListener {

	/**
	 * Orders rows by TitleOrder, then Subtitle. Its section headers are built from the TitleOrder
	 * column of the cursor.
	 */
	static private final GOSortOrderView.GOSortOrderItem TITLE_SORT_ORDER = new GOSortOrderView.GOSortOrderItem(
			50903,
			50911,
			"TitleOrder COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC",
			new GOSortOrderView.HeaderCheckerProvider() {
				@Override
				public HeaderChecker<?> getHeaderChecker(Cursor c) {
					return new AlphaHeaderChecker(c, "TitleOrder");
				}
			});

	/**
	 * "SortOrder IS NULL" is 0 for rows that have a value and 1 for rows that don't. This puts
	 * rows without a sort_order after all ordered rows.
	 */
	static private final GOSortOrderView.GOSortOrderItem CUSTOM_SORT_ORDER = new GOSortOrderView.GOSortOrderItem(
			50904,
			50912,
			"SortOrder IS NULL ASC, SortOrder ASC");

	/**
	 * Both handlers bind to the thread that constructs the fragment. favoriteHandler runs the
	 * refreshes from onFavoriteChanged, and adapterHandler is given to each new adapter.
	 */
	private	Handler				favoriteHandler = new Handler();
	private Handler				adapterHandler = new Handler();
	private GOFavoriteManager 	favoriteManager;
	/**
	 * When this is null, the next showItems builds a new adapter instead of refilling this one.
	 */
	private GOAdSimpleArrayAdapter	adapter;

	@Override
	protected GOSortOrderView.GOSortOrderItem[] getSortOrders(Context context) {
		GOConfigManager configM = GOConfigManager.from(context);
		// The title order is always offered. The custom order is added only when this config flag
		// is true.
		if (configM.getBoolean("schedule_event_with_sort_orders"))
			return new GOSortOrderView.GOSortOrderItem[] {TITLE_SORT_ORDER, CUSTOM_SORT_ORDER};
		else
			return new GOSortOrderView.GOSortOrderItem[] {TITLE_SORT_ORDER};
	}

	@Override
	protected AbstractScheduleTagFormatter createListTagFormatterInstance(Context context, AbstractScheduleTagFormatter.OnTagFormatterListener listener) {
		Bundle args = getArguments();
		// The restricted-tag argument takes precedence over the exclude argument. When neither is
		// present, only the filter IDs are used, or null if there are no arguments at all.
		if (args != null && args.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS")) {
			return new ListRestrictedTagFormatter(context, listener, args.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"), 0, 51301);
		} else if (args != null && args.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS")) {
			return new ListFilteredTagFormatter(context, listener, args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"), args.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"), 0, 51301);
		} else {
			return new ListFilteredTagFormatter(context, listener, (args != null) ? args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS") : null, 0, 51301);
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This listener is removed again in onDestroy.
        getFavoriteManager().addFavoriteListener(this);
		GOTextManager textManager = GOTextManager.from(getContext());
		setEmptyViewText(textManager.getString(50713));

		// Results from this provider come back to this fragment through the DataProviderListener
		// callbacks.
		provider = new EventsListDataProvider(getActivity(), this);
	}

	@Override
	protected void tagFormatterInitialized(ListTagFormatter filterFragment, View rootView) {
		super.tagFormatterInitialized(filterFragment, rootView);
		// The adapter may still be null here if no data has loaded yet.
		initViews(rootView, (AbstractScheduleTagFormatter)filterFragment, adapter, true);
	}

    @Override
    public void onFavoriteChanged(boolean isFavorite) {
        // The refresh is posted instead of run inline. By the time it runs, the fragment may be
        // detached or have no adapter, so both cases are checked first.
        favoriteHandler.post(new Runnable() {

            @Override
            public void run() {
                if (getActivity() == null || adapter == null)
                    return;

                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getFavoriteManager().removeFavoriteListener(this);

		// Detaching the listener stops load results from reaching a destroyed fragment.
		provider.removeListener(this);
		provider = null;
    }

    /**
     * The manager is created on first use and reused after that.
     */
    private GOFavoriteManager getFavoriteManager() {
        if(favoriteManager == null)
            favoriteManager = GOFavoriteManager.from(getContext());
        return favoriteManager;
    }


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (adapter == null)
			return;
		
		if (position == 0) { // First row opens the search
			onSearchRequested();
		} else {
			// The adapter index is one less than the row position because of the search row, so
			// position 3 maps to item 2.
			GODatabaseHashMap obj = (GODatabaseHashMap) adapter.getItem(position - 1);
			Bundle args = new Bundle();
			args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", obj.getInt("Id"));
			args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", 0); // Event
			// Type 0 is the same object type the query assigns to every event row.
			startFragment(this, DetailViewConfiguration.getDetailClassForType(0), args);
		}
	}

	@Override
	public boolean onSearchRequested() {
		Bundle agrs = new Bundle();
		agrs.putInt("com.allevan.android.goevent.extra.SEARCH_TYPE", 1281);
		// The Bundle is passed as app search data carrying the search type. The false flags leave
		// no initial query selected and keep the search local, not global.
		getActivity().startSearch(null, false, agrs, false);
		return true;
	}

	@Override
	public void onSelectSortOrder(GOSortOrderView.GOSortOrderItem sortOrder) {
		super.onSelectSortOrder(sortOrder);
		// Clearing the adapter makes showItems build a new adapter for the re-sorted data.
		adapter = null;

		provider.setSortOrder(sortOrder);
		provider.run();
	}

    @Override
    public void onSelectTagFilter() {
        // Same reset as for a sort change, so the filtered result gets a new adapter.
        adapter = null;

		provider.run();
    }

	@Override
	public void onDataLoaded(ArrayList<GOUtils.BaseType> data) {
		showItems(data);
	}

	@Override
	public void onDataLoadedWithError() {
		showItems(null);
	}

	private void showItems(ArrayList<GOUtils.BaseType> data) {
		// On a load error, data is null. A first load then creates the adapter with a null list,
		// and a reload just leaves the existing adapter cleared.
		if (adapter == null) {
			adapter = new EventsListAdapter(getActivity(), data, adapterHandler);
			setItems(getView(), data, adapter, null);
		} else {
			adapter.clear();
			if(data != null)
				adapter.addAll(data);
			adapter.notifyDataSetChanged();
			setItems(getView(), data, null);
		}
	}

	@Override
	public String getMetricsViewName()
	{
		// Produces "/schedule/events".
		return String.format(Locale.US, "/schedule/%s", "events");
	}

	private class EventsListAdapter extends GOAdSimpleArrayAdapter {
		public EventsListAdapter(Context ctx, ArrayList lst, Handler handler) {
			super(ctx, lst, handler);
		}

		@Override
		public Ad.AdDisplayPlace adDisplayPlace() {
			return Ad.AdDisplayPlace.Events;
		}

		@Override
		protected GOListViewCell instanciateView(Context context, int viewType) {
			// The favorite cell is used only when the favorite mode is ArtistEvent. Every other
			// mode uses the base cell.
			if(Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.ArtistEvent)
				return super.instanciateView(context, viewType);
			else
				return new GOListViewCellFavorite(context);
		}

		@Override
		public void bindView(Context context, View itemView, int position, int viewType) {
			super.bindView(context, itemView, position, viewType);
			// Only favorite cells receive the row's title and id, together with object type 0.
			if(itemView instanceof GOListViewCellFavorite) {
				Object item = getItem(position);
				if(item instanceof GODatabaseHashMap) {
					GODatabaseHashMap hashMap = (GODatabaseHashMap)item;
					((GOListViewCellFavorite)itemView).setObjectInfo(hashMap.getString("Title"), hashMap.getInt("Id"), 0);
				}
			}
    	}
	}
}

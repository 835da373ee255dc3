/*
 * Lists the shows of one selected day, loaded through a ShowsDailyListProvider that this fragment
 * creates in onCreate and releases in onDestroy. Picking a date, picking a month date, changing
 * the sort order and scrolling the date strip all lead to setDateAndReload. That method stores the
 * date on the provider, reruns its query and scrolls back to the first row. Sort options come from
 * two static items, and the venue option is offered only when the configuration allows shows on
 * several venues.
 */
package com.allevan.android.goevent.modules.base.schedule.show.daily;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.allevan.android.goevent.goframework.format.CursorSimpleStringFormatter;
import com.allevan.android.goevent.goframework.list.FormatterHeaderChecker;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.list.HourSmartIndexFinder;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.modules.base.schedule.show.BaseShowsListFragment;

import java.util.Date;

public class ShowsDailyListFragment extends BaseShowsListFragment implements DataProvider.DataProviderListener {
	
	/**
	 * Venue sort: rows are grouped by venue with headers keyed on VenueId and labelled with
	 * VenueTitle. "sort_order IS NULL" gives 0 for set values and 1 for missing ones, so unsorted
	 * venues go last. The fragment ends with a comma because the provider's query appends
	 * TitleOrder after it.
	 */
	private static final GOSortOrderView.GOSortOrderItem venueSortOrder = new GOSortOrderView.GOSortOrderItem(50901,
			50909, "Venues.sort_order IS NULL, Venues.sort_order, VenueTitleOrder " + "COLLATE LOCALIZED ASC, ShowsExtended.sort_order, "
			+ "ShowsExtended.date_start, ShowsExtended.time_start,", new GOSortOrderView.HeaderCheckerProvider() {
		
		@Override
		public HeaderChecker<?> getHeaderChecker(final Cursor c) {
			return new FormatterHeaderChecker(c, "VenueId", new CursorSimpleStringFormatter("VenueTitle"));
		}
	});
	
	/**
	 * Date sort uses no header checker; it builds an hour-based index over start date and time,
	 * taking the current time at the moment the index is created.
	 */
	private static final GOSortOrderView.GOSortOrderItem dateSortOrder = new GOSortOrderView.GOSortOrderItem(50900, 50908,
			"ShowsExtended.sort_order, ShowsExtended.date_start, ShowsExtended.time_start,", null, new GOSortOrderView.SmartIndexFactory() {
		
		@Override
		public SmartIndexFinder<?> createSmartIndex(final Cursor c) {
			return new HourSmartIndexFinder(c, "ShowDateStart", "ShowTimeStart", new Date());
		}
	});
	
	@Override
	protected GOSortOrderView.GOSortOrderItem[] getSortOrders(final Context c) {
		// The date order is always offered and is the first entry; the venue order is added after
		// it only when the flag is true.
		if (GOConfigManager.from(c).getBoolean("schedule_shows_on_more_than_one_venue")) {
			return new GOSortOrderView.GOSortOrderItem[] { ShowsDailyListFragment.dateSortOrder, ShowsDailyListFragment.venueSortOrder };
		} else {
			return new GOSortOrderView.GOSortOrderItem[] { ShowsDailyListFragment.dateSortOrder };
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The provider must exist before any date or sort callback, since those callbacks use it
		// directly.
		provider = new ShowsDailyListProvider(getActivity(), this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener is detached before the field is cleared, so the provider no longer calls
		// back into this fragment after it is destroyed.
		provider.removeListener(this);
		provider = null;
	}
	
	@Override
	protected void tagFormatterInitialized(final ListTagFormatter tagFormatter, final View view) {
		super.tagFormatterInitialized(tagFormatter, view);
		initViewsAndLoadDates(view, (AbstractScheduleTagFormatter) tagFormatter);
	}
	
	public void scrollToTop() {
		if (mListView != null) {
			mListView.setSelection(0);
		}
	}
	
	@Override
	public void onDateSelected(final Date date, final int position) {
		super.onDateSelected(date, position);
		setDateAndReload(provider, date);
	}
	
	@Override
	public void onMonthDateSelected(final Date date, final int position) {
		super.onMonthDateSelected(date, position);
		setDateAndReload(provider, date);
	}
	
	/**
	 * The date is set before run() so that getRequest builds its date filter with the new value;
	 * the list then returns to the top for the new day.
	 */
	private void setDateAndReload(final DataProvider provider, final Date date) {
		((ShowsDailyListProvider) provider).setSelectedDate(date);
		provider.run();
		scrollToTop();
	}
	
	@Override
	public void onSelectSortOrder(final GOSortOrderView.GOSortOrderItem sortOrder) {
		super.onSelectSortOrder(sortOrder);
		mAdapter = null;
		provider.setSortOrder(sortOrder);
		// Reload only when a date is already chosen; with no date, the provider's
		// loaderInfoIsValid returns false.
		if (mSelectedDate != null) {
			setDateAndReload(provider, mSelectedDate);
		}
	}
	
	@Override
	public void onRecyclerViewScrollHorizontally(final int position) {
		super.onRecyclerViewScrollHorizontally(position);
		// If the date stored into the provider is not the same as the selected one, then we need to reload.
		final ShowsDailyListProvider newProvider = (ShowsDailyListProvider) provider;
		// This compares references, not date values, so a different Date object holding the same
		// day still triggers a reload.
		if (newProvider.getSelectedDate() != mSelectedDate) {
			setDateAndReload(newProvider, mSelectedDate);
		}
	}
}

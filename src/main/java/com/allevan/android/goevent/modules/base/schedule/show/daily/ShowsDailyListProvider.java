/*
 * Builds the SQL query for one day's shows by joining ShowsExtended to Venues on venue_id and
 * keeping only rows whose ref_date matches the selected date. The query leaves ##TAG_FILTER## and
 * ##SORT_ORDER## placeholders for the base provider to fill. The fragment must call
 * setSelectedDate before each run; until a date is set, loaderInfoIsValid reports false. Ads are
 * requested for the schedule display place.
 */
package com.allevan.android.goevent.modules.base.schedule.show.daily;

import android.support.v4.app.FragmentActivity;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.provider.AdDataProvider;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.modules.ads.Ad;

import java.util.Date;
import java.util.Locale;

public class ShowsDailyListProvider extends AdDataProvider {
	
	/**
	 * Null until the fragment first sets it; getRequest formats it with
	 * GCSQLiteUtils.sqliteDateString.
	 */
	private Date selectedDate;
	
	public ShowsDailyListProvider(final FragmentActivity activity, final DataProvider.DataProviderListener listener) {
		super(activity, listener);
	}
	
	public void setSelectedDate(final Date selectedDate) {
		this.selectedDate = selectedDate;
	}
	
	public Date getSelectedDate() {
		return selectedDate;
	}
	
	@Override
	public Ad.AdDisplayPlace adDisplayPlace() {
		return Ad.AdDisplayPlace.Schedule;
	}
	
	@Override
	public int getLoaderId() {
		return 7;
	}
	
	@Override
	public int getDefaultObjectType() {
		return -1;
	}
	
	@Override
	public String getRequest() {
		// Builds an extra AND clause that compares ref_date with SQLite's date() of the selected
		// day; %1$s inserts it right after the join condition.
		final String dateFilter = String.format(Locale.US, "AND %s.ref_date = date('%s')", "ShowsExtended", GCSQLiteUtils.sqliteDateString(selectedDate));
		// TitleOrder and VenueTitleOrder lowercase the title and drop a leading "the " for
		// sorting, so "The Globe" sorts as "globe". The doubled %% survives String.format as a
		// single % in the LIKE pattern.
		return String
				.format(Locale.US, "SELECT "
						+ "ShowsExtended._id               AS Id, "
						+ "ShowsExtended.object_type       AS ObjectType, "
						+ "ShowsExtended.object_id         AS ObjectId, "
						+ "ShowsExtended.object_title             AS Title, "
						+ "ShowsExtended.object_photo_suffix AS PhotoSuffix, "
						+ "Venues._id                      AS VenueId, "
						+ "Venues.title                    AS VenueTitle, "
						+ "ShowsExtended.date_start        AS ShowDateStart, "
						+ "ShowsExtended.time_start        AS ShowTimeStart, "
						+ "ShowsExtended.date_end          AS ShowDateEnd, "
						+ "ShowsExtended.time_end          AS ShowTimeEnd, "
						+ "ShowsExtended.ref_date          AS RefDate, "
						+ "ShowsExtended.tags              AS Tags, "

						// We prepare useful fields for sorting:

						+ "CASE WHEN LOWER(ShowsExtended.object_title) LIKE 'the %%' THEN "
						+ "REPLACE(LOWER(ShowsExtended.object_title), 'the ', '') " + "ELSE LOWER(ShowsExtended.object_title"
						+ ") END AS TitleOrder, "

						+ "CASE WHEN LOWER(Venues.title) LIKE 'the %%' THEN " + "REPLACE(LOWER(Venues.title), 'the ', '') "
						+ "ELSE LOWER(Venues.title) END AS VenueTitleOrder "

						+ "FROM Venues, ShowsExtended " + "WHERE ShowsExtended."
						+ "venue_id = Venues._id"
						+ " %1$s ##TAG_FILTER## " + "ORDER BY ##SORT_ORDER## TitleOrder COLLATE LOCALIZED ASC", dateFilter);
	}
	
	@Override
	protected boolean loaderInfoIsValid() {
		// Loading is allowed only once a date is set, and only if the base checks also pass.
		return selectedDate != null && super.loaderInfoIsValid();
	}
	
	@Override
	protected boolean getTagFormatterInWhereCondition() {
		return true;
	}
}

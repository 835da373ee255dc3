/*
 * Describes how the events list is loaded from the Events table. getRequest builds the query, and
 * the other overrides return fixed values for the object type (0), the id (2) and the ad
 * placement. The sort strings used by EventsListFragment refer to the TitleOrder, Subtitle and
 * SortOrder aliases in this query.
 */
package com.allevan.android.goevent.modules.base.schedule.event;

import android.support.v4.app.FragmentActivity;

import com.allevan.android.goevent.goframework.provider.AdDataProvider;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.modules.ads.Ad;

public class EventsListDataProvider extends AdDataProvider {

	@Override
	public String getRequest() {
		// TitleOrder is the lowercased title, and a leading "the " is dropped from it, so "The
		// Band" sorts as "band". The ##TAG_FILTER## and ##SORT_ORDER## markers are left in the
		// text as written. Every row gets ObjectType 0.
		return "SELECT Events._id AS Id, " +
				"Events.title AS Title, " +
				"Events.subtitle AS Subtitle, " +
				"0 AS ObjectType, " +
				"Events.photo_suffix AS PhotoSuffix, " +
				"Events.sort_order AS SortOrder, " +
				"Events.tags AS Tags, " +
				"CASE WHEN LOWER(Events.title) LIKE 'the %%' THEN REPLACE(LOWER(Events.title), 'the ', '') ELSE LOWER(Events.title) END AS TitleOrder " +
				"FROM Events " +
				"##TAG_FILTER## " +
				"ORDER BY ##SORT_ORDER##";
	}

	@Override
	public int getDefaultObjectType() {
		return 0;
	}

	@Override
	public int getLoaderId() {
		return 2;
	}

	@Override
	public Ad.AdDisplayPlace adDisplayPlace() {
		return Ad.AdDisplayPlace.Events;
	}

	public EventsListDataProvider(FragmentActivity activity, DataProvider.DataProviderListener dataProviderListener) {
		super(activity, dataProviderListener);
	}
}

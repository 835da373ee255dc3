/*
 * Runs one search from an ACTION_SEARCH intent: it records the query as a recent suggestion, reads
 * the search type from the SearchManager.APP_DATA bundle and builds results for that type. Event,
 * show, artist and venue searches run a LIKE query against the Events, Artists or Venues tables
 * and show the rows through mAdapter. Map searches filter a serialized venue list in memory, sort
 * it by walking time and show it through a SearchAdapter backed by searchResults. onItemClick
 * checks whether mAdapter is set to tell which path ran, and getMetricsViewName maps the same
 * stored type to a view name.
 */
package com.allevan.android.goevent.modules.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.GODetailsIntent;
import com.allevan.android.goevent.goframework.GOFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.search.GOSearchRecentSuggestionsProvider;
import com.allevan.android.goevent.goframework.search.venue.GoogleMapSearch;
import com.allevan.android.goevent.goframework.search.venue.SearchableVenue;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.sqlite.GOFilterHtmlCursorWrapper;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.EmptyView;
import com.allevan.android.goevent.goframework.widget.adapter.GOSimpleCursorAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

public class SearchActivity extends GOFragmentActivity implements AdapterView.OnItemClickListener {

	/**
	 * Key of the integer search type in the app data bundle.
	 * 
	 * @see SearchType
	 */
	public static final String EXTRA_SEARCH_TYPE = "com.allevan.android.goevent.extra.SEARCH_TYPE";
	
	/**
	 * An integer representing the current map id that is being searched. 
	 */
	public static final String EXTRA_SEARCH_MAP_ID = "com.allevan.android.goevent.extra.MAP_ID";

	/**
	 * A serializable array list of the venues that should be searched through.
	 */
	public static final String EXTRA_SEARCH_MAP_VENUES = "com.allevan.android.goevent.extra.MAP_VENUES";

	/**
	 * The search type constants.
	 */
	public interface SearchType {

		/**
		 * A value that matches none of these constants selects no switch branch, so no query runs
		 * and the list shows only its empty view.
		 */
		public static final int EVENT = 1281;
		public static final int SHOWS = 1282;
		public static final int ARTIST = 1283;
		public static final int MAPS = 1284;
		public static final int VENUES = 1285;
	}

	/*
	 * Members
	 */

	private int mSearchType;//Indicates the page in which the search was launched from, and which SQL query should be run 
	/**
	 * Filled only by the map branch; onItemClick indexes it by list position when mAdapter is
	 * null.
	 */
	private ArrayList<SearchableVenue> searchResults;
	/**
	 * Set only when a SQL query produced a cursor; map searches leave it null, and onItemClick
	 * relies on that.
	 */
	private GOSimpleCursorAdapter mAdapter;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All setup, including setContentView, happens only for ACTION_SEARCH; any other action
		// leaves the activity without a layout.
		Intent intentGOD = getIntent();
		// Get the intent, verify the action and get the query
		if (Intent.ACTION_SEARCH.equals(intentGOD.getAction())) {

			searchResults = new ArrayList<SearchableVenue>();
			
			// Set content view
			setContentView(R.layout.search);
			
			// Setup the menu bar
			if (findViewById(R.id.toolbar) != null) {
				// The toolbar is optional in the layout, so the menu bar is set up only when that
				// view exists.
				this.setupMenuBar();
			}			
			
			ListView listView = (ListView) findViewById(android.R.id.list);
			GOColorManager.from(this).removeDefaultListSeparatorColor(listView);
			EmptyView emptyView = (EmptyView) findViewById(android.R.id.empty);
			
			String query = intentGOD.getStringExtra(SearchManager.QUERY);
			// Set title
			this.setTitle(query);
			// Fetch the data

			// Record the query string in the recent queries suggestions provider
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, GOSearchRecentSuggestionsProvider.AUTHORITY, 1);
			// The query is saved to the recent suggestions provider before the search runs,
			// whatever the search type.
			suggestions.saveRecentQuery(query, null);

			SQLiteDatabase db = GOSQLiteProvider.getInstance(this).getDatabase();
			Cursor cursor = null;
			String rawQuery = null;

			// Without this bundle, mSearchType keeps its default of 0, no cursor is made, and the
			// list shows the empty view.
			Bundle bundle = getIntent().getBundleExtra(SearchManager.APP_DATA);

			if (bundle != null) {
				// Bundle.getInt returns 0 when the key is missing, and 0 matches no SearchType
				// case.
				mSearchType = bundle.getInt(SearchActivity.EXTRA_SEARCH_TYPE);

				// Quotes are doubled so the query stays a single SQL string literal
				String escapedQuery = query != null ? query.replace("'", "''") : null;

				// In each format string "%%" prints a literal percent sign, so '%%%1$s%%' becomes
				// a substring pattern. For example, the query O'Neil is escaped to O''Neil and
				// yields LIKE '%O''Neil%'. Locale.US keeps the formatting independent of the
				// device locale.
				switch (mSearchType) {
				case SearchType.EVENT:
					// The constant ObjectType column travels with each row, and onItemClick passes
					// it with Id to GODetailsIntent.
					rawQuery = String.format(Locale.US,
							"SELECT " +
							"Events._id      AS Id, " +
							"Events.title     AS Title, " +
							"Events.subtitle AS Subtitle, " +
							"Events.description AS Description, " +							
							"Events.photo_suffix AS PhotoSuffix, " +							
							"0 AS ObjectType" +
							" FROM Events" +
							" WHERE Events.title LIKE '%%%1$s%%'" +
							" OR Events.subtitle LIKE '%%%1$s%%'" +
							" OR Events.description LIKE '%%%1$s%%'" +
							" ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC",
							escapedQuery);
					break;
				case SearchType.SHOWS:
					// The outer SELECT sorts the artist and event rows together. UNION ALL keeps
					// every row, and each row carries its own table's ObjectType, 2 or 0.
					rawQuery = String.format(Locale.US,
							"SELECT Id, Title, Subtitle, Description, PhotoSuffix, ObjectType " +
							"FROM ( " +
							"SELECT " +
							"Artists._id      AS Id, " +
							"Artists.title     AS Title, " +
							"Artists.subtitle AS Subtitle, " +
							"Artists.description AS Description, " +							
							"Artists.photo_suffix AS PhotoSuffix, " +							
							"2 AS ObjectType" +
							" FROM Artists" +
							" WHERE Artists.title LIKE '%%%1$s%%'" +
							" OR Artists.subtitle LIKE '%%%1$s%%'" +
							" OR Artists.description LIKE '%%%1$s%%'" +
							" UNION ALL " +
							"SELECT " +
							"Events._id      AS Id, " +
							"Events.title     AS Title, " +
							"Events.subtitle AS Subtitle, " +
							"Events.description AS Description, " +
							"Events.photo_suffix AS PhotoSuffix, " +
							"0 AS ObjectType" +
							" FROM Events" +
							" WHERE Events.title LIKE '%%%1$s%%'" +
							" OR Events.subtitle LIKE '%%%1$s%%'" +
							" OR Events.description LIKE '%%%1$s%%'" +
							" )" +
							" ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC",
							escapedQuery);
					break;

				case SearchType.ARTIST:
					rawQuery = String.format(Locale.US,
							"SELECT " +
							"Artists._id      AS Id, " +
							"Artists.title     AS Title, " +
							"Artists.subtitle AS Subtitle, " +
							"Artists.description AS Description, " +
							"Artists.photo_suffix AS PhotoSuffix, " +							
							"2 AS ObjectType" +
							" FROM Artists" +
							" WHERE Artists.title LIKE '%%%1$s%%'" +
							" OR Artists.subtitle LIKE '%%%1$s%%'" +
							" OR Artists.description LIKE '%%%1$s%%'" +
							" ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC",
							escapedQuery);
					break;
				case SearchType.MAPS:
					//Check content of bundle
					if(bundle.getInt(EXTRA_SEARCH_MAP_ID, -1) != -1){
						Context context = getApplicationContext();
						// The unchecked cast assumes the caller put an ArrayList of
						// SearchableVenue under this key.
						ArrayList<SearchableVenue> venues = (ArrayList<SearchableVenue>) bundle.getSerializable(EXTRA_SEARCH_MAP_VENUES);
						GoogleMapSearch<SearchableVenue> googleMapSearch = new GoogleMapSearch<SearchableVenue>(venues, query, new Comparator<SearchableVenue>() {

							@Override
							public int compare(SearchableVenue lhs, SearchableVenue rhs) {
								// Use the walking time to sort first.
								GOLocationManager locationManager = GOLocationManager.from(context);
								// Walking times are capped at 31 before they are subtracted, so
								// any two venues at or beyond the cap tie. For example, times 5
								// and 40 give 5 - 31 = -26, so the first venue sorts ahead.
								int toSort = (int) (Math.min(locationManager.timeValueToWalkTo(lhs.getPosition(), SearchActivity.this), 31) - Math.min(locationManager.timeValueToWalkTo(rhs.getPosition(), SearchActivity.this), 31));

								// If either item has type 0 and the sort orders differ, use the sort order to sort.
								if ((lhs.getType() == 0 || rhs.getType() == 0) && lhs.getSortOrder() != rhs.getSortOrder() && toSort == 0) {
									toSort += lhs.getSortOrder() - rhs.getSortOrder();
								}

								// Use the alphabetical order second.
								if (toSort == 0) {
									// Titles are compared case-insensitively as the last
									// tie-break.
									return toSort += lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
								} else {
									return toSort;
								}
							}
						});
						// The results are kept in the field because the list positions of the
						// SearchAdapter built from this same list serve as indexes into it in
						// onItemClick.
						searchResults = (ArrayList<SearchableVenue>) googleMapSearch.getSearchResults();
						// Access the adapter and set it
						SearchAdapter adapter = new SearchAdapter(context, searchResults, this);
						if (listView != null) {
							listView.setAdapter(adapter);
						}
					}					
					break;
				case SearchType.VENUES:
					rawQuery = String.format(Locale.US,
							"SELECT " +
							"Venues._id      AS Id, " +
							"Venues.title     AS Title, " +
							"Venues.subtitle AS Subtitle, " +
							"Venues.description AS Description, " +							
							"Venues.photo_suffix AS PhotoSuffix, " +
							"4 AS ObjectType" +
							" FROM Venues" +
							" WHERE Venues.title LIKE '%%%1$s%%'" +
							" OR Venues.subtitle LIKE '%%%1$s%%'" +
							" OR Venues.description LIKE '%%%1$s%%'" +
							" ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC",
							escapedQuery);
					break;					
				}
				if (rawQuery != null) {
					// Only the SQL branches set rawQuery, so map searches never reach the
					// database.
					cursor = GCSQLiteUtils.rawQuery(db, rawQuery);
				}
			}
			// Empty title
			GOTextManager textManager = GOTextManager.from(this);
			// The empty view gets its title on every path, so a search with no results still shows
			// a message.
			emptyView.setTitle(textManager.getString(50704));

			// Finish configuring list
			if (cursor != null) {
				// The activity manages the cursor's lifecycle from here on.
				this.startManagingCursor(cursor);
				// The wrapper also receives the query, and the adapter receives the "Id" alias
				// that every SQL branch selects.
				GOFilterHtmlCursorWrapper cursorWrapper = new GOFilterHtmlCursorWrapper(cursor, query);
				mAdapter = new GOSimpleCursorAdapter(this, cursorWrapper, "Id");
			}

			// For map searches mAdapter is null, so this guard keeps the SearchAdapter set earlier
			// from being replaced.
			if (mAdapter != null) {
				listView.setAdapter(mAdapter);
			}
			listView.setEmptyView(emptyView);
			// One listener serves both kinds of adapter; onItemClick tells them apart.
			listView.setOnItemClickListener(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mAdapter != null) {
			Cursor cursor = mAdapter.getCursor();
			// The click position matches the cursor row, so moving there lets the Id and
			// ObjectType aliases be read for the tapped item.
			cursor.moveToPosition(position);
			int itemId = GCCursor.getInt(cursor, "Id");
			int type = GCCursor.getInt(cursor, "ObjectType");

			Intent intent = GODetailsIntent.createIntent(SearchActivity.this, type, itemId);
			// A null intent from createIntent leaves the click without effect.
			if (intent != null) {
				startActivity(intent);
			}
		} else {
			// Map path: the tapped venue's type and id are stored under keys from GOUtils.
			SecureSharedPreferences preferences = new SecureSharedPreferences("goevent", this.getApplicationContext());
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(GOUtils.getMapSearchResultTypeKey(), searchResults.get(position).getType());
			editor.putString(GOUtils.getMapSearchResultIdKey(), searchResults.get(position).getId());
			// commit() writes synchronously, so the values are saved before finish() closes the
			// activity.
			editor.commit();

			// Close the search; the chosen map result is left in the preferences.
			finish();
		}
	}

	@Override
	public String getMetricsViewName() {
		String viewName;

		// VENUES has no case here and falls through to the default, reporting the same name as
		// SHOWS; so does a type of 0.
		switch(mSearchType) {
		case SearchType.SHOWS:
			viewName = "/schedule/search/show";
			break;
		case SearchType.EVENT:
			viewName = "/schedule/search/event";
			break;
		case SearchType.ARTIST:
			viewName = "/schedule/search/artist";
			break;
		case SearchType.MAPS:
			viewName = "/search/map";
			break;
		default:
			viewName = "/schedule/search/show";
		}

		return viewName;
	}
}

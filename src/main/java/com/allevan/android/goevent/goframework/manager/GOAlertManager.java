/*
 * Schedules, cancels and describes reminder alarms for the user's favorites, each set to fire a
 * chosen delay before the favorite starts. A single shared instance loads the selectable delays
 * from configuration, adds a trailing -1 that disables alerts, and keeps the chosen delay in
 * secure preferences. Scheduling reads favorite ids from GOFavoriteManager and queries the local
 * SQLite schedule for each start date and time. It then subtracts the delay and registers a
 * broadcast PendingIntent with AlarmManager. Changing the delay or calling flush cancels the
 * alarms and schedules them again through resetAll, and the static text helpers turn a delay into
 * display strings for the settings choices and the alert message.
 */
package com.allevan.android.goevent.goframework.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.provider.ScheduleContract;
import com.allevan.android.goevent.goframework.receiver.AlertReceiver;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.Time;

import java.util.Date;
import java.util.Locale;

/**
 * Manager responsible for scheduling the alerts for the favorites.
 */
public class GOAlertManager implements GOManager {

	/// FIELDS ///

	private static GOAlertManager instance = null;

	/**
	 * Application context taken from the first caller; every query, intent and manager lookup
	 * below goes through it.
	 */
	private Context context;
	private AlarmManager alarmManager;

	private SharedPreferences preferences;
	/**
	 * Delay in milliseconds subtracted from each start time; any negative value (the -1 choice)
	 * makes addAll and add return without scheduling.
	 */
	private long alertTimeBefore;
	/**
	 * Selectable delays in configuration order, always ending with -1; the same indexes are used
	 * by getAlertTimeChoiceIndex, setAlertTimeBeforeIndex and getStringAlertTimeBeforeStrings.
	 */
	private long alertChoices[];

	/// LIFECYCLE ///

	/** Constructor. */
	private GOAlertManager(Context context) {
		super();

		this.context = context.getApplicationContext();
		this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		preferences = new SecureSharedPreferences("goevent", context);
		// Runs last because it reads configuration through context and the stored delay through
		// preferences, both set just above.
		loadAlertTimes();
	}

	/** Reads the delays of the configuration and the one in use. */
	private void loadAlertTimes() {
		String choices = GOConfigManager.from(context).getString("feature_fav_reminder_delays");
		// A missing or empty list becomes "0", which leaves the choices {0, -1}.
		if (choices == null || choices.isEmpty()) {
			choices = "0";
		}
		String defaultTime = GOConfigManager.from(context).getString("feature_fav_reminder_default_delay");
		if (defaultTime == null || defaultTime.isEmpty()) {
			defaultTime = "0";
		}

		// A non-numeric default, or any non-numeric entry in the list below, makes the Long
		// parsing throw NumberFormatException out of the constructor or flush.
		Long defaultValue = Long.parseLong(defaultTime);

		// The last choice (-1) disables the alerts
		String[] alertChoicesRaw = choices.split(",");
		// One extra slot holds the disabling value; for example the list "900000,3600000" yields
		// {900000, 3600000, -1}.
		alertChoices = new long[alertChoicesRaw.length + 1];
		for (int i=0; i<alertChoicesRaw.length; i++) {
			alertChoices[i] = Long.valueOf(alertChoicesRaw[i]);
		}
		alertChoices[alertChoicesRaw.length] = -1;

		// A previously saved delay takes precedence over the configured default, even if it is no
		// longer one of the choices, in which case getAlertTimeChoiceIndex returns -1.
		alertTimeBefore = preferences.getLong(GOUtils.getAlertTimeKey(),defaultValue);
	}

	/** Returns the singleton instance. */
	public static GOAlertManager from(Context context) {
		// The first caller's context is the one kept; later calls return the same instance
		// whatever context they pass.
		if (instance == null) {
			instance = new GOAlertManager(context);
		}
		return instance;
	}

	/** Number of milliseconds to trigger the alerts before the event. */
	public long getAlertTimeBefore() {
		return this.alertTimeBefore;
	}

	/** Returns the list of choices for the users. */
	public long[] getAlertChoices() {
		// The internal array itself is returned, so a caller writing into it changes the choices
		// seen by this manager.
		return this.alertChoices;
	}

	/** Returns the index of the choice. */
	public int getAlertTimeChoiceIndex() {
		// Uses exact equality and falls through to -1 when the stored delay matches no choice.
		for (int i = 0; i < this.alertChoices.length; i++) {
			if (this.alertChoices[i] == this.alertTimeBefore) {
				return i;
			}
		}
		return -1;
	}

	/** Returns a textual representation of the specified delay. */
	public static String getStringAlertTimeBefore(Context context, long time) {
		int id;
		int quantity;

		// Never
		if (time < 0) {
			return GOTextManager.from(context).getString(51804);
		}
		// Less than 1 hour
		else if (time < Time.GD_HOUR) {
			id = 20009;
			// Rounds up to whole minutes: a delay of 1.5 × GD_MINUTE gives quantity 2, and a zero
			// delay lands here with quantity 0.
			quantity = (int) Math.ceil((double) time / (double) Time.GD_MINUTE);
		}
		// Less than 1 day (but more than 1 hour)
		else if (time < Time.GD_DAY) {
			id = 20008;
			quantity = (int) Math.ceil((double) time / (double) Time.GD_HOUR);
		}
		// Between 1 and 5 days
		else if (time >= Time.GD_DAY && time <= Time.GD_DAY * 5) {
			// Exactly GD_DAY and exactly five days both land in this branch; for example 2.5 ×
			// GD_DAY gives quantity 3.
			id = 20023;
			quantity = (int) Math.ceil((double) time / (double) Time.GD_DAY);
		}
		// More than 5 days
		else {
			quantity = (int) Math.ceil((double) time / (double) Time.GD_DAY);
			// A separate text is used here and any "< " in the result is removed, so 7 × GD_DAY
			// shows the count 7 without that prefix.
			return GOTextManager.from(context).getStringQuantity(20004, quantity, quantity).replace("< ", "");
		}

		return GOTextManager.from(context).getStringQuantity(id, quantity, quantity);
	}

    /** Returns if the alerts are enabled. */
    public boolean areAlertsEnabled() {
        return true;
    }

	/** Clears all existing alerts. */
	public void cancelAll() {
		// The favorite mode decides how alarms are found: Show mode cancels straight from stored
		// performance and show ids, while other modes query the database for favorite events and
		// artists, matching the two branches of addAll.
		if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
			this.cancelFavoriteAlerts();
		} else {
			this.cancelAlertsFromDatabase();
		}
	}

	/** Clears all existing alerts by first loading the alerts from the database. */
	private void cancelAlertsFromDatabase() {
		GOFavoriteManager favorites = GOFavoriteManager.from(this.context);

		// Same selection as the non-Show branch of addAll, so the rows cancelled here are built
		// the same way as the ones scheduled there.
		final String queryFormat = "SELECT ShowsExtended.object_type AS FavType, " +
										"ShowsExtended._id AS FavId, " +
										"ShowsExtended.object_id AS Id, " +
										"ShowsExtended.object_title AS Title, " +
										"ShowsExtended.date_start AS DateStart, " +
										"ShowsExtended.time_start AS TimeStart " +
									 "FROM ShowsExtended " +
									 "WHERE " +
										"(ShowsExtended.object_type = %1$d AND ShowsExtended.object_id IN (%3$s)) OR " +
										"(ShowsExtended.object_type = %2$d AND ShowsExtended.object_id IN (%4$s))";

		// Type 0 is matched against favorite event ids and type 2 against favorite artist ids;
		// Locale.US keeps the formatted digits ASCII.
		final String query = String.format(Locale.US,
											queryFormat,
											0,
											2,
											TextUtils.join(", ", favorites.getEvents()),
											TextUtils.join(", ", favorites.getArtists()));


		Cursor c = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(this.context).getDatabase(), query);

		if (c != null) {
			while (c.moveToNext()) {
				int favType = GCCursor.getInt(c, "FavType");
				int favId = GCCursor.getInt(c, "FavId");
				Date date = GCCursor.getDate(c, "DateStart");
				Date time = GCCursor.getTime(c, "TimeStart");

				// Only rows with both a date and a time are cancelled, the same condition under
				// which addAlertsFromQuery schedules them, and FavId is the id that was used when
				// scheduling.
				if (date != null && time != null) {
					this.cancel(favType, favId);
				}
			}
			c.close();
		}
	}

	/** Clears all existing alerts for favorites (without loading them from the database). */
	private void cancelFavoriteAlerts() {
		GOFavoriteManager favorites = GOFavoriteManager.from(this.context);

		String favoritePerformanceId;
		int favId;

		for (String favoritePerformance : favorites.getPerformances()) {
			favoritePerformanceId = favoritePerformance;
			// Ids that are not integers are skipped instead of stopping the loop.
			favId = parseIntOrDefault(favoritePerformanceId, -1);
			if (favId != -1) {
				// Type 3 resolves to the Performances URI, matching the FavType that addAll gives
				// performances.
				this.cancel(3, favId);
			}
		}

		String favoriteShowId;

		for (String favoriteShow : favorites.getShows()) {
			favoriteShowId = favoriteShow;
			favId = parseIntOrDefault(favoriteShowId, -1);
			if (favId != -1) {
				// Type 1 is used for every show; since types 0 to 2 all build the same Shows URI,
				// this reaches an alarm scheduled with any of those object types.
				this.cancel(1, favId);
			}
		}
	}

	/** Clear the alert for the specified show. */
	public void cancel(int type, int showId) {
		// The intent is rebuilt from type and id; AlarmManager matches it to the scheduled one by
		// its intent data, so no reference to the original PendingIntent is needed.
		PendingIntent pendingIntent = this.createAlertIntent(type, showId);
		if (pendingIntent != null) {
			this.alarmManager.cancel(pendingIntent);
		}
	}

	/** Sets the new delay before the event to trigger the alert and enables the existing alerts. */
	public void setAlertTimeBeforeIndex(int index) {
		// An index outside alertChoices throws ArrayIndexOutOfBoundsException.
		long alertTimeBefore = this.alertChoices[index];

		// Picking the current choice again does nothing: no save, no rescheduling and no metric.
		if (alertTimeBefore != this.alertTimeBefore) {
			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putLong(GOUtils.getAlertTimeKey(), alertTimeBefore);
			editor.apply();

			// The field must change before resetAll, because addAlertsFromQuery computes each
			// alert time from it and addAll stops early when it is negative.
			this.alertTimeBefore = alertTimeBefore;

			this.resetAll();

			// The metric is in minutes for positive delays and raw otherwise: 900000 ms sends
			// "15", 0 sends "0" and -1 sends "-1".
			long time = alertTimeBefore > 0 ? alertTimeBefore/60000 : alertTimeBefore;
			GOMetricsManager.from(this.context).sendEvent("user_settings_reminder", "change", Long.toString(time), null);
		}
	}

	/** Adds all needed alerts. */
	public void addAll() {
		// No alert must be set
		if (this.alertTimeBefore < 0) {
			return;
		}

		GOFavoriteManager favorites = GOFavoriteManager.from(this.context);

		String query;

		// Load the performances and shows
		if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
			final String queryFormat = "SELECT FavType, FavId, Id, Title, DateStart, TimeStart " +
									   "FROM ( " +
											 "SELECT %1$d AS FavType, " +
											 			"Performances._id AS FavId, " +
											 			"Artists._id AS Id, " +
											 			"Artists.title AS Title, " +
											 			"Performances.date_start AS DateStart, " +
											 			"Performances.time_start AS TimeStart " +
											 "FROM Performances, Artists " +
											 "WHERE Performances._id IN (%2$s) " +
											 	"AND Artists._id = Performances.artist_id " +
											 "UNION ALL " +
											 "SELECT ShowsExtended.object_type AS FavType, " +
											 		"ShowsExtended._id AS FavId, " +
											 		"ShowsExtended.object_id AS Id, " +
											 		"ShowsExtended.object_title AS Title, " +
											 		"ShowsExtended.date_start AS DateStart, " +
											 		"ShowsExtended.time_start AS TimeStart " +
											 "FROM ShowsExtended " +
											 "WHERE ShowsExtended._id IN (%3$s) " +
											 ")";

			// Performances get FavType 3 while shows keep their ShowsExtended object_type, so both
			// reach addAlertsFromQuery with a type that createAlertIntent maps; a row whose type
			// is outside 0 to 3 gets no intent and no alarm.
			query = String.format(Locale.US,
									queryFormat,
									3,
									TextUtils.join(", ", favorites.getPerformances()),
									TextUtils.join(", ", favorites.getShows()));
		}
		// Load the favorite events and artists
		else {
			final String queryFormat = "SELECT ShowsExtended.object_type AS FavType, " +
											"ShowsExtended._id AS FavId, " +
											"ShowsExtended.object_id AS Id, " +
											"ShowsExtended.object_title AS Title, " +
											"ShowsExtended.date_start AS DateStart, " +
											"ShowsExtended.time_start AS TimeStart " +
										"FROM ShowsExtended " +
										"WHERE " +
											"(ShowsExtended.object_type = %1$d AND ShowsExtended.object_id IN (%3$s)) OR " +
											"(ShowsExtended.object_type = %2$d AND ShowsExtended.object_id IN (%4$s))";

			query = String.format(Locale.US,
									queryFormat,
									0,
									2,
									TextUtils.join(", ", favorites.getEvents()),
									TextUtils.join(", ", favorites.getArtists()));
		}

		this.addAlertsFromQuery(query);
	}

	/** Add the alerts from the result of the query. */
	private void addAlertsFromQuery(String query) {
		Cursor c = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(this.context).getDatabase(), query);

		if (c != null) {
			while (c.moveToNext()) {
				int favType = GCCursor.getInt(c, "FavType");
				int showId = GCCursor.getInt(c, "FavId");
				Date date = GCCursor.getDate(c, "DateStart");
				Date time = GCCursor.getTime(c, "TimeStart");

				if (date != null && time != null) {
					// Start date and start time come from separate columns and are merged into one
					// instant before the delay is subtracted.
					Date datetime = GCDateUtils.datetimeWithDateAndTime(date, time);

					// For example, a start at 20:00 with a 15-minute delay gives an alert time of
					// 19:45, in epoch milliseconds.
					Long alertTime = datetime.getTime() - this.alertTimeBefore;
					this.add(alertTime, favType, showId);
				}
			}
			c.close();
		}
	}

	/** Schedules all needed alerts. */
	public void resetAll() {
		// Cancelling first lets the add step register each alarm again with the current delay;
		// when the delay has become -1, this cancel is what removes them, since addAll then
		// returns at once.
		this.cancelAll();
		this.addAll();
	}

	/** Schedules the alert for the specified show. */
	public void add(long alertTime, int type, int showId) {
		// No alert can be set
		if (this.alertTimeBefore < 0) {
			return;
		}
		// The alert time is in the past
		else if (alertTime < System.currentTimeMillis()) {
			return;
		}

		PendingIntent pendingIntent = this.createAlertIntent(type, showId);
		if (pendingIntent != null) {
			// From Android M, setAndAllowWhileIdle lets the alarm fire during Doze, and older
			// versions use plain set; RTC_WAKEUP uses wall-clock time and wakes the device.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alertTime, pendingIntent);
			} else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, alertTime, pendingIntent);
			}
		}
	}

	/** Returns the text of the alert. */
	public static String getMessageAlertTimeBefore(Context context, String showTitle, long time) {
		int id;
		int quantity;

		// Unlike getStringAlertTimeBefore there is no disabled branch and no five-day split, so
		// every delay of a day or more is counted in days and a negative delay falls into the
		// minutes branch.
		if (time < Time.GD_HOUR) {
			id = 20011;
			quantity = (int) Math.ceil((double) time / (double) Time.GD_MINUTE);
		}
		else if (time >= Time.GD_HOUR && time < Time.GD_DAY) {
			id = 20010;
			quantity = (int) Math.ceil((double) time / (double) Time.GD_HOUR);
		}
		else {
			id = 20024;
			quantity = (int) Math.ceil((double) time / (double) Time.GD_DAY);
		}

		// The show title and the rounded quantity are passed along with the quantity used to pick
		// the text.
		return GOTextManager.from(context).getStringQuantity(id, quantity, showTitle, quantity);
	}

	/** Returns all the textual representations of the delays. */
	public static CharSequence[] getStringAlertTimeBeforeStrings(Context context) {
		GOAlertManager alerts = GOAlertManager.from(context);

		// Entries keep the same indexes as alertChoices, so a list position picked by the user can
		// be passed directly to setAlertTimeBeforeIndex.
		CharSequence arr[] = new CharSequence[alerts.getAlertChoices().length];
		for (int i = 0; i < alerts.getAlertChoices().length; i++) {
			arr[i] = GOAlertManager.getStringAlertTimeBefore(context, alerts.getAlertChoices()[i]);
		}

		return arr;
	}

	/** Returns the intent for the specified show. */
	private PendingIntent createAlertIntent(int type, int showId) {
		Uri baseUri = null;
		// Types 0, 1 and 2 share the Shows URI and 3 uses Performances; any other type leaves
		// baseUri null, the method returns null, and callers then skip the alarm.
		switch (type) {
			case 0:
			case 1:
			case 2:
				baseUri = ScheduleContract.Shows.CONTENT_URI;
				break;

			case 3:
				baseUri = ScheduleContract.Performances.CONTENT_URI;
				break;
		}

		if (baseUri != null) {
			Intent intent = new Intent(this.context, AlertReceiver.class);
			// The content URI carrying the id is what tells these PendingIntents apart, since the
			// request code is always 0; FLAG_UPDATE_CURRENT reuses the existing one for the same
			// URI.
			intent.setData(ContentUris.withAppendedId(baseUri, showId));

			return PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		return null;
	}

	/** Tries to convert the String to an int. If it fails, return the default value. */
	private static int parseIntOrDefault(String value, int defaultValue) {
		try {
			return Integer.parseInt(value);
		}
		catch (NumberFormatException nfe) {
			return defaultValue;
		}
	}

	/*
	 * GOManager
	 */

	/** Refreshes the alerts. */
	@Override
	public void flush(Context context) {
		// Reloads the choices and the stored delay first, so the rescheduling below uses any new
		// configuration.
		loadAlertTimes();
		this.resetAll();
	}
}

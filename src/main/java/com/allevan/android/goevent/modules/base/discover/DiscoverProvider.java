/*
 * Builds the row list for a discover screen from the local SQLite database: event and artist
 * cells, one festival header, per-day headers and an optional ad banner. run() clears the cached
 * state and restarts loader 268 with this object as its callbacks. onCreateLoader then builds a
 * cursor loader whose query and sort order depend on getState(). onLoadFinished walks the cursor,
 * turns each row into a CellModel, inserts headers and the ad, and hands the list to the listener.
 * The schedule period and the shows-ended flag are cached in fields until run() clears them, and
 * the static link columns and recognizer are shared by all instances.
 */
package com.allevan.android.goevent.modules.base.discover;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.format.CursorCombinedFormatter;
import com.allevan.android.goevent.goframework.format.CursorFormatter;
import com.allevan.android.goevent.goframework.format.CursorSimpleDateFormatter;
import com.allevan.android.goevent.goframework.format.CursorSimpleStringFormatter;
import com.allevan.android.goevent.goframework.manager.GOAdManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.tag.basic.ListCellBasicTagFormatter;
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer;
import com.allevan.android.goevent.modules.ads.Ad;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;
import com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz.QobuzUtils;
import com.allevan.android.goevent.modules.base.discover.models.AdModel;
import com.allevan.android.goevent.modules.base.discover.models.CellModel;
import com.allevan.android.goevent.modules.base.discover.models.DailyHeaderModel;
import com.allevan.android.goevent.modules.base.discover.models.FestivalHeaderModel;
import com.allevan.android.goevent.modules.base.discover.models.Model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DiscoverProvider implements LoaderManager.LoaderCallbacks<Cursor>, Runnable {

    /**
     * Column aliases read in this order by validUrlFromCursor; both queries expose all six, so the
     * column lookup always finds them.
     */
    private static String[] linkColumns;
    /**
     * Shared recognizer that typeForUrl uses to classify each candidate audio link.
     */
    private static GOLinkRecognizer linkRecognizer;
    protected DiscoverProviderListener listener;
    protected Context context;
    /**
     * Fetched once in the constructor for the Discover placement; when null, onLoadFinished places
     * no ad.
     */
    private Ad adBanner;
    /**
     * Null means not yet computed; getState fills it and run() resets it to null.
     */
    private Boolean showsEnded;
    /**
     * Position of the festival header in the last built list, or null while none has been added;
     * shouldInsertSpecialHeader checks for null, so at most one is added per load.
     */
    private Integer specialHeaderIndex = null;
    /**
     * Cached result of getState(), reset by run() so the next load recomputes it.
     */
    private Constants.GOSchedulePeriod state;
    protected FragmentActivity activity;

    public DiscoverProvider(FragmentActivity activity) {
        this.activity = activity;
        this.context = activity.getBaseContext();
        adBanner = GOAdManager.Companion.from(context).getAdBanner(Ad.AdDisplayPlace.Discover);
    }

    public void setDiscoverListener(DiscoverProviderListener listener) {
        this.listener = listener;
    }

    public void unsetDiscoverListener() {
        this.listener = null;
    }

    /**
     * Asks SQLite for the latest end time over all shows, counting a show with no end time as
     * ending 75 minutes after its start (a 20:00 start counts as ending at 21:15). Returns false
     * when the cursor is null, has no row, or MAX is empty because there are no shows.
     */
    private boolean hasShowsEnded() {
        Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).getDatabase(),
                "SELECT MAX(CASE WHEN Shows.time_end IS NULL THEN DATETIME(Shows.date_start, Shows.time_start, '+75 minutes') ELSE DATETIME(Shows.date_end, Shows.time_end) END) AS MaxDate FROM Shows");

        boolean ended = false;

        if (cursor != null) {

            if (cursor.moveToNext()) {
                String strDate = cursor.getString(0);
                if (!TextUtils.isEmpty(strDate)) {
                    Date maxDate = GCSQLiteUtils.datetimeFromSQLiteDate(strDate);
                    // All shows have ended only when that latest end lies strictly before the
                    // current time.
                    ended = maxDate.getTime() < new Date().getTime();
                }
            }
            cursor.close();
        }
        return ended;
    }

    /**
     * Combines the configured period with the shows table. During becomes After once every show
     * has ended; otherwise During becomes Before when the discover_during_mode flag is off. Before
     * and After pass through unchanged.
     */
    public Constants.GOSchedulePeriod getState() {
        if (state == null) {
            state = GOConfigManager.from(activity).getGoliveAwareCurrentPeriod();
            // The shows query runs only on the first call after construction or run().
            if (showsEnded == null) showsEnded = hasShowsEnded();
            if (state == Constants.GOSchedulePeriod.During && showsEnded)
                state = Constants.GOSchedulePeriod.After;
            /**
             * During state is disabled so its as if every event was Before.
             **/
            else if (state == Constants.GOSchedulePeriod.During && !GOConfigManager.from(context).getBoolean("discover_during_mode"))
                state = Constants.GOSchedulePeriod.Before;

        }
        return state;
    }

    /**
     * Query and sort order both come from getState(), so they always match the same period.
     */
    private GOSQLiteCursorLoader createCursorLoader(Context context) {
        return new GOSQLiteCursorLoader(context, getRequest(), getSortOrder(), null);
    }

    /**
     * During lists individual shows with their on-air status; Before and After list discoverable
     * events and artists.
     */
    private String getRequest() {
        switch (getState()) {
            case During:
                return getOnRequest();
            case Before:
            case After:
                return getOffRequest();
            default:
                return null;
        }
    }

    /**
     * The During query carries its own ORDER BY. Before and After return the configured sort
     * mode's order clause, which is passed to the loader with the off query, whose ORDER BY ends
     * in the ##SORT_ORDER## marker.
     */
    private String getSortOrder() {
        switch (getState()) {
            case During:
                /**
                 * The sort order is generated in the query.
                 **/
                return null;
            case Before:
            case After:
                return GOConfigManager.from(context).getDiscoverSortMode().getRequestSortOrder();
            default:
                return null;
        }
    }

    /**
     * Unions discoverable events (ObjectType 0, TagType 0) and artists (ObjectType 2, TagType 2).
     * In both branches Id and ObjectId are the same row id. TitleOrder lowercases the title and
     * drops "the " when the title starts with it, so "The Cure" sorts as "cure".
     */
    protected String getOffRequest() {
        String request = "SELECT ObjectType, ObjectId, Id, Title, Subtitle, PhotoSuffix, Link1, Link2, Link3, Link4, Link5, Link6, SortOrder, Tags, TagType, " +
                "CASE WHEN LOWER(Title) LIKE 'the %%' THEN REPLACE(LOWER(Title), 'the ', '') ELSE LOWER(Title) END AS TitleOrder " +
                "FROM ( " +
                "   SELECT   0                   AS ObjectType, " +
                "            Events._id          AS ObjectId, " +
                "            Events._id          AS Id, " +
                "            Events.title        AS Title, " +
                "            Events.subtitle     AS Subtitle, " +
                "            Events.photo_suffix AS PhotoSuffix, " +
                "            Events.link1        AS Link1, " +
                "            Events.link2        AS Link2, " +
                "            Events.link3        AS Link3, " +
                "            Events.link4        AS Link4, " +
                "            Events.link5        AS Link5, " +
                "            Events.link6        AS Link6, " +
                "            Events.sort_order   AS SortOrder, " +
                "            Events.tags         AS Tags, " +
                "            0                   AS TagType " +
                "   FROM     Events " +
                "   WHERE    Events.discoverable = 1 " +
                "   UNION ALL " +
                "   SELECT   2                    AS ObjectType, " +
                "            Artists._id          AS ObjectId, " +
                "            Artists._id          AS Id, " +
                "            Artists.title        AS Title, " +
                "            Artists.subtitle     AS Subtitle, " +
                "            Artists.photo_suffix AS PhotoSuffix, " +
                "            Artists.link1        AS Link1, " +
                "            Artists.link2        AS Link2, " +
                "            Artists.link3        AS Link3, " +
                "            Artists.link4        AS Link4, " +
                "            Artists.link5        AS Link5, " +
                "            Artists.link6        AS Link6, " +
                "            Artists.sort_order   AS SortOrder, " +
                "            Artists.tags         AS Tags, " +
                "            2                    AS TagType " +
                "   FROM     Artists " +
                "   WHERE    Artists.discoverable = 1 " +
                ") %1$s ORDER BY ##SORT_ORDER##";
        // An empty filter makes %1$s vanish, and String.format turns each %% into the literal %
        // that LIKE needs.
        String dateFilter = "";

        return String.format(Locale.US, request, dateFilter);
    }

    /**
     * Returns one row per discoverable show with a start date and time, joined to its venue. OnAir
     * compares the current time with the show's span: not yet started yields After's value,
     * finished yields Before's value, otherwise During's value. A show with no end time counts as
     * finished 75 minutes after its start. Rows are ordered by OnAir, then start date and time,
     * then TitleOrder.
     */
    protected String getOnRequest() {
        String request = "SELECT ShowsExtended._id           AS Id, " +
                "            ShowsExtended.object_type   AS ObjectType, " +
                "            ShowsExtended.object_id     AS ObjectId, " +
                "            ShowsExtended.object_title        AS Title, " +
                "            ShowsExtended.object_subtitle     AS Subtitle, " +
                "            ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
                "            ShowsExtended.object_link1        AS Link1, " +
                "            ShowsExtended.object_link2        AS Link2, " +
                "            ShowsExtended.object_link3        AS Link3, " +
                "            ShowsExtended.object_link4        AS Link4, " +
                "            ShowsExtended.object_link5        AS Link5, " +
                "            ShowsExtended.object_link6        AS Link6, " +
                "            ShowsExtended.ref_date     AS DateStart, " +
                "            ShowsExtended.time_start   AS TimeStart, " +
                "            ShowsExtended.sort_order   AS SortOrder, " +
                "            CASE WHEN LOWER(ShowsExtended.object_title) LIKE 'the %%' THEN REPLACE(LOWER(ShowsExtended.object_title), 'the ', '') ELSE LOWER(ShowsExtended.object_title) END AS TitleOrder, " +
                "            Venues.title        AS VenueTitle, " +
                "            ShowsExtended.tags         AS Tags, " +
                "            1                          AS TagType, " +
                "            ( CASE WHEN '%4$s' < DATETIME(ShowsExtended.date_start, ShowsExtended.time_start) THEN %3$d " +
                "                WHEN ShowsExtended.date_end IS NOT NULL AND ShowsExtended.time_end IS NOT NULL AND '%4$s' > DATETIME(ShowsExtended.date_end, ShowsExtended.time_end) THEN %1$d " +
                "                WHEN ShowsExtended.time_end IS NULL AND '%4$s' > DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes') THEN %1$d " +
                "                ELSE %2$d END )                   AS OnAir " +
                "FROM ShowsExtended, Venues " +
                "WHERE ShowsExtended.date_start IS NOT NULL " +
                "  AND ShowsExtended.time_start IS NOT NULL " +
                "  AND Venues._id = ShowsExtended.venue_id " +
                "  AND ShowsExtended.object_discoverable = 1 " +
                "ORDER BY OnAir, ShowsExtended.date_start, ShowsExtended.time_start, TitleOrder COLLATE LOCALIZED ASC";

        // The arguments fill %1$d Before, %2$d During, %3$d After and %4$s the current time as an
        // SQLite datetime string; Locale.US keeps the digits ASCII.
        request = String.format(Locale.US, request, Constants.GOSchedulePeriod.Before.getValue(), Constants.GOSchedulePeriod.During.getValue(), Constants.GOSchedulePeriod.After.getValue(), GCSQLiteUtils.sqliteDatetimeString(new Date()));

        return request;
    }

    /**
     * Takes the year, month and day from d1 and the hour, minute and second from t1, both read in
     * the default time zone. A date at midnight combined with a time of 20:30:00 gives that day at
     * 20:30:00.
     */
    protected Date combineDates(Date d1, Date t1) {
        Calendar calDate = new GregorianCalendar();
        Calendar calTime = new GregorianCalendar();

        calDate.setTime(d1);
        calTime.setTime(t1);

        Calendar calFinal = new GregorianCalendar(
                calDate.get(Calendar.YEAR),
                calDate.get(Calendar.MONTH),
                calDate.get(Calendar.DAY_OF_MONTH),
                calTime.get(Calendar.HOUR_OF_DAY),
                calTime.get(Calendar.MINUTE),
                calTime.get(Calendar.SECOND)
        );

        return calFinal.getTime();
    }

    @Nullable
    protected CellModel cursorAsCellModel(Cursor cursor) {
        // Start time as HHmm plus venue title; it is used only in During, because only the show
        // query returns TimeStart and VenueTitle.
        CellModel model = new CellModel();
        CursorFormatter titleFormatter = new CursorSimpleStringFormatter("Title");
        CursorFormatter subtitleFormatter = new CursorCombinedFormatter(new Object[]{new CursorSimpleDateFormatter("TimeStart", GCDateUtils.DateFormat.HHmm, 1), "VenueTitle"});

        // With the show query, Id is the show's own id and ObjectId is the event or artist it
        // belongs to.
        model.setId(GCCursor.getInt(cursor, "ObjectId"));
        model.setInternalId(GCCursor.getInt(cursor, "Id"));
        model.type = GCCursor.getInt(cursor, "ObjectType");
        model.photoSuffix = GCCursor.getString(cursor, "PhotoSuffix");
        model.title = titleFormatter.set(context, new StringBuilder(), cursor).toString();
        // Any non-null SortOrder marks the cell as a headliner.
        model.isHeadliner = !GCCursor.isNull(cursor, "SortOrder");

        // These columns exist only in the show query, so this branch must stay tied to the During
        // state that selected it.
        if (getState() == Constants.GOSchedulePeriod.During) {
            model.subtitle = subtitleFormatter.set(context, new StringBuilder(), cursor).toString();
            model.onAir = GCCursor.getInt(cursor, "OnAir");

			model.startDate = GCCursor.getDate(cursor, "DateStart");
			// Needed by shouldInsertSpecialHeader, which compares the full start instant with the
			// current time.
			model.startDateTime = combineDates(model.startDate, GCCursor.getTime(cursor, "TimeStart"));
        } else {
            // Outside During there is no OnAir column, so a fixed value is used; the tag color is
            // derived from the TagType and Tags columns the off query provides.
            model.onAir = Constants.GOSchedulePeriod.After.getValue();
            model.tagColor = (new ListCellBasicTagFormatter()).getTagColorForCurrentItem(context, cursor);
        }

        // The first link, in Link1..Link6 order, that typeForUrl recognises becomes the cell's
        // audio source; if none does, audioUrl and audioType stay unset.
        ArrayList<String> urls = validUrlFromCursor(cursor);
        for (String url : urls) {
            GOAudioConstants.AudioType type = typeForUrl(url);
            if (type != null) {
                model.audioUrl = url;
                model.audioType = type;
                break;
            }
        }

        model.playerButtonStatus = 0;

        return model;
    }

    protected ArrayList<String> validUrlFromCursor(Cursor cursor) {
        ArrayList<String> linkArray = new ArrayList<>(linkColumns.length);
        for (String colname : linkColumns) {
            String link = cursor.getString(cursor.getColumnIndex(colname));

            if (!TextUtils.isEmpty(link)) {
                String[] linksComponent = link.split("\\|");
                if (linksComponent.length > 1) {
                    linkArray.add(linksComponent[1]);
                } else {
                    linkArray.add(linksComponent[0]);
                }
            }
        }
        return linkArray;
    }

    @Nullable
    protected GOAudioConstants.AudioType typeForUrl(String url) {
        // Maps a link to a playable audio type, or null when none applies.
        GOLinkRecognizer.LinkType type = linkRecognizer.getFastAudioLinkType(url);
        switch (type) {
            case SPOTIFY:
                // A Spotify link that is not an artist, album, track or playlist reaches the Qobuz
                // checks, so it returns Qobuz only if one of those matches, otherwise null.
                if (GOSpotify.isArtistUrl(url) || GOSpotify.isAlbumUrl(url) || GOSpotify.isTrackUrl(url) || GOSpotify.isPlaylistUrl(url)) {
                    return GOAudioConstants.AudioType.AudioTypeSpotify;
                }
                // falls through to the Qobuz check
            case QOBUZ:
                if (QobuzUtils.isTrackUrl(url) || QobuzUtils.isAlbumUrl(url) || QobuzUtils.isPlaylistUrl(url)) {
                    return GOAudioConstants.AudioType.AudioTypeQobuz;
                }
                break;
            case SOUNDCLOUD:
                return GOAudioConstants.AudioType.AudioTypeSoundcloud;
            case DEEZER:
                // Deezer links resolve in order: radio gives live, radio-artist gives artist live,
                // and anything else is treated as a playlist.
                if (DeezerUtils.isRadioUrl(url))
                    return GOAudioConstants.AudioType.AudioTypeDeezerLive;
                if (DeezerUtils.isRadioArtistUrl(url))
                    return GOAudioConstants.AudioType.AudioTypeDeezerArtistLive;
                if (!DeezerUtils.isRadioUrl(url) && !DeezerUtils.isRadioArtistUrl(url))
                    return GOAudioConstants.AudioType.AudioTypeDeezerPlaylist;
                break;
            case APPLEMUSIC:
                return GOAudioConstants.AudioType.AudioTypeAppleMusic;
        }
        // Unrecognised link types end here, and cursorAsCellModel moves on to the next URL.
        return null;
    }

    /**
     * A day header goes before the first row and before any row whose startDate differs from the
     * previous one, but only in During. Because rows are sorted by OnAir before date, the same
     * date can get a second header when the OnAir group changes.
     */
    protected boolean shouldInsertDuringHeader(CellModel model, @Nullable CellModel previousModel) {
        return (getState() == Constants.GOSchedulePeriod.During) &&
                (previousModel != null && !previousModel.startDate.equals(model.startDate) || previousModel == null);
    }

    /**
     * With && binding tighter than ||, this is true only while no special header exists yet and
     * one of three cases holds. The row's onAir equals During's value; or the state is not During
     * and this is the first row; or the start instant is known and either the state is During and
     * the show starts after now, or it starts exactly now. In Before, for example, the header
     * lands above the first row.
     */
    protected boolean shouldInsertSpecialHeader(CellModel model, @Nullable CellModel previousModel) {
        boolean result;
        Constants.GOSchedulePeriod state = getState();
        Date now = new Date();
        result = specialHeaderIndex == null
                && (model.onAir == Constants.GOSchedulePeriod.During.getValue() || (state != Constants.GOSchedulePeriod.During) && previousModel == null
                || (model.startDateTime != null
                    && (
                        (state == Constants.GOSchedulePeriod.During && model.startDateTime.after(now)) || model.startDateTime.equals(now)
                    )
                ));

        return result;
    }

    protected FestivalHeaderModel generateSpecialHeader(int id) {
        FestivalHeaderModel model = new FestivalHeaderModel();
        // Before and During share one image family and After uses another; the language code from
        // GOLocaleManager replaces %s.
        String imageName = (getState() == Constants.GOSchedulePeriod.During || getState() == Constants.GOSchedulePeriod.Before) ? "discover_header_beforeduring_%s" : "discover_header_after_%s";
        model.imageName = getLocalizedImageName(imageName);
        model.setInternalId(id);
        return model;
    }

    protected DailyHeaderModel generateDuringHeader(int id, Date date) {
        DailyHeaderModel model = new DailyHeaderModel();
        model.setInternalId(id);
        // The header text is the day, formatted with the EEEdMMMM pattern.
        model.text = GCDateUtils.formatDate(context, GCDateUtils.DateFormat.EEEdMMMM, date);
        return model;
    }

    protected AdModel generateAdBanner(Ad ad) {
        AdModel model = new AdModel();
        model.ad = ad;
        return model;
    }

    protected String getLocalizedImageName(String imageName) {
        return String.format(Locale.US, imageName, GOLocaleManager.Companion.from(context).getLanguageStringCode());
    }

    /**
     * Auto-close on reset is turned off because onLoadFinished closes the cursor itself once the
     * list is built. Returns null if there is no activity.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (activity != null) {
            GOSQLiteCursorLoader loader = createCursorLoader(activity.getBaseContext());
            loader.setAutocloseOnReset(false);
            return loader;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null && !data.isClosed()) {
            ArrayList<Model> cells = new ArrayList<>();
            Integer adPosition = null;
            // Header ids count down from Integer.MAX_VALUE to keep them away from row ids; the
            // counter moves after each header is added.
            Integer headerCount = 1;
            CellModel previousModel = null;

            // Cleared on every load so shouldInsertSpecialHeader can place a fresh header.
            specialHeaderIndex = null;

            try {
                while (data.moveToNext()) {
                    CellModel model = cursorAsCellModel(data);
                    if (model == null) {
                        continue;
                    }
                    if (shouldInsertSpecialHeader(model, previousModel)) {
                        cells.add(generateSpecialHeader(Integer.MAX_VALUE - 1));
                        specialHeaderIndex = cells.size() - 1;
                        // The ad goes AD_DISCOVER_ROW_INDEX rows past the special header, counted
                        // twice over unless discover_use_wide_images is set. With the header at 0,
                        // a row index of 3 and narrow images, offset is 6 and adPosition is 7.
                        Integer offset = Ad.AD_DISCOVER_ROW_INDEX * (GOConfigManager.from(context).getBoolean("discover_use_wide_images") ? 1 : 2);
                        adPosition = specialHeaderIndex + offset + 1;
                        headerCount++;
                    }
                    if (shouldInsertDuringHeader(model, previousModel)) {
                        cells.add(generateDuringHeader(Integer.MAX_VALUE - headerCount, model.startDate));
                        headerCount++;
                    }
                    cells.add(model);
                    previousModel = model;
                }
            } finally {
                // If adPosition reaches the last index or beyond, the ad is appended. Otherwise it
                // goes at adPosition when the item before it is a cell, or one slot earlier when
                // that item is a header. If cells[6] is a day header, the ad lands at 6, ahead of
                // the header.
                if (adPosition != null && adBanner != null) {

                    if (adPosition >= cells.size() - 1) {
                        cells.add(generateAdBanner(adBanner));
                    } else {
                        int adPositionBefore = adPosition - 1;
                        if (adPositionBefore < cells.size() && cells.get(adPositionBefore) instanceof CellModel) {
                            cells.add(adPosition, generateAdBanner(adBanner));
                        } else {
                            cells.add(adPositionBefore, generateAdBanner(adBanner));
                        }
                    }
                }
                // Closing here is required because the loader was told not to close the cursor on
                // reset.
                data.close();
            }

            // With no rows and discover_header_visible set, the screen still shows the festival
            // header alone at index 0.
            if (cells.size() == 0 && GOConfigManager.from(context).getBoolean("discover_header_visible")) {
                specialHeaderIndex = 0;
                cells.add(generateSpecialHeader(Integer.MAX_VALUE - 1));
            }

            // After unsetDiscoverListener the built list is simply dropped.
            if (listener != null) listener.discoverCellsLoaded(cells, specialHeaderIndex);
        } else {
            // A null or already closed cursor is reported as a load error instead of an empty
            // list.
            if (listener != null) listener.discoverCellsLoadError();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Clears both caches so the period and shows-ended check are recomputed against the current
     * time. It then restarts loader 268, which calls onCreateLoader again with a fresh query.
     * Requires a non-null activity.
     */
    @Override
    public void run() {
        state = null;
        showsEnded = null;

        activity.getSupportLoaderManager().restartLoader(268, null, this);
    }

    static {
        // Initialised once per class load and shared by every instance.
        linkColumns = new String[]{"Link1", "Link2", "Link3", "Link4", "Link5", "Link6"};
        linkRecognizer = new GOLinkRecognizer();
    }

}

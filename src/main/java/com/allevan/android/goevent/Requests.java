/*
 * Holds the SQLite statements run against the app's database, as string constants grouped by
 * screen: configuration, discovery, artists, events, what's on, maps, venues, search, timeline,
 * tags, shows, reminders and favorites. Most are templates with java.util.Formatter placeholders
 * such as %1$s and %2$d, so they must pass through String.format before use; formatting also turns
 * every %% into the single % that LIKE needs. Several also carry the literal tokens ##SORT_ORDER##
 * and ##TAG_FILTER##, which are replaced with text such as the sort fragments below. Rows share
 * one convention: ObjectType 0 means event, 2 artist and 4 venue.
 */
package com.allevan.android.goevent;

/**
 * List of requests used by the Application.
 */
public final class Requests {

	/* Constants **********************************************************************************/

    // - PUBLIC CONFIGURATION

    /**
     * Common configuration for the application.
     */
    public static final String      CONFIG_REQUEST                          = "SELECT config_key, value FROM AppConfiguration";

    // - API COMMOM

    /**
     * An empty expression.
     */
    public static final String      NO_EXPRESSION                           = "";

    // - USER METRICS

    /**
     * Returns all venues from the app database that are going to be sent to User Metrics.
     */
    public static final String      USER_METRICS_VENUES_LIST                = "SELECT " +
                                                                                  "Venues._id              AS Id, " +
                                                                                  "Venues.title            AS Title, " +
                                                                                  "Venues.gps_latitude     AS Latitude, " +
                                                                                  "Venues.gps_longitude    AS Longitude " +
                                                                              "FROM " +
                                                                                  "Venues " +
                                                                              "WHERE " +
                                                                                  "Venues.gps_latitude IS NOT NULL " +
                                                                                  "AND Venues.gps_longitude IS NOT NULL";

	// - DISCOVER

    /**
     * Returns a list of all artists/events tagged to be shown in the "Off" page.
     */
    public static final String		DISCOVER_OFF							= "SELECT " +
                                                                                  "ObjectType, " +
                                                                                  "ObjectId, " +
                                                                                  "Id, " +
                                                                                  "Title, " +
                                                                                  "Subtitle, " +
                                                                                  "PhotoSuffix, " +
                                                                                  "Link1, " +
                                                                                  "Link2, " +
                                                                                  "Link3, " +
                                                                                  "Link4, " +
                                                                                  "Link5, " +
                                                                                  "Link6, " +
                                                                                  "SortOrder, " +
                                                                                  "Tags, " +
                                                                                  "TagType, " +
                                                                                  "CASE WHEN LOWER(Title) LIKE 'the %%' THEN " +
                                                                                  "REPLACE(LOWER(Title), 'the ', '') ELSE LOWER(Title) END AS TitleOrder " +
                                                                              "FROM " +
                                                                              "( " +
                                                                                  "SELECT " +
                                                                                      "0                   AS ObjectType, " +
                                                                                      "Events._id          AS ObjectId, " +
                                                                                      "Events._id          AS Id, " +
                                                                                      "Events.title        AS Title, " +
                                                                                      "Events.subtitle     AS Subtitle, " +
                                                                                      "Events.photo_suffix AS PhotoSuffix, " +
                                                                                      "Events.link1        AS Link1, " +
                                                                                      "Events.link2        AS Link2, " +
                                                                                      "Events.link3        AS Link3, " +
                                                                                      "Events.link4        AS Link4, " +
                                                                                      "Events.link5        AS Link5, " +
                                                                                      "Events.link6        AS Link6, " +
                                                                                      "Events.sort_order   AS SortOrder, " +
                                                                                      "Events.tags         AS Tags, " +
                                                                                      "0                   AS TagType " +
                                                                                  "FROM " +
                                                                                      "Events " +
                                                                                  "WHERE " +
                                                                                      "Events.discoverable = 1 " +
                                                                                  "UNION ALL " +
                                                                                  "SELECT " +
                                                                                      "2                    AS ObjectType, " +
                                                                                      "Artists._id          AS ObjectId, " +
                                                                                      "Artists._id          AS Id, " +
                                                                                      "Artists.title        AS Title, " +
                                                                                      "Artists.subtitle     AS Subtitle, " +
                                                                                      "Artists.photo_suffix AS PhotoSuffix, " +
                                                                                      "Artists.link1        AS Link1, " +
                                                                                      "Artists.link2        AS Link2, " +
                                                                                      "Artists.link3        AS Link3, " +
                                                                                      "Artists.link4        AS Link4, " +
                                                                                      "Artists.link5        AS Link5, " +
                                                                                      "Artists.link6        AS Link6, " +
                                                                                      "Artists.sort_order   AS SortOrder, " +
                                                                                      "Artists.tags         AS Tags, " +
                                                                                      "2                    AS TagType " +
                                                                                  "FROM " +
                                                                                      "Artists " +
                                                                                  "WHERE " +
                                                                                      "Artists.discoverable = 1 " +
                                                                              ") " +
                                                                              "%1$s " +
                                                                              "ORDER BY " +
                                                                                  "##SORT_ORDER##";

    /**
     * Returns a list of all artists/events tagged to be shown in the "During" page.
     */
    public static final String      DISCOVER_DURING                         = "SELECT " +
                                                                                  "ShowsExtended._id           AS Id, " +
                                                                                  "ShowsExtended.object_type   AS ObjectType, " +
                                                                                  "ShowsExtended.object_id     AS ObjectId, " +
                                                                                  "ShowsExtended.object_title        AS Title, " +
                                                                                  "ShowsExtended.object_subtitle     AS Subtitle, " +
                                                                                  "ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
                                                                                  "ShowsExtended.object_link1        AS Link1, " +
                                                                                  "ShowsExtended.object_link2        AS Link2, " +
                                                                                  "ShowsExtended.object_link3        AS Link3, " +
                                                                                  "ShowsExtended.object_link4        AS Link4, " +
                                                                                  "ShowsExtended.object_link5        AS Link5, " +
                                                                                  "ShowsExtended.object_link6        AS Link6, " +
                                                                                  "ShowsExtended.ref_date     AS DateStart, " +
                                                                                  "ShowsExtended.time_start   AS TimeStart, " +
                                                                                  "ShowsExtended.sort_order   AS SortOrder, " +
                                                                                  "CASE WHEN LOWER(ShowsExtended.object_title) LIKE 'the %%' THEN " +
                                                                                  "REPLACE(LOWER(ShowsExtended.object_title), 'the ', '') ELSE LOWER(ShowsExtended.object_title) END AS TitleOrder, " +
                                                                                  "Venues.title        AS VenueTitle, " +
                                                                                  "ShowsExtended.tags         AS Tags, " +
                                                                                  "1                          AS TagType, " +
                                                                                  "( " +
                                                                                  "CASE WHEN '%4$s' < DATETIME(ShowsExtended.date_start, ShowsExtended.time_start) THEN %3$d " +
                                                                                  "WHEN ShowsExtended.date_end IS NOT NULL AND ShowsExtended.time_end IS NOT NULL " +
                                                                                  "AND '%4$s' > DATETIME(ShowsExtended.date_end, ShowsExtended.time_end) THEN %1$d " +
                                                                                  "WHEN ShowsExtended.time_end IS NULL AND '%4$s' > DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes') THEN %1$d " +
                                                                                  "ELSE %2$d END )                   " +
                                                                                      "AS OnAir " +
                                                                                  "FROM " +
                                                                                      "ShowsExtended, Venues " +
                                                                                  "WHERE " +
                                                                                      "ShowsExtended.date_start IS NOT NULL " +
                                                                                      "AND ShowsExtended.time_start IS NOT NULL " +
                                                                                      "AND Venues._id = ShowsExtended.venue_id " +
                                                                                      "AND ShowsExtended.object_discoverable = 1 " +
                                                                                  "ORDER BY " +
                                                                                      "OnAir, ShowsExtended.date_start, ShowsExtended.time_start, " +
                                                                                      "TitleOrder COLLATE LOCALIZED ASC";

    /**
     * Returns the end datetime of the last show.
     */
    public static final String DISCOVER_LAST_SHOW_DATETIME                  = "SELECT " +
                                                                                  "MAX(CASE WHEN Shows.time_end IS NULL THEN " +
                                                                                  "DATETIME(Shows.date_start, Shows.time_start, '+75 minutes') " +
                                                                                  "ELSE DATETIME(Shows.date_end, Shows.time_end) END) AS MaxDate " +
                                                                                  "FROM Shows";

    /**
     * Returns a list of all venues tagged to be shown in the "Off" page.
     */
    public static final String      DISCOVER_VENUE                          = "SELECT " +
                                                                                  "4                   AS ObjectType, " +
                                                                                  "4                   AS TagType, " +
                                                                                  "Venues._id          AS ObjectId, " +
                                                                                  "Venues._id          AS Id, " +
                                                                                  "Venues.title        AS Title, " +
                                                                                  "Venues.subtitle     AS Subtitle, " +
                                                                                  "Venues.photo_suffix AS PhotoSuffix, " +
                                                                                  "Venues.sort_order   AS SortOrder, " +
                                                                                  "Venues.tags         AS Tags, " +
                                                                                  "CASE WHEN LOWER(Title) LIKE 'the %%' THEN " +
                                                                                  "REPLACE(LOWER(Title), 'the ', '') ELSE LOWER(Title) END AS TitleOrder " +
                                                                              "FROM " +
                                                                                  "Venues " +
                                                                              "WHERE " +
                                                                                  "Venues.discoverable = 1 " +
                                                                              "ORDER BY " +
                                                                                  "##SORT_ORDER##";

    // - DISCOVER - SORTING
    public static final String      DISCOVER_SORT_ORDER_RANDOM              = "RANDOM()";
    /**
     * Puts rows that have a sort order before rows that have none. "SortOrder IS NULL" is 0 for a
     * set value and 1 for NULL, so ascending order puts set values first. Those rows are then
     * ordered by SortOrder, and ties and the NULL group are ordered by TitleOrder. Example: Zed
     * (1), The Cure (2) and Abba (NULL) come out as Zed, The Cure, Abba, and The Cure sorts as
     * "cure". This only works where the query exposes both SortOrder and TitleOrder, as
     * DISCOVER_OFF, DISCOVER_VENUE, ARTISTS_LIST and EVENTS_LIST do. It has no trailing comma, so
     * it must end the ORDER BY.
     */
    public static final String      DISCOVER_SORT_ORDER_HEADLINERS_THEN_ALPHABETICAL
                                                                            = "SortOrder IS NULL ASC, SortOrder ASC, TitleOrder COLLATE LOCALIZED ASC";
    /**
     * Same headliner-first split as the fragment above, but ties are broken by RANDOM() instead of
     * by title. Rows with equal SortOrder, and the whole group with no sort order, are reshuffled
     * each time the query runs, while the ranked rows keep their order. Example: SortOrder values
     * 1, 1, NULL, NULL give the two 1s in a random order, then the two NULL rows in a random
     * order. Like the other discover fragments, it has no trailing comma and needs a SortOrder
     * column in the result.
     */
    public static final String      DISCOVER_SORT_ORDER_HEADLINERS_THEN_RANDOM
                                                                            = "SortOrder IS NULL ASC, SortOrder ASC, RANDOM()";
    /**
     * Orders only by TitleOrder under Android's LOCALIZED collation, ignoring any headliner
     * ranking. TitleOrder is the lower-cased title, with "the " removed when the title starts with
     * it. The LIKE pattern needs the space, so "The Cure" sorts as "cure" but "Theater X" stays
     * "theater x". VENUES_LIST defines TitleOrder but no SortOrder column, so this is the only
     * discover fragment it can take. It has no trailing comma.
     */
    public static final String      DISCOVER_SORT_ORDER_ALPHABETICAL         = "TitleOrder COLLATE LOCALIZED ASC";

	// - HOME SCREENS

    /**
	 * Returns the start date and feature URL of each home screen.
	 */
    public static final String		HOME_SCREENS_REQUEST					= "SELECT date_start, feature_url FROM MobileHomeScreen";


	// - ARTISTS

    public static final String      ARTISTS_NAMES                           = "SELECT Artists.title AS Title " +
                                                                              "FROM Artists ORDER BY RANDOM() LIMIT 50";

    /**
     * Returns all artists from the app database, optionally filter out with tags given in parameters.
     */
    public static final String      ARTISTS_LIST                            = "SELECT " +
                                                                                  "Artists._id AS Id, " +
                                                                                  "Artists.title AS Title, " +
                                                                                  "Artists.subtitle AS Subtitle, " +
                                                                                  "2 AS ObjectType, " +
                                                                                  "Artists.photo_suffix AS PhotoSuffix, " +
                                                                                  "Artists.sort_order AS SortOrder, " +
                                                                                  "Artists.tags AS Tags, " +
                                                                                  "CASE WHEN LOWER(Artists.title) LIKE 'the %%' THEN " +
                                                                                  "REPLACE(LOWER(Artists.title), 'the ', '') ELSE LOWER(Artists.title) END AS TitleOrder " +
                                                                              "FROM " +
                                                                                  "Artists " +
                                                                                  "##TAG_FILTER## " +
                                                                              "ORDER BY " +
                                                                                  "##SORT_ORDER##";


    /**
     * Returns the general information of the artist.
     *
     * @param 1 (long) Artist ID
     */
    public static final String      ARTIST_COMPLEX_GENERAL                  = "SELECT " +
                                                                                  "Artists._id            AS Id, " +
                                                                                  "Artists.title           AS Title, " +
                                                                                  "Artists.subtitle       AS Subtitle, " +
                                                                                  "Artists.photo_credit   AS PhotoCredit, " +
                                                                                  "Artists.photo_credit2  AS PhotoCredit2, " +
                                                                                  "Artists.photo_suffix   AS PhotoSuffix, " +
                                                                                  "Artists.photo_suffix2  AS PhotoSuffix2, " +
                                                                                  "Artists.description     AS Description, " +
                                                                                  "Artists.country         AS ArtistCountry, " +
                                                                                  "Artists.style           AS ArtistStyle, " +
                                                                                  "Artists.link1             AS Link1, " +
                                                                                  "Artists.link2             AS Link2, " +
                                                                                  "Artists.link3             AS Link3, " +
                                                                                  "Artists.link4             AS Link4, " +
                                                                                  "Artists.link5             AS Link5, " +
                                                                                  "Artists.link6             AS Link6, " +
                                                                                  "Artists.generic1       AS Generic1, " +
                                                                                  "Artists.generic2       AS Generic2, " +
                                                                                  "Artists.generic3       AS Generic3, " +
                                                                                  "Artists.generic4       AS Generic4, " +
                                                                                  "Artists.generic5       AS Generic5, " +
                                                                                  "Artists.generic6       AS Generic6, " +
                                                                                  "Artists.tags         AS Tags " +
                                                                              "FROM Artists WHERE Artists._id = %1$d";


	/**
	 * Returns all the events using the artist.
	 *
	 * @param 1 (long) Artist ID
	 */
	public static final String		ARTIST_COMPLEX_EVENTS					= "SELECT DISTINCT " +
                                                                                  "Shows._id            AS ShowId, " +
                                                                                  "Shows.object_id       AS Id, " +
                                                                                  "Shows.ref_date AS ShowDateStart, " +
                                                                                  "Shows.time_start     AS ShowTimeStart, " +
                                                                                  "Shows.date_end       AS ShowDateEnd, " +
                                                                                  "Shows.time_end       AS ShowTimeEnd, " +
                                                                                  "Shows.object_id      AS ObjectId, " +
                                                                                  "Shows.object_type    AS ObjectType, " +
                                                                                  "Events.title          AS Title, " +
                                                                                  "Venues.title          AS VenueTitle, " +
                                                                                  "Venues.pin_image     AS PinImage, " +
                                                                                  "Venues.pin_color     AS PinColor, " +
                                                                                  "Venues.is_rateable   AS Rateable, " +
                                                                                  "Events.photo_suffix   AS PhotoSuffix, " +
                                                                                  "Shows.tags         AS Tags, " +
                                                                                  "1                          AS TagType, " +
                                                                                  "CASE WHEN LOWER(Events.title) LIKE 'the %%' THEN " +
                                                                                  "REPLACE(LOWER(Events.title), 'the ', '') ELSE LOWER(Events.title) END AS TitleOrder " +
                                                                              "FROM " +
                                                                                  "Performances, " +
                                                                                  "Shows, " +
                                                                                  "Events, " +
                                                                                  "Venues " +
                                                                              "WHERE " +
                                                                                  "Performances.artist_id = %1$d " +
                                                                                  "AND Performances.show_id = Shows._id " +
                                                                                  "AND Shows.object_id = Events._id " +
                                                                                  "AND Shows.venue_id = Venues._id " +
                                                                              "ORDER BY " +
                                                                                  "Shows.date_start, Shows.time_start, TitleOrder COLLATE LOCALIZED ASC";

    /**
     * Returns all the shows of the artist.
     *
     * @param 1 (long) Artist ID
     * @param 2 (int) ObjectType of the shows
     */
    public static final String      ARTIST_COMPLEX_SCHEDULE                 = "SELECT DISTINCT " +
                                                                                  "Shows._id            AS ShowId, " +
                                                                                  "Venues.title         AS VenueTitle, " +
                                                                                  "Shows.price          AS ShowPrice, " +
                                                                                  "Shows.link_ticket    AS ShowLinkTicket, " +
                                                                                  "Shows.ref_date       AS RefDate, " +
                                                                                  "Shows.date_start     AS ShowDateStart, " +
                                                                                  "Shows.time_start     AS ShowTimeStart, " +
                                                                                  "Shows.date_end       AS ShowDateEnd, " +
                                                                                  "Shows.time_end       AS ShowTimeEnd, " +
                                                                                  "Venues.subtitle      AS VenueSubtitle, " +
                                                                                  "Venues.gps_latitude  AS Latitude, " +
                                                                                  "Venues.gps_longitude AS Longitude, " +
                                                                                  "Venues._id           AS VenueId, " +
                                                                                  "Venues.pin_image     AS PinImage, " +
                                                                                  "Venues.pin_color     AS PinColor, " +
                                                                                  "Venues.is_rateable   AS Rateable, " +
                                                                                  "Shows.tags           AS Tags " +
                                                                              "FROM " +
                                                                                  "Shows, Venues, Artists " +
                                                                              "WHERE " +
                                                                                  "Shows.object_type = %2$d AND Shows.object_id = %1$d " +
                                                                                  "AND Artists._id = Shows.object_id " +
                                                                                  "AND Shows.venue_id = Venues._id " +
                                                                                  "AND Venues.title IS NOT NULL AND Shows.date_start IS NOT NULL " +
                                                                              "ORDER BY " +
                                                                                  "Shows.sort_order, Shows.date_start, Shows.time_start";

    /**
     * Returns a list of all tag IDs used by visible artists when applying parameters to the given request
     *
     * @param 1 (string) FROM filter
     * @param 2 (string) WHERE filter
     *
     */
    public static final String      ARTISTS_TAGS_LIST                       = "SELECT DISTINCT " +
                                                                                  "ArtistsTags.tag_id " +
                                                                              "FROM " +
                                                                                  "ArtistsTags, (SELECT DISTINCT ArtistsTags.object_id AS _id FROM ArtistsTags %1$s) AS Artists " +
                                                                              "WHERE " +
                                                                                  "ArtistsTags.object_id = Artists._id %2$s";

    // - EVENTS

    /**
     * Returns all events from the app database, optionally filter out with tags given in parameters.
     */
    public static final String      EVENTS_LIST                             = "SELECT " +
                                                                                  "Events._id AS Id, " +
                                                                                  "Events.title AS Title, " +
                                                                                  "Events.subtitle AS Subtitle, " +
                                                                                  "0 AS ObjectType, " +
                                                                                  "Events.photo_suffix AS PhotoSuffix, " +
                                                                                  "Events.sort_order AS SortOrder, " +
                                                                                  "Events.tags AS Tags, " +
                                                                                  "CASE WHEN LOWER(Events.title) LIKE 'the %%' THEN " +
                                                                                  "REPLACE(LOWER(Events.title), 'the ', '') ELSE LOWER(Events.title) END AS TitleOrder " +
                                                                              "FROM " +
                                                                                  "Events ##TAG_FILTER## " +
                                                                              "ORDER BY " +
                                                                                  "##SORT_ORDER##";

    /**
     * Returns the general information of the event.
     *
     * @param 1 (long) Event ID
     */
    public static final String      EVENT_COMPLEX_GENERAL                   = "SELECT " +
                                                                                  "Events._id             AS Id, " +
                                                                                  "Events.title            AS Title, " +
                                                                                  "Events.subtitle        AS Subtitle, " +
                                                                                  "Events.photo_credit    AS PhotoCredit, " +
                                                                                  "Events.photo_credit2    AS PhotoCredit2, " +
                                                                                  "Events.photo_suffix   AS PhotoSuffix, " +
                                                                                  "Events.photo_suffix2  AS PhotoSuffix2, " +
                                                                                  "Events.description        AS Description, " +
                                                                                  "Events.link1            AS Link1, " +
                                                                                  "Events.link2            AS Link2, " +
                                                                                  "Events.link3            AS Link3, " +
                                                                                  "Events.link4            AS Link4, " +
                                                                                  "Events.link5            AS Link5, " +
                                                                                  "Events.link6            AS Link6, " +
                                                                                  "Events.generic1        AS Generic1, " +
                                                                                  "Events.generic2        AS Generic2, " +
                                                                                  "Events.generic3        AS Generic3, " +
                                                                                  "Events.generic4        AS Generic4, " +
                                                                                  "Events.generic5        AS Generic5, " +
                                                                                  "Events.generic6        AS Generic6, " +
                                                                                  "Events.tags         AS Tags " +
                                                                              "FROM Events WHERE Events._id = %1$d";

    /**
     * Returns all artists performing in the event
     *
     * @param 1 (long) Event ID
     */
    public static final String      EVENT_COMPLEX_PERFORMERS                = "SELECT DISTINCT " +
                                                                                  "Artists._id        AS Id, " +
                                                                                  "Artists.title       AS Title, " +
                                                                                  "Artists.subtitle   AS Subtitle, " +
                                                                                  "Artists.photo_suffix   AS PhotoSuffix, " +
                                                                                  "Artists.tags       AS Tags, " +
                                                                                  "2                   AS TagType, " +
                                                                                  "Performances.date_start AS DateStart, " +
                                                                                  "Performances.time_start AS TimeStart, " +
                                                                                  "Performances.date_end   AS DateEnd, " +
                                                                                  "Performances.time_end   AS TimeEnd, " +
                                                                                  "CASE WHEN LOWER(Artists.title) LIKE 'the %%' THEN REPLACE(LOWER(Artists.title), 'the ', '') ELSE LOWER(Artists.title) END AS TitleOrder " +
                                                                              "FROM " +
                                                                                  "Shows, Performances, Artists " +
                                                                              "WHERE " +
                                                                                  "Shows.object_id = %1$d " +
                                                                                  "AND Performances.show_id = Shows._id " +
                                                                                  "AND Artists._id = Performances.artist_id " +
                                                                              "ORDER BY " +
                                                                                  "Artists.sort_order IS NULL, Artists.sort_order, Performances.date_start, Performances.time_start IS NULL, Performances.time_start, TitleOrder COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC";

    /**
     * Returns all events schedules.
     *
     * @param 1 (long) Event ID
     * @param 2 (int) ObjectType IS_EVENT
     */
    public static final String      EVENT_COMPLEX_SCHEDULE                  = "SELECT DISTINCT " +
                                                                                  "Shows._id            AS ShowId, " +
                                                                                  "Shows.ref_date       AS RefDate, " +
                                                                                  "Shows.date_start     AS ShowDateStart, " +
                                                                                  "Shows.time_start     AS ShowTimeStart, " +
                                                                                  "Shows.date_end       AS ShowDateEnd, " +
                                                                                  "Shows.time_end       AS ShowTimeEnd, " +
                                                                                  "Venues.title          AS VenueTitle, " +
                                                                                  "Shows.link_ticket    AS ShowLinkTicket, " +
                                                                                  "Shows.price          AS ShowPrice, " +
                                                                                  "Venues._id           AS VenueId, " +
                                                                                  "Venues.subtitle      AS VenueSubtitle, " +
                                                                                  "Venues.gps_latitude  AS Latitude, " +
                                                                                  "Venues.gps_longitude AS Longitude, " +
                                                                                  "Venues.pin_image     AS PinImage, " +
                                                                                  "Venues.pin_color     AS PinColor, " +
                                                                                  "Venues.is_rateable   AS Rateable, " +
                                                                                  "Shows.tags           AS Tags " +
                                                                              "FROM " +
                                                                                  "Shows, Venues " +
                                                                              "WHERE " +
                                                                                  "Shows.object_id = %1$d " +
                                                                                  "AND Shows.object_type = %2$d " +
                                                                                  "AND Shows.venue_id = Venues._id " +
                                                                                  "AND Venues.title IS NOT NULL AND Shows.date_start IS NOT NULL " +
                                                                              "ORDER BY " +
                                                                                  "Shows.sort_order, Shows.date_start, Shows.time_start ASC";

    /**
     * Returns a list of all tag IDs used by visible events when applying parameters to the given request
     *
     * @param 1 (string) FROM filter
     * @param 2 (string) WHERE filter
     *
     */
    public static final String      EVENTS_TAGS_LIST                       = "SELECT DISTINCT " +
                                                                                  "EventsTags.tag_id " +
                                                                              "FROM " +
                                                                                  "EventsTags, (SELECT DISTINCT EventsTags.object_id AS _id FROM EventsTags %1$s) AS Events " +
                                                                              "WHERE " +
                                                                                  "EventsTags.object_id = Events._id %2$s";

	// - WHAT'S ON

    /**
     * Returns all shows coming after the given datetime.
     *
     * @param 1 (string) Datetime
     */
    public static final String      WHATSON_WHERE_NEXT                      = "ShowDateTimeStart >= '%1$s'";

    /**
     * Returns all shows for the given date time:
     *   - Starting between given Datetime and Datetime + offset
     *   - Ending between given Datetime and Datetime + offset
     *   - Starting and ending relatively to the given Datetime (ended before, started after) (during)
     *
     * @param 1 (string) Datetime string
     * @param 2 (float) offset in minutes, use to round-up at once future overlapping DB datetime and the selected datetime
     */
    public static final String      WHATSON_WHERE_DURING                    = "(ShowDateTimeStart >= '%1$s' AND ShowDateTimeStart <= DATETIME('%1$s', '+%2$1.2f minutes')) " +
                                                                              "OR (ShowDateTimeEnd >= '%1$s' AND ShowDateTimeEnd <= DATETIME('%1$s', '+%2$1.2f minutes')) " +
                                                                              "OR (ShowDateTimeStart <= '%1$s' AND ShowDateTimeEnd >= DATETIME('%1$s', '+%2$1.2f minutes'))";

    /**
     * Returns a LIMIT clause to reduce the displayed results to the next one
     */
    public static final String      WHATSON_LIMIT_NEXT                      = "LIMIT 1";
    
    /**
     * Returns all updated shows according to given datetime.
     *
     * @param 1 (string) WHERE clause
     * @param 2 (string) LIMIT clause, including 'LIMIT' statement if neccessairy
     */
    public static final String      WHATSON                                 = "SELECT " +
                                                                                  "ShowsExtended.object_type                        AS ObjectType, " +
                                                                                  "ShowsExtended.object_id                          AS ObjectId, " +
                                                                                  "ShowsExtended.object_title                              AS Title, " +
                                                                                  "ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
                                                                                  "Venues.gps_latitude                              AS Latitude, " +
                                                                                  "Venues.gps_longitude                             AS Longitude, " +
                                                                                  "Venues.title                                     AS VenueTitle, " +
                                                                                  "Venues._id                                       AS VenueId, " +
                                                                                  "DATETIME(ShowsExtended.date_start, ShowsExtended.time_start) AS ShowDateTimeStart, " +
                                                                                  "ShowsExtended.time_start                         AS ShowTimeStart, " +
                                                                                  "CASE " +
                                                                                  " WHEN ShowsExtended.time_end IS NULL THEN DATETIME(ShowsExtended.date_start, " +
                                                                                  "ShowsExtended.time_start, '+75 minutes') ELSE DATETIME(ShowsExtended.date_end, ShowsExtended.time_end)  END AS ShowDateTimeEnd, " +
                                                                                  "CASE " +
                                                                                  " WHEN ShowsExtended.time_end IS NULL THEN TIME(ShowsExtended.time_start, '+75 minutes') " +
                                                                                  " ELSE ShowsExtended.time_end  END AS ShowTimeEnd, " +
                                                                                  "CASE WHEN ShowsExtended.time_end IS NULL THEN 0 ELSE 1 END AS ShowHasTimeEnd, " +
                                                                                  "ShowsExtended.tags                               AS Tags, " +
                                                                                  "1                               AS TagType " +
                                                                              "FROM " +
                                                                                  "ShowsExtended, Venues " +
                                                                              "WHERE " +
                                                                                  "( %1$s ) " +
                                                                                  "AND ShowsExtended.venue_id = Venues._id " +
                                                                                  "AND ShowsExtended.date_start IS NOT NULL AND ShowsExtended.time_start IS NOT NULL ##TAG_FILTER## " +
                                                                              "ORDER BY " +
                                                                                  "ShowsExtended.date_start, ShowsExtended.time_start %2$s";

    // - AUGMENTED REALITY

    /**
     * Returns all shows for Augmented Reality.
     *
     * @param 1 (String) Current date
     * @param 2 (String) Current time
     */
    public static final String      AUGMENTED_REALITY                       = "SELECT " +
                                                                                  "Venues._id                                                      AS VenueId, " +
                                                                                  "Venues.title                                                    AS VenueTitle, " +
                                                                                  "Venues.gps_latitude                                             AS Latitude, " +
                                                                                  "Venues.gps_longitude                                            AS Longitude, " +
                                                                                  "0    AS VenueDistance, " +
                                                                                  "ShowsExtended.date_start                                        AS DateStart, " +
                                                                                  "ShowsExtended.time_start                                        AS TimeStart, " +
                                                                                  "ShowsExtended.date_end                                          AS DateEnd, " +
                                                                                  "ShowsExtended.time_end                                          AS TimeEnd, " +
                                                                                  "ShowsExtended.object_id                                         AS ObjectId, " +
                                                                                  "ShowsExtended.object_title                                      AS Title, " +
                                                                                  "ShowsExtended.object_type                                       AS ObjectType, " +
                                                                                  "ShowsExtended.object_photo_suffix AS PhotoSuffix " +
                                                                              "FROM Venues " +
                                                                              "LEFT OUTER JOIN ShowsExtended ON " +
                                                                                  "ShowsExtended.venue_id = Venues._id AND ( " +
                                                                                  "(ShowsExtended.date_end = '%1$s' AND (ShowsExtended.time_end >= '%2$s' OR ShowsExtended.time_end IS NULL)) " +
                                                                              "OR (ShowsExtended.ref_date = '%1$s' AND (ShowsExtended.date_end = date('%1$s', '+3 hour') OR ShowsExtended.date_end IS NULL)) " +
                                                                              ") " +
                                                                              "WHERE " +
                                                                                  "Venues.gps_latitude IS NOT NULL AND Venues.gps_longitude IS NOT NULL " +
                                                                              "ORDER BY " +
                                                                                  "VenueDistance, VenueId, DateStart, TimeStart";


    // - MAPS

    /**
     * Returns the given venues for the Maps page.
     *
     * @param 3 (string) Comma-separated list of venue IDs
     */
    public static final String      MAPS_LIST_VENUES                        = "SELECT " +
                                                                                  "Venues._id              AS Id, " +
                                                                                  "Venues.title            AS Title, " +
                                                                                  "Venues.subtitle         AS Subtitle, " +
                                                                                  "Venues.description      AS Description, " +
                                                                                  "Venues.sort_order       AS SortOrder, " +
                                                                                  "Venues.photo_suffix     AS PhotoSuffix, " +
                                                                                  "Venues.gps_latitude     AS Latitude, " +
                                                                                  "Venues.gps_longitude    AS Longitude, " +
                                                                                  "0            AS VenueDistance, " +
                                                                                  "Venues.tags AS Tags, " +
                                                                                  "1 AS Landmark, " +
                                                                                  "Venues.pin_image AS PinImage, " +
                                                                                  "Venues.pin_color AS PinColor, " +
                                                                                  "Venues.is_rateable AS Rateable, " +
                                                                                  "CASE WHEN Venues.photo_suffix IS NOT NULL OR Venues.description IS NOT NULL " +
                                                                                  "OR Venues.link1 IS NOT NULL OR Venues.link2 IS NOT NULL THEN 0 ELSE " +
                                                                                  "CASE WHEN Venues.can_associate_shows = 1 THEN 1 ELSE -1 END END AS DetailViewType " +
                                                                              "FROM " +
                                                                                  "Venues " +
                                                                              "WHERE " +
                                                                                  "Venues._id IN (%3$s) ##TAG_FILTER##";

    /**
     * Returns a list of all tag IDs used by the given venues
     *
     * @param 1 (string) FROM filter
     * @param 2 (string) Comma-separated list of venue IDs
     * @param 3 (string) WHERE filter
     *
     */
    public static final String      MAPS_TAGS_LIST                          = "SELECT DISTINCT " +
                                                                                  "VenuesTags.tag_id " +
                                                                              "FROM " +
                                                                                  "VenuesTags, " +
                                                                                  "(SELECT DISTINCT VenuesTags.object_id AS _id FROM VenuesTags LEFT JOIN Venues ON " +
                                                                                  " Venues._id = VenuesTags.object_id %1$s) AS Venues " +
                                                                              "WHERE " +
                                                                                  "VenuesTags.object_id IN (%2$s) " +
                                                                                  "AND VenuesTags.object_id = Venues._id %3$s";

	// - VENUES

    /**
     * Returns all the venues from the app database, optionally filter out with tags given in parameters.
     *
     * @param 3 (string) WHERE clause, including 'WHERE' statement if neccessairy
     */
    public static final String      VENUES_LIST                             = "SELECT " +
                                                                                  "Venues._id                 AS Id, " +
                                                                                  "Venues.title             AS Title, " +
                                                                                  "Venues.subtitle         AS Subtitle, " +
                                                                                  "Venues.photo_suffix AS PhotoSuffix, " +
                                                                                  "Venues.gps_latitude     AS Latitude, " +
                                                                                  "Venues.gps_longitude    AS Longitude, " +
                                                                                  "Venues.pin_image     AS PinImage, " +
                                                                                  "Venues.pin_color     AS PinColor, " +
                                                                                  "Venues.is_rateable AS Rateable, " +
                                                                                  "CASE WHEN LOWER(Venues.title) LIKE 'the %%' THEN " +
                                                                                  "REPLACE(LOWER(Venues.title), 'the ', '') ELSE LOWER(Venues.title) END AS TitleOrder, " +
                                                                                  "(SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects, " +
                                                                                  "0    AS VenueDistance, " +
                                                                                  "Venues.tags AS Tags, " +
                                                                                  "CASE WHEN Venues.link1 IS NOT NULL OR Venues.link2 IS NOT NULL OR " +
                                                                                  "Venues.description IS NOT NULL OR Venues.photo_suffix IS NOT NULL THEN 0 ELSE 1 END AS DetailViewType " +
                                                                              "FROM Venues %3$s ##TAG_FILTER## " +
                                                                              "ORDER BY ##SORT_ORDER##";

    /**
     * Returns a list of all tag IDs used by visible venues when applying parameters to the given request
     *
     * @param 1 (string) FROM filter
     * @param 2 (string) WHERE filter
     *
     */
    public static final String      VENUES_TAGS_LIST                        = "SELECT DISTINCT " +
                                                                                  "VenuesTags.tag_id " +
                                                                              "FROM " +
                                                                                  "VenuesTags,( SELECT DISTINCT VenuesTags.object_id AS _id FROM VenuesTags LEFT JOIN Venues ON " +
                                                                                  " Venues._id = VenuesTags.object_id %1$s ) AS Venues " +
                                                                              "WHERE " +
                                                                                  "VenuesTags.object_id = Venues._id %2$s";


    // - VENUES - EXTRA INFO

    /**
     * Returns the WHERE clause to omit the venues without coordinates from the venues table
     */
    public static final String      VENUES_LIST_WHERE_COORDINATES_NOT_NULL  = "WHERE Venues.gps_latitude IS NOT NULL AND Venues.gps_longitude IS NOT NULL";

    // - VENUES - SORTING
    public static final String      VENUES_LIST_SORT_ORDER_DISTANCE         = "VenueDistance";

    /**
     * Returns the general information of the venue.
     *
     * @param 1 (long) Venue ID
     */
    public static final String      VENUE_COMPLEX_GENERAL                   = "SELECT " +
                                                                                  "Venues._id             AS Id, " +
                                                                                  "Venues.title            AS Title, " +
                                                                                  "Venues.subtitle        AS Subtitle, " +
                                                                                  "Venues.photo_credit    AS PhotoCredit, " +
                                                                                  "Venues.photo_credit2    AS PhotoCredit2, " +
                                                                                  "Venues.photo_suffix   AS PhotoSuffix, " +
                                                                                  "Venues.photo_suffix2  AS PhotoSuffix2, " +
                                                                                  "Venues.gps_latitude    AS Latitude, " +
                                                                                  "Venues.gps_longitude   AS Longitude, " +
                                                                                  "Venues.title            AS VenueTitle, " +
                                                                                  "Venues.subtitle        AS VenueSubtitle, " +
                                                                                  "Venues.description        AS Description, " +
                                                                                  "Venues.link1            AS Link1, " +
                                                                                  "Venues.link2            AS Link2, " +
                                                                                  "Venues.link3            AS Link3, " +
                                                                                  "Venues.link4            AS Link4, " +
                                                                                  "Venues.link5            AS Link5, " +
                                                                                  "Venues.link6            AS Link6, " +
                                                                                  "Venues.generic1       AS Generic1, " +
                                                                                  "Venues.generic2       AS Generic2, " +
                                                                                  "Venues.generic3       AS Generic3, " +
                                                                                  "Venues.generic4       AS Generic4, " +
                                                                                  "Venues.generic5       AS Generic5, " +
                                                                                  "Venues.generic6       AS Generic6, " +
                                                                                  "Venues.tags         AS Tags, " +
                                                                                  "Venues.pin_image     AS PinImage, " +
                                                                                  "Venues.pin_color     AS PinColor, " +
                                                                                  "Venues.is_rateable   AS Rateable, " +
                                                                                  "4                   AS TagType " +
                                                                              "FROM Venues WHERE Venues._id = %1$d";

    /**
     * Returns whether the venue has detail information (0) or not (1).
     *
     * @param 1 Venue ID
     */
    public static final String      VENUE_DETAIL                            = "SELECT " +
                                                                                  "CASE WHEN Venues.link1 IS NOT NULL OR Venues.link2 IS NOT NULL OR Venues.link3 IS NOT NULL " +
                                                                                  "OR Venues.link4 IS NOT NULL OR Venues.link5 IS NOT NULL OR Venues.link6 IS NOT NULL " +
                                                                                  "OR Venues.description IS NOT NULL OR Venues.photo_suffix IS NOT NULL THEN 0 ELSE 1 END AS DetailViewType " +
                                                                              "FROM Venues WHERE Venues._id = %s";

    /**
     * Returns the schedule for the venue. Cares about extended information
     */
    public static final String VENUE_SCHEDULE = "SELECT " +
            "ShowsExtended.object_type                       AS ObjectType, " +
            "ShowsExtended.object_id                         AS ObjectId, " +
            "ShowsExtended.object_title                             AS Title, " +
            "ShowsExtended.object_subtitle                          AS Subtitle, " +
            "ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
            "Venues.title                            AS VenueTitle, " +
            "Venues.subtitle                         AS VenueSubtitle, " +
            "Venues.gps_latitude                     AS Latitude, " +
            "Venues.gps_longitude                    AS Longitude, " +
            "Venues.pin_image                        AS PinImage, " +
            "Venues.pin_color                        AS PinColor, " +
            "Venues.is_rateable                      AS Rateable, " +
            "ShowsExtended._id                               AS Id, " +
            "ShowsExtended.ref_date                          AS ShowDateStart, " +
            "ShowsExtended.time_start                        AS ShowTimeStart, " +
            "ShowsExtended.date_end                          AS ShowDateEnd, " +
            "ShowsExtended.time_end                          AS ShowTimeEnd, " +
            "ShowsExtended.tags                              AS Tags, " +
            "1                                               AS TagType, " +
            "(SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects, " +
            "CASE WHEN LOWER(ShowsExtended.object_title) LIKE 'the %%' THEN " +
            "REPLACE(LOWER(ShowsExtended.object_title), 'the ', '') ELSE LOWER(ShowsExtended.object_title) END AS TitleOrder " +
            "FROM Venues, ShowsExtended " +
            "WHERE Venues._id = %1$d " +
            "AND ShowsExtended.venue_id = Venues._id " +
            "##TAG_FILTER## " +
            "ORDER BY ShowsExtended.ref_date, ShowsExtended.date_start, ShowsExtended.time_start, ShowsExtended.time_end, " +
            "TitleOrder COLLATE LOCALIZED ASC";

	// - SEARCH

    /**
     * Search the `Artists` and `Events` tables for the given search key.
     *
     * @param key The key to look event for.
     */
    public static final String SEARCH_SHOWS                                 = "SELECT Id, Title, Subtitle, Description, PhotoSuffix, ObjectType FROM " +
                                                                              "( " +
                                                                                  "SELECT Artists._id      AS Id, Artists.title     AS Title, Artists.subtitle AS Subtitle, Artists.description AS Description, Artists.photo_suffix AS PhotoSuffix, 2 AS ObjectType FROM Artists WHERE Artists.title LIKE '%%%1$s%%' OR Artists.subtitle LIKE '%%%1$s%%' OR Artists.description LIKE '%%%1$s%%' " +
                                                                                  "UNION ALL " +
                                                                                  "SELECT Events._id      AS Id, Events.title     AS Title, Events.subtitle AS Subtitle, Events.description AS Description, Events.photo_suffix AS PhotoSuffix, 0 AS ObjectType FROM Events WHERE Events.title LIKE '%%%1$s%%' OR Events.subtitle LIKE '%%%1$s%%' OR Events.description LIKE '%%%1$s%%' " +
                                                                              ") ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC";

    /**
     * Search the `Artists` table for the given search key.
     *
     * @param key The key to look event for.
     */
    public static final String SEARCH_ARTISTS                               = "SELECT Artists._id      AS Id, Artists.title     AS Title, Artists.subtitle AS Subtitle, Artists.description AS Description, Artists.photo_suffix AS PhotoSuffix, 2 AS ObjectType " +
                                                                              "FROM Artists WHERE Artists.title LIKE '%%%1$s%%' OR Artists.subtitle LIKE '%%%1$s%%' OR Artists.description LIKE '%%%1$s%%' ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC";

    /**
     * Search the `Events` table for the given search key.
     *
     * @param key The key to look event for.
     */
    public static final String SEARCH_EVENTS                                = "SELECT Events._id      AS Id, Events.title     AS Title, Events.subtitle AS Subtitle, Events.description AS Description, Events.photo_suffix AS PhotoSuffix, 0 AS ObjectType " +
                                                                              "FROM Events WHERE Events.title LIKE '%%%1$s%%' OR Events.subtitle LIKE '%%%1$s%%' OR Events.description LIKE '%%%1$s%%' ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC";

    /**
     * Search the `Venues` table for the given search key.
     *
     * @param key The key to look event for.
     */
    public static final String SEARCH_VENUES                                = "SELECT Venues._id      AS Id, Venues.title     AS Title, Venues.subtitle AS Subtitle, Venues.description AS Description, Venues.photo_suffix AS PhotoSuffix, 4 AS ObjectType " +
                                                                              "FROM Venues WHERE Venues.title LIKE '%%%1$s%%' OR Venues.subtitle LIKE '%%%1$s%%' OR Venues.description LIKE '%%%1$s%%' ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC";

	// - TIMELINE

    /**
     * Returns all shows having a start date and time, sorted by venue.
     */
    public static final String TIMELINE                                     = "SELECT " +
                                                                                  "ShowsExtended._id           AS Id, " +
                                                                                  "ShowsExtended.object_id     AS ObjectId, " +
                                                                                  "ShowsExtended.object_type   AS ObjectType, " +
                                                                                  "ShowsExtended.object_title         AS Title, " +
                                                                                  "ShowsExtended.ref_date      AS RefDate, " +
                                                                                  "Venues._id                  AS VenueId, " +
                                                                                  "Venues.title                AS VenueTitle, " +
                                                                                  "ShowsExtended.date_start    AS ShowDateStart, " +
                                                                                  "ShowsExtended.time_start    AS ShowTimeStart, " +
                                                                                  "CASE " +
                                                                                  "WHEN ShowsExtended.time_end IS NULL THEN DATE(DATETIME(ShowsExtended.date_start, " +
                                                                                  "ShowsExtended.time_start, '+75 minutes')) " +
                                                                                  "ELSE ShowsExtended.date_end " +
                                                                                  "END AS ShowDateEnd, " +
                                                                                  "CASE " +
                                                                                  "WHEN ShowsExtended.time_end IS NULL THEN time(ShowsExtended.time_start, '+75 minutes') " +
                                                                                  "ELSE ShowsExtended.time_end " +
                                                                                  "END AS ShowTimeEnd, " +
                                                                                  "DATETIME(ShowsExtended.date_start, ShowsExtended.time_start) AS ShowDateTimeStart, " +
                                                                                  "CASE " +
                                                                                  "WHEN ShowsExtended.time_end IS NULL THEN DATETIME(ShowsExtended.date_start, " +
                                                                                  "ShowsExtended.time_start, '+75 minutes') " +
                                                                                  "ELSE DATETIME(ShowsExtended.date_end, ShowsExtended.time_end) " +
                                                                                  "END AS ShowDateTimeEnd, " +
                                                                                  "CASE " +
                                                                                  "WHEN ShowsExtended.time_end IS NULL THEN 0 " +
                                                                                  "ELSE 1 " +
                                                                                  "END AS ShowHasTimeEnd, " +
                                                                                  "ShowsExtended.tags          AS Tags, " +
                                                                                  "1                           AS TagType, " +
                                                                                  "ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
                                                                                  "CASE WHEN LOWER(ShowsExtended.object_title) LIKE 'the %%' THEN " +
                                                                                  "REPLACE(LOWER(ShowsExtended.object_title), 'the ', '') ELSE LOWER(ShowsExtended.object_title) END AS TitleOrder, " +
                                                                                  "CASE WHEN LOWER(Venues.title) LIKE 'the %%' THEN " +
                                                                                  "REPLACE(LOWER(Venues.title), 'the ', '') ELSE LOWER(Venues.title) END AS VenueTitleOrder " +
                                                                              "FROM " +
                                                                                  "ShowsExtended, Venues " +
                                                                              "WHERE " +
                                                                                  "ShowsExtended.venue_id = Venues._id " +
                                                                                  "AND ShowsExtended.date_start IS NOT NULL AND ShowsExtended.time_start IS NOT NULL ##TAG_FILTER## " +
                                                                              "ORDER BY " +
                                                                                  "Venues.sort_order IS NULL ASC, Venues.sort_order ASC, VenueTitleOrder COLLATE LOCALIZED ASC, " +
                                                                                  "ShowsExtended.date_start, ShowsExtended.time_start, TitleOrder COLLATE LOCALIZED ASC";

	// - TAGS

    /**
     * Returns all available global tags.
     */
	public static final String		TAG_REQUEST								= "SELECT _id, external_id, object_type, title, color, is_visible_list, is_visible_page FROM Tags";

    /**
     * Returns all available venue tags
     */
    public static final String      VENUE_TAG_REQUEST                       = "SELECT _id, external_id, title, color, can_associate_shows, image_suffix, is_visible_list, is_visible_page, is_visible_map FROM VenueTags";


	// - SHOWS

    /**
     * Returns a list of all tag IDs used in filtered shows (or shows, if no filter applied; optionally attributed to object)
     * Must filter with WHERE clauses
     *
     * @param 1 (string) FROM filter
     * @param 2 (string) WHERE filter
     *
     */
	public static final String		SHOWS_TAGS_LIST							= "SELECT DISTINCT ShowsTags.tag_id FROM ShowsTags, (SELECT DISTINCT ShowsTags.object_id AS _id FROM ShowsTags %1$s) AS Shows WHERE ShowsTags.object_id = Shows._id %2$s";

	/**
	 * Returns all shows from the app database, optionally filter out with tags given in parameters.
	 *
     * @param 1 (string) Additional WHERE filters
	 */
	public static final String		SHOWS_LIST							    = "SELECT " +
                                                                                  "ShowsExtended._id               AS Id, " +
                                                                                  "ShowsExtended.object_type       AS ObjectType, " +
                                                                                  "ShowsExtended.object_id         AS ObjectId, " +
                                                                                  "ShowsExtended.object_title             AS Title, " +
                                                                                  "ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
                                                                                  "Venues._id                      AS VenueId, " +
                                                                                  "Venues.title                    AS VenueTitle, " +
                                                                                  "ShowsExtended.date_start        AS ShowDateStart, " +
                                                                                  "ShowsExtended.time_start        AS ShowTimeStart, " +
                                                                                  "ShowsExtended.date_end          AS ShowDateEnd, " +
                                                                                  "ShowsExtended.time_end          AS ShowTimeEnd, " +
                                                                                  "ShowsExtended.ref_date          AS RefDate, " +
                                                                                  "ShowsExtended.tags              AS Tags, " +
                                                                                  "CASE WHEN LOWER(ShowsExtended.object_title) LIKE 'the %%' THEN " +
                                                                                  "REPLACE(LOWER(ShowsExtended.object_title), 'the ', '') ELSE LOWER(ShowsExtended.object_title) END AS TitleOrder, " +
                                                                                  "CASE WHEN LOWER(Venues.title) LIKE 'the %%' THEN " +
                                                                                  "REPLACE(LOWER(Venues.title), 'the ', '') ELSE LOWER(Venues.title) END AS VenueTitleOrder " +
                                                                              "FROM " +
                                                                                  "Venues, ShowsExtended " +
                                                                              "WHERE " +
                                                                                  "ShowsExtended.venue_id = Venues._id %1$s ##TAG_FILTER## ORDER BY ##SORT_ORDER## TitleOrder COLLATE LOCALIZED ASC";

    /**
     * Returns, for each day between the given dates, the earliest start and the latest end of its shows.
     *
     * @param 1 (String) Start date
     * @param 2 (String) End date
     */
    public static final String      DATE_MANAGER =
            "SELECT Shows.ref_date AS RefDate, MIN(datetime(Shows.date_start, Shows.time_start)) AS MinDatetime, MAX(datetime(Shows.date_end, Shows.time_end)) AS MaxDatetime " +
            "FROM Shows WHERE Shows.ref_date >= DATE('%1$s') AND Shows.ref_date <= DATE('%2$s') ##TAG_FILTER## " +
            "GROUP BY Shows.ref_date " +
            "ORDER BY Shows.ref_date ASC";

    /**
     * Filters the shows on the given venue
     *
     * @param 1 (long) = venue ID
     */
    public static final String      SHOWS_VENUE_FILTER                     = "AND Venues._id = %1$d";

    /**
     * Filters the shows on the given date
     *
     * @param 1 (string) = date in ISO 8601 format (YYYY-MM-DD)
     */
    public static final String      SHOWS_DATE_FILTER                      = "AND ShowsExtended.ref_date = date('%1$s')";

    /**
     * Returns all shows as clear text, for VIPDeezer tags search routine
     *
     * @param 1 (string) tag text to be searched
     */
    public static final String      SHOWS_VIPDEEZER                         = "SELECT " +
                                                                                  "ShowsExtended._id               AS Id, " +
                                                                                  "ShowsExtended.object_type       AS ObjectType, " +
                                                                                  "ShowsExtended.object_id         AS ObjectId, " +
                                                                                  "ShowsExtended.object_title             AS Title, " +
                                                                                  "ShowsExtended.date_start        AS DateStart, " +
                                                                                  "ShowsExtended.time_start        AS TimeStart, " +
                                                                                  "ShowsExtended.ref_date          AS RefDate " +
                                                                              "FROM " +
                                                                                  "ShowsExtended " +
                                                                              "WHERE " +
                                                                                  "ShowsExtended.tags LIKE '%%%1$s%%' " +
                                                                              "ORDER BY " +
                                                                                  "ShowsExtended.date_start ASC, " +
                                                                                  "ShowsExtended.time_start ASC, " +
                                                                                  "ShowsExtended.object_title COLLATE LOCALIZED ASC";

    // - SHOWS - SORTING
    public static final String      SHOWS_LIST_SORT_ORDER_BY_HOUR           = "ShowsExtended.sort_order, ShowsExtended.date_start, ShowsExtended.time_start,";
    /**
     * Groups shows by venue for SHOWS_LIST. Venues with a sort_order come first, ordered by it,
     * then venues are ordered by name (VenueTitleOrder), and within a venue by the show's own
     * sort_order, start date and start time. VenueTitleOrder is defined by SHOWS_LIST and TIMELINE
     * only, so this fragment fails in other queries. The trailing comma is needed: SHOWS_LIST
     * writes "##SORT_ORDER## TitleOrder COLLATE LOCALIZED ASC", so the show title is appended as
     * the final key. Without the comma the SQL would not parse. The hour fragment above ends with
     * a comma for the same reason.
     */
    public static final String      SHOWS_LIST_SORT_ORDER_BY_VENUE          = "Venues.sort_order IS NULL, Venues.sort_order, VenueTitleOrder COLLATE LOCALIZED ASC, " +
                                                                              "ShowsExtended.sort_order, ShowsExtended.date_start, ShowsExtended.time_start,";

    // - FAN JOURNEY

    /**
     * Returns the show currently playing on the given venue.
     *
     * @param 1 (string) Venue ID
     * @param 2 (string) Datetime the show must have started before
     * @param 3 (string) Datetime the show must end after
     */
    public static final String      FAN_JOURNEY_CURRENT_SHOW                = "SELECT " +
                                                                                  "_id          AS ShowId, " +
                                                                                  "object_title AS Title, " +
                                                                                  "date_start   AS ShowDateStart, " +
                                                                                  "time_start   AS ShowTimeStart, " +
                                                                                  "date_end     AS ShowDateEnd, " +
                                                                                  "time_end     AS ShowTimeEnd " +
                                                                              "FROM " +
                                                                                  "ShowsExtended " +
                                                                              "WHERE " +
                                                                                  "venue_id = %1$s " +
                                                                                  "AND time_start IS NOT NULL AND date_end IS NOT NULL " +
                                                                                  "AND DATETIME(date_start, time_start) <= '%2$s' " +
                                                                                  "AND ( (time_end IS NOT NULL AND DATETIME(date_end, time_end) >= '%3$s') " +
                                                                                  "OR (time_end IS NULL AND DATETIME(date_end, TIME(time_start, '+75 minutes')) >= '%3$s') )";

    /**
     * Returns the links of the given shows.
     *
     * @param 1 (string) Comma-separated list of show IDs
     */
    public static final String      FAN_JOURNEY_LINKS                       = "SELECT " +
                                                                                  "ShowsExtended._id AS Id, " +
                                                                                  "Artists.fanjourney_streaming_link AS LinkFanJourney, " +
                                                                                  "ShowsExtended.object_link1 AS Link1, " +
                                                                                  "ShowsExtended.object_link2 AS Link2, " +
                                                                                  "ShowsExtended.object_link3 AS Link3, " +
                                                                                  "ShowsExtended.object_link4 AS Link4, " +
                                                                                  "ShowsExtended.object_link5 AS Link5, " +
                                                                                  "ShowsExtended.object_link6 AS Link6 " +
                                                                              "FROM " +
                                                                                  "ShowsExtended LEFT OUTER JOIN Artists ON " +
                                                                                  " ShowsExtended.object_id = Artists._id " +
                                                                              "WHERE " +
                                                                                  "ShowsExtended._id IN (%1$s)";

    /**
     * Returns the dates and venue of all shows.
     */
    public static final String      FAN_JOURNEY_SHOWS                       = "SELECT " +
                                                                                  "ShowsExtended._id AS Id, " +
                                                                                  "date_start AS DateStart, " +
                                                                                  "time_start AS TimeStart, " +
                                                                                  "date_end AS DateEnd, " +
                                                                                  "time_end AS TimeEnd, " +
                                                                                  "venue_id AS VenueId " +
                                                                              "FROM " +
                                                                                  "ShowsExtended " +
                                                                              "ORDER BY " +
                                                                                  "DateStart, TimeStart DESC";

    /**
     * Returns all shows, most recent first.
     */
    public static final String      FAN_JOURNEY_SHOWS_LIST                  = "SELECT " +
                                                                                  "ShowsExtended._id               AS Id, " +
                                                                                  "ShowsExtended.object_type       AS ObjectType, " +
                                                                                  "ShowsExtended.object_id         AS ObjectId, " +
                                                                                  "ShowsExtended.object_title             AS Title, " +
                                                                                  "ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
                                                                                  "ShowsExtended.object_link1        AS Link1, " +
                                                                                  "ShowsExtended.object_link2        AS Link2, " +
                                                                                  "ShowsExtended.object_link3        AS Link3, " +
                                                                                  "ShowsExtended.object_link4        AS Link4, " +
                                                                                  "ShowsExtended.object_link5        AS Link5, " +
                                                                                  "ShowsExtended.object_link6        AS Link6, " +
                                                                                  "Venues._id                      AS VenueId, " +
                                                                                  "Venues.title                    AS VenueTitle, " +
                                                                                  "ShowsExtended.date_start        AS ShowDateStart, " +
                                                                                  "ShowsExtended.time_start        AS ShowTimeStart, " +
                                                                                  "ShowsExtended.date_end          AS ShowDateEnd, " +
                                                                                  "ShowsExtended.time_end          AS ShowTimeEnd, " +
                                                                                  "ShowsExtended.ref_date          AS RefDate, " +
                                                                                  "ShowsExtended.tags              AS Tags, " +
                                                                                  "CASE WHEN LOWER(ShowsExtended.object_title) LIKE 'the %%' THEN " +
                                                                                  "REPLACE(LOWER(ShowsExtended.object_title), 'the ', '') ELSE LOWER(ShowsExtended.object_title) END AS TitleOrder " +
                                                                              "FROM " +
                                                                                  "Venues, ShowsExtended " +
                                                                              "WHERE " +
                                                                                  "ShowsExtended.venue_id = Venues._id " +
                                                                              "ORDER BY " +
                                                                                  "ShowsExtended.date_start DESC, ShowsExtended.time_start DESC, TitleOrder COLLATE LOCALIZED ASC";

    // - OBJECTS

    /**
     * Sort orders for objects lists.
	 */
	public static final String		OBJECTS_LIST_SORT_ORDER_ALPHABETICAL	= "TitleOrder COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC";
	/**
	 * Ranks rows by SortOrder, putting NULLs last as the "IS NULL ASC" term does in the discover
	 * fragments. Unlike those fragments, it has no title or random tie-break. Rows with equal
	 * SortOrder, and all rows without one, come back in whatever order SQLite produces. For
	 * example, three artists with no sort order may appear in any order. It has no trailing comma,
	 * so it must end the ORDER BY. The alphabetical fragment above it also sorts by Subtitle, so
	 * it needs a query that selects Subtitle, as the list queries do.
	 */
	public static final String		OBJECTS_LIST_SORT_ORDER_HEADLINERS	    = "SortOrder IS NULL ASC, SortOrder ASC";

    // - MUSIC RECOMMENDER

    public static final String      MUSIC_RECOMMENDER_SUFFIX                = "SELECT Artists.photo_suffix AS PhotoSuffix " +
                                                                              "FROM Artists WHERE Artists._id = %1$s";

    /**
     * Looks up titles and ids of artists whose id appears in %1$s. That argument is pasted as raw
     * text inside IN (...), so it must be a comma-separated list of numeric ids, such as "3,8,12".
     * Ids with no matching artist produce no row, and an id repeated in the list still yields one
     * row, because IN tests set membership. Results follow Artists.sort_order ascending, where
     * SQLite puts NULL sort orders before any set value.
     */
    public static final String      MUSIC_RECOMMENDER_FAVORITE_ARTISTS_NAMES = "SELECT Artists.title AS Title, Artists._id AS Id " +
                                                                                "FROM Artists WHERE Artists._id IN (%1$s) ORDER BY Artists.sort_order";

    /**
     * Finds favorite artists through show ids instead of artist ids. %1$d is the ObjectType value
     * that marks artist shows and is compared with Shows.object_type. %2$s is a raw
     * comma-separated list of show ids placed inside IN (...). Each matching show is joined to the
     * artist it points at. DISTINCT merges artists reached through several shows: shows 10 and 11
     * both for artist 7 give one row for artist 7. Argument order is type first, then list, unlike
     * the query above, which takes the list as %1$s.
     */
    public static final String      MUSIC_RECOMMENDER_FAVORITE_ARTISTS_NAMES_RETROCOMPATIBLE =
                                                                              "SELECT DISTINCT Artists.title AS Title, Artists._id AS Id " +
                                                                              "FROM Shows, Artists WHERE Shows.object_type = %1$d AND Shows._id IN (%2$s) " +
                                                                              "AND Artists._id = Shows.object_id ORDER BY Artists.sort_order";

    // - REMINDERS

    /**
     * Returns the list of information about a personal agenda favorite
     *
     * @param 1 (long) Show ID
     */
    public static final String      REMINDER_REQUEST                        = "SELECT " +
                                                                                  "ShowsExtended.object_type          AS ObjectType, " +
                                                                                  "ShowsExtended.object_id            AS Id, " +
                                                                                  "ShowsExtended.object_title                AS Title, " +
                                                                                  "ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
                                                                                  "ShowsExtended.date_start           AS DateStart, " +
                                                                                  "ShowsExtended.time_start           AS TimeStart " +
                                                                              "FROM " +
                                                                                  "ShowsExtended " +
                                                                              "WHERE " +
                                                                                  "ShowsExtended._id = %1$d";

    /**
     * Returns the list of updated information (title, start date/time) about the events and artists in personal agenda.
     *
     * @param 1 (int) ObjectType of the events
     * @param 2 (int) ObjectType of the artists
     * @param 3 (string) Comma-separated list of event IDs
     * @param 4 (string) Comma-separated list of artist IDs
     */
    public static final String      FAVORITE_REMINDER_REFRESH               = "SELECT " +
                                                                                  "ShowsExtended.object_type AS FavType, " +
                                                                                  "ShowsExtended._id AS FavId, " +
                                                                                  "ShowsExtended.object_id AS Id, " +
                                                                                  "ShowsExtended.object_title AS Title, " +
                                                                                  "ShowsExtended.date_start AS DateStart, " +
                                                                                  "ShowsExtended.time_start AS TimeStart " +
                                                                              "FROM ShowsExtended " +
                                                                              "WHERE (ShowsExtended.object_type = %1$d AND ShowsExtended.object_id IN (%3$s)) " +
                                                                              "OR (ShowsExtended.object_type = %2$d AND ShowsExtended.object_id IN (%4$s))";

    /**
     * Same as `FAVORITE_REMINDER_REFRESH` but pre-generate to retro-compatible mode
     *
     * @param 1 (int) ObjectType = ARTIST
     * @param 2 (string) Comma-separated list performances IDs in favorites
     * @param 3 (string) Comma-separated list shows IDs in favorites
     */
    public static final String      FAVORITE_REMINDER_RETROCOMPATIBLE_REFRESH =
                                                                              "SELECT FavType, FavId, Id, Title, DateStart, TimeStart FROM ( " +
                                                                              "SELECT " +
                                                                                  "%1$d AS FavType, " +
                                                                                  "Performances._id AS FavId, " +
                                                                                  "Artists._id AS Id, " +
                                                                                  "Artists.title AS Title, " +
                                                                                  "Performances.date_start AS DateStart, " +
                                                                                  "Performances.time_start AS TimeStart " +
                                                                              "FROM Performances, Artists " +
                                                                              "WHERE Performances._id IN (%2$s) " +
                                                                              "AND Artists._id = Performances.artist_id " +
                                                                              "UNION ALL " +
                                                                              "SELECT " +
                                                                                  "ShowsExtended.object_type AS FavType, " +
                                                                                  "ShowsExtended._id AS FavId, " +
                                                                                  "ShowsExtended.object_id AS Id, " +
                                                                                  "ShowsExtended.object_title AS Title, " +
                                                                                  "ShowsExtended.date_start AS DateStart, " +
                                                                                  "ShowsExtended.time_start AS TimeStart " +
                                                                              "FROM ShowsExtended " +
                                                                              "WHERE ShowsExtended._id IN (%3$s)" +
                                                                              " )";

    /**
     * Returns the favorite events and artists: their shows first, then the ones without any show.
     *
     * @param 1 (int) ObjectType of the events
     * @param 2 (int) ObjectType of the artists
     * @param 3 (string) Comma-separated list of event IDs
     * @param 4 (string) Comma-separated list of artist IDs
     */
    public static final String      RIGHT_MENU                                 = "SELECT " +
                                                                                  " IsSchedule, " +
                                                                                  "ObjectType, " +
                                                                                  "ObjectId, " +
                                                                                  "ShowDateStart, " +
                                                                                  "DateStart, " +
                                                                                  "TimeStart, " +
                                                                                  "DateEnd, " +
                                                                                  "TimeEnd, " +
                                                                                  "Title, " +
                                                                                  "Subtitle, " +
                                                                                  "PhotoSuffix, " +
                                                                                  "Tags, " +
                                                                                  "TagType, " +
                                                                                  "CASE WHEN LOWER(Title) LIKE 'the %%' THEN " +
                                                                                  "REPLACE(LOWER(Title), 'the ', '') ELSE LOWER(Title) END AS TitleOrder " +
                                                                              "FROM " +
                                                                              "( " +
                                                                                  "SELECT " +
                                                                                      "1 AS IsSchedule, " +
                                                                                      "ShowsExtended.object_type AS ObjectType, " +
                                                                                      "ShowsExtended.object_id AS ObjectId, " +
                                                                                      "ShowsExtended.ref_date AS ShowDateStart, " +
                                                                                      "ShowsExtended.date_start AS DateStart, " +
                                                                                      "ShowsExtended.time_start AS TimeStart, " +
                                                                                      "CASE " +
                                                                                      "WHEN ShowsExtended.time_end IS NULL THEN DATE(DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes')) " +
                                                                                      "ELSE ShowsExtended.date_end " +
                                                                                      "END AS DateEnd, " +
                                                                                      "CASE " +
                                                                                      "WHEN ShowsExtended.time_end IS NULL THEN TIME(ShowsExtended.time_start, '+75 minutes') " +
                                                                                      "ELSE ShowsExtended.time_end " +
                                                                                      "END AS TimeEnd, " +
                                                                                      "ShowsExtended.object_title AS Title, " +
                                                                                      "Venues.title AS Subtitle, " +
                                                                                      "ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
                                                                                      "ShowsExtended.tags AS Tags, " +
                                                                                      "1 AS TagType " +
                                                                                  "FROM " +
                                                                                      "ShowsExtended, " +
                                                                                      "Venues " +
                                                                                  "WHERE " +
                                                                                      "((ShowsExtended.object_type = %1$d AND ShowsExtended.object_id IN (%3$s)) " +
                                                                                      "OR (ShowsExtended.object_type = %2$d AND ShowsExtended.object_id IN (%4$s))) AND " +
                                                                                      "ShowsExtended.venue_id = Venues._id " +
                                                                                  "UNION ALL " +
                                                                                  "SELECT " +
                                                                                      "0 AS IsSchedule, " +
                                                                                      "%2$d AS ObjectType, " +
                                                                                      "Artists._id AS ObjectId, " +
                                                                                      "NULL AS ShowDateStart, " +
                                                                                      "NULL AS DateStart, " +
                                                                                      "NULL AS TimeStart, " +
                                                                                      "NULL AS DateEnd, " +
                                                                                      "NULL AS TimeEnd, " +
                                                                                      "Artists.title AS Title, " +
                                                                                      "Artists.subtitle AS Subtitle, " +
                                                                                      "Artists.photo_suffix AS PhotoSuffix, " +
                                                                                      "Artists.tags AS Tags, " +
                                                                                      "2 AS TagType " +
                                                                                  "FROM Artists LEFT OUTER JOIN Shows AS ArtistShow ON ArtistShow.object_type = %2$d AND ArtistShow.object_id = Artists._id " +
                                                                                  "WHERE Artists._id IN (%4$s) AND ArtistShow._id IS NULL " +
                                                                              "UNION ALL " +
                                                                                  "SELECT " +
                                                                                      "0 AS IsSchedule, " +
                                                                                      "%1$d AS ObjectType, " +
                                                                                      "Events._id AS ObjectId, " +
                                                                                      "NULL AS ShowDateStart, " +
                                                                                      "NULL AS DateStart, " +
                                                                                      "NULL AS TimeStart, " +
                                                                                      "NULL AS DateEnd, " +
                                                                                      "NULL AS TimeEnd, " +
                                                                                      "Events.title AS Title, " +
                                                                                      "Events.subtitle AS Subtitle, " +
                                                                                      "Events.photo_suffix AS PhotoSuffix, " +
                                                                                      "Events.tags AS Tags, " +
                                                                                      "0 AS TagType " +
                                                                                  "FROM Events LEFT OUTER JOIN Shows AS EventShow ON EventShow.object_type = %1$d AND EventShow.object_id = Events._id " +
                                                                                  "WHERE Events._id IN (%3$s) AND EventShow._id IS NULL " +
                                                                              ") " +
                                                                              " ORDER BY IsSchedule DESC, ShowDateStart ASC, CASE WHEN DateStart IS NULL THEN ShowDateStart ELSE DateStart END ASC, " +
                                                                              "TimeStart ASC, TitleOrder COLLATE LOCALIZED ASC, Subtitle ASC";

    /**
     * Same as `RIGHT_MENU` but for the given shows.
     *
     * @param 1 (string) Comma-separated list of show IDs
     */
    public static final String      RIGHT_MENU_RETROCOMPATIBLE              = "SELECT " +
                                                                                  "ShowsExtended._id AS Id, " +
                                                                                  "ShowsExtended.object_type AS ObjectType, " +
                                                                                  "ShowsExtended.object_id AS ObjectId, " +
                                                                                  "ShowsExtended.ref_date AS ShowDateStart, " +
                                                                                  "ShowsExtended.date_start AS DateStart, " +
                                                                                  "ShowsExtended.time_start AS TimeStart, " +
                                                                                  "CASE " +
                                                                                  "WHEN ShowsExtended.time_end IS NULL THEN DATE(DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes')) " +
                                                                                  "ELSE ShowsExtended.date_end " +
                                                                                  "END AS DateEnd, " +
                                                                                  "CASE " +
                                                                                  "WHEN ShowsExtended.time_end IS NULL THEN TIME(ShowsExtended.time_start, '+75 minutes') " +
                                                                                  "ELSE ShowsExtended.time_end " +
                                                                                  "END AS TimeEnd, " +
                                                                                  "ShowsExtended.object_title AS Title, " +
                                                                                  "Venues.title AS Subtitle, " +
                                                                                  "ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
                                                                                  "ShowsExtended.tags AS Tags, " +
                                                                                  "1 AS TagType, " +
                                                                                  "CASE WHEN LOWER(ShowsExtended.object_title) LIKE 'the %%' THEN " +
                                                                                  "REPLACE(LOWER(ShowsExtended.object_title), 'the ', '') ELSE LOWER(ShowsExtended.object_title) END AS TitleOrder " +
                                                                              "FROM " +
                                                                                  "ShowsExtended, " +
                                                                                  "Venues " +
                                                                              "WHERE " +
                                                                                  "ShowsExtended._id IN (%1$s) AND " +
                                                                                  "ShowsExtended.venue_id = Venues._id " +
                                                                              "ORDER BY " +
                                                                                  "ShowDateStart ASC, " +
                                                                                  "CASE WHEN DateStart IS NULL THEN ShowDateStart ELSE DateStart END ASC, " +
                                                                                  "TimeStart ASC, TitleOrder COLLATE LOCALIZED ASC";
}

/*
 * Builds web-service URLs and String.format templates from a few host roots.
 * Build.isServerProductionMode() picks each root, and local can redirect that root to a server set
 * by a system property. Every other constant is joined from those roots once, when the class
 * initializes. Callers fill the %d and %s slots of the templates in the order they appear.
 */
package com.allevan.android.goevent.goframework.util;

public class GOWebServiceUtils {

    /**
     * With the system property "goevent.server" set (for instance "http://127.0.0.1:8080/"),
     * "https://<host>/" becomes "<server><host>/", so the local back end of stubs/backend answers.
     */
    public static String local(String root) {
        // The property is read only while the static roots initialize, so setting it after class
        // load leaves every constant unchanged.
        String server = System.getProperty("goevent.server");
        return server == null ? root : server + root.substring("https://".length());
    }

    /**
     * Pattern for names that the format below produces: formatting 12 gives "schedule_12.sqlite",
     * which this pattern matches.
     */
    public static final String OTA_FILE_SCHEDULE_SQLITE = "schedule_\\d+.sqlite";
    public static final String OTA_FILE_SCHEDULE_SQLIT_FORMAT = "schedule_%d.sqlite";

    //OTA
    private static final String s3Base = local(Build.isServerProductionMode()
            ? "https://storage.eventapps.example/"
            : "https://preprod-storage.eventapps.example/");
    /**
     * Static finals initialize in textual order. Placing eventBase above s3Base would be a forward
     * reference that does not compile.
     */
    private static final String eventBase = s3Base + "festival/2019/";
    public static final String OTA_HOST = eventBase + "latest/";
    public static final String OTA_PATH_FILE_VERSION = OTA_HOST + "version";
    public static final String OTA_PATH_FILE_SCHEDULE_ZIP = OTA_HOST + "schedule.zip";
    /**
     * Example: formatting with 3 gives OTA_HOST followed by "data-v3.zip".
     */
    public static final String OTA_PATH_FILE_DATA_ZIP_FORMAT = OTA_HOST + "data-v%d.zip";

    // Teaser service
    public static final String TEASER_HOST = eventBase;

    //Maps
    public static final String MAP_HOST = eventBase +"maps/";
    /**
     * Takes one integer, which lands in the file name under MAP_HOST.
     */
    public static final String MAP_PATH_FILE_DATA_ZIP_FORMAT = MAP_HOST + "map-%d.zip";

    //PUSH
    public static final String PUSH_BASE_ROOT = local(Build.isServerProductionMode()
            ? "https://api2.eventapps.example/"
            : "https://preprod-api2.eventapps.example/");
    public static final String PUSH_API_BASE_PATH = PUSH_BASE_ROOT + "alerts/android/";
    public static final String PUSH_API_REGISTER_PATH = PUSH_API_BASE_PATH + "register.php";
    public static final String PUSH_API_UNREGISTER_PATH = PUSH_API_BASE_PATH + "unregister.php";

    // Picture albums
    public static final int PICTURE_AUTHOR_MAX_LENGTH = 50;
    public static final int PICTURE_TITLE_MAX_LENGTH = 200;
    private static final String api1Root = local(Build.isServerProductionMode()
            ? "https://api1.eventapps.example/"
            : "https://preprod-api1.eventapps.example/");
    private static final String photosBase = api1Root + "photos/festival-2019/";
    /**
     * Takes an integer language slot, then a string.
     */
    public static final String PICTURE_PATH_GET_ALBUMS = photosBase + "list/lang-%d/%s/";
    /**
     * Takes an album string first, then an integer language slot, then a string; the arguments
     * must follow that order.
     */
    public static final String PICTURE_PATH_GET_ALBUM_PICTURES =
            photosBase + "album-%s/pictures/list/lang-%d/%s/";
    public static final String PICTURE_PATH_POST_ALBUM_PICTURE =
            photosBase + "album-%s/pictures/add/%s/";

    // Videos
    private static final String videosBase = api1Root + "videos/festival-2019/";
    public static final String VIDEOS_PATH_GET_VIDEOS = videosBase + "list/lang-%d/%s/";

    // Newsletters
    private static final String newslettersBase =
            api1Root + "newsletters/festival-2019/";
    public static final String NEWSLETTER_PATH_ADD_EMAIL =
            newslettersBase + "add/%s/";

    // News
    public static final String NEWS_BASE = api1Root + "news/festival-2019/rss/lang-%d/%s/";

    /**
     * Takes three arguments in order: a string, an integer language slot, then a string.
     */
    public static final String FORM_URL = api1Root + "forms/%s/form-0/lang-%d/%s/";

    // Twitter
    private static final String twitterBase = api1Root + "twitter/festival-2019/list/";
    /**
     * The page size of 30 is fixed in the path; only the user id and the last slot vary.
     */
    public static final String TWITTER_USER_TIMELINE = twitterBase + "userId-%s/limit-30/%s/";
    public static final String TWITTER_SEARCH = twitterBase + "search-%s/limit-30/%s/";

    //GOAccount
    private static final String api3Root = local(Build.isServerProductionMode()
            ? "https://api3.eventapps.example/"
            : "https://preprod-api3.eventapps.example/");
    /**
     * This base has no trailing slash, so every constant built from it starts its suffix with "/".
     */
    private static final String accountBase = api3Root + "account/festival-2019";
    public static final String GC_ACCOUNT_LOGIN_BASE = accountBase + "/user/";
    public static final String GC_ACCOUNT_FAVORITES_LIST = accountBase + "/user-%s/favorites/list/";
    public static final String GC_ACCOUNT_FAVORITES_UPDATE =
            accountBase + "/user-%s/favorites/update/";
    public static final String GC_ACCOUNT_FRIENDS_FAVORITES =
            accountBase + "/user-%s/favorites/friends/";
    //User-state API
    public static final String USER_STATE_ENDPOINT = local("https://user-state.eventapps.example/") + "%s/states/%s";

    //Music Recommender
    public static final String MR_BASE_URL = api3Root + "musicrecommender/festival-2019";
    /**
     * A %d slot throws IllegalFormatConversionException for a non-integer argument, so the user
     * value here must be numeric.
     */
    public static final String MR_FB_LIKES = MR_BASE_URL + "/user-%d/likes/";
    public static final String MR_USER_RECOMMENDATIONS =
            MR_BASE_URL + "/user-%d/recommendations/";
    public static final String MR_RECOMMENDATIONS = MR_BASE_URL + "/recommendations/";

    // Friends Finder
    public static final String FF_BASE_URL =
            api3Root + "friendfinder/festival-2019/user/%s/";
    /**
     * FF_BASE_URL still contains its %s, so these constants need the user value formatted in
     * before use.
     */
    public static final String FF_FRIENDS_LIST = FF_BASE_URL + "friends/";
    public static final String FF_UPDATE_LOCATION = FF_BASE_URL + "location/";

    //Spotify
    private static final String spotifyBase = api3Root + "spotify/";
    public static final String SPOTIFY_TOKEN_SWAP_FORMAT = spotifyBase + "swap/%s";
    public static final String SPOTIFY_TOKEN_REFRESH_FORMAT = spotifyBase + "refresh/%s";
    public static final String SPOTIFY_CLIENT_TOKEN = spotifyBase + "token";

    // Rating
    public static final String RATING_UPDATE_URL = api3Root + "ratings/festival-2019/";
    public static final String RATING_ADD_URL = RATING_UPDATE_URL + "add/";

    // Images
    public static final String S3_IMAGES_BASE = local(Build.isServerProductionMode()
            ? "https://images.eventapps.example/"
            : "https://preprod-images.eventapps.example/");
    public static final String S3_IMAGES = S3_IMAGES_BASE + "festival-2019/30109310/";
    /**
     * The single %s becomes the file name before ".jpg" under S3_IMAGES.
     */
    public static final String S3_IMAGE_SCHEDULE = S3_IMAGES + "mobile/%s.jpg";

    //CDN
    private static final String cdnApi1Root = local(Build.isServerProductionMode()
            ? "https://cdn-api1.eventapps.example/"
            : "https://preprod-api1.eventapps.example/");
    /**
     * Outside production, cdnApi1Root resolves to the same root as api1Root's non-production
     * value, so alerts come from that host.
     */
    private static final String alertsBase = cdnApi1Root + "alerts/festival-2019/";
    public static final String ALERT_PATH_GET_LIST = alertsBase + "list/lang-%d/%s/";
    /**
     * Takes the alert id string, then an integer language slot, then a string.
     */
    public static final String ALERT_PATH_GET_ITEM = alertsBase + "alert-%s/lang-%d/%s/";
}

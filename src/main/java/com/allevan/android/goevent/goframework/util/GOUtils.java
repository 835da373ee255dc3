/*
 * Keeps fixed names and a two-way mapping between numeric content types and their singular and
 * plural names. The many getters return constant strings; most end in one shared suffix, while a
 * few have none. Two SparseArrays, filled once by the static block, map each BaseType id to a Name
 * or PluralName string. getNameForType and getPluralNameForType look an id up, and getTypeForName
 * and getTypeForPluralName scan the values back to an id.
 */
package com.allevan.android.goevent.goframework.util;

import android.util.SparseArray;

import com.allevan.android.goevent.goframework.manager.GOTutorialManager;

public class GOUtils {

    /**
     * These four names have no suffix, unlike most of the getter results below.
     */
    public static final String SHARED_PREFS = "goevent";
    public static final String NOTIFICATION_PREFS = "notifications";
    public static final String BEACON_PREFS = "beacons";
    public static final String JOURNEY = "journey";

    /**
     * Each getter returns a fixed string. Changing one means any value a caller stored under the
     * old string is no longer found under the new one.
     */
    public static String getApplicationVersionKey() {
        return "application_version_fetedelhumanite-2019";
    }

    public static String getMessagingPrefs() {
        return "gcm_fetedelhumanite-2019";
    }

    /**
     * The messaging registration strings from here to the unregistering backoff carry no suffix.
     */
    public static String getMessagingRegistrationIdKey() {
        return "registration_id";
    }

    public static String getMessagingRegistrationLangKey() {
        return "registration_lang";
    }

    /**
     * The bare "state" differs from getStartingStateKey's "state_" plus suffix, so the two strings
     * never collide.
     */
    public static String getMessagingRegistrationStateKey() {
        return "state";
    }

    public static String getMessagingRegisteringBackoffKey() {
        return "registering_backoff";
    }

    public static String getMessagingUnregisteringBackoffKey() {
        return "unregistering_backoff";
    }

    public static String getDeviceId() {
        return "device_id_fetedelhumanite-2019";
    }

    public static String getLanguage() {
        return "language_fetedelhumanite-2019";
    }


    public static String getMetricsKey() {
        return "metrics_fetedelhumanite-2019";
    }

    public static String getMetricsFacebookIdKey() {
        return "metrics_facebook_id_fetedelhumanite-2019";
    }

    public static String getMetricsFacebookIdentityTimeKey() {
        return "metrics_facebook_identity_time_fetedelhumanite-2019";
    }

    public static String getNotification() {
        return "notification_fetedelhumanite-2019";
    }

    public static String getSound() {
        return "sound_fetedelhumanite-2019";
    }


    public static String getBluetoothActivatedKey() {
        return "bluetooth_activated_fetedelhumanite-2019";
    }

    public static String getColocatorDisable() {
        return "colocatorDisable_fetedelhumanite-2019";
    }

    public static String getNotificationVibration() {
        return "notification_vibration_fetedelhumanite-2019";
    }

    public static String getNotificationSound() {
        return "notification_sound_fetedelhumanite-2019";
    }

    public static String getFacebookPrefId() {
        return "facebook_fetedelhumanite-2019";
    }

    public static String getDeezer() {
        return "deezer_fetedelhumanite-2019";
    }

    public static String getSpotifyAccessToken() {
        return "spotifyAccessToken_fetedelhumanite-2019";
    }

    public static String getSpotifyRefreshToken() {
        return "spotifyRefreshToken_fetedelhumanite-2019";
    }

    public static String getSpotifyTokenExpiration() {
        return "spotifyTokenExpiration_fetedelhumanite-2019";
    }

    public static String getSpotifyIsPremium() {
        return "spotifyIsPremium_fetedelhumanite-2019";
    }

    public static String getSpotifyClientAccessToken() {
        return "spotifyClientAccessToken_fetedelhumanite-2019";
    }

    public static String getSpotifyClientTokenExpiration() {
        return "spotifyClientTokenExpiration_fetedelhumanite-2019";
    }


    /**
     * Does a linear, case-sensitive scan over the eight entries in ascending key order. Example:
     * "venue" returns 4 and "Venue" returns EVENT. A null name never equals a stored value, so it
     * also falls through to EVENT.
     */
    public static int getTypeForName(String name) {
        int size = typeNames.size();
        for (int i = 0; i < size; i++) {
            // SparseArray keeps keys sorted. When two types share a name, the smaller key wins.
            // For example, a name shared by VENUE (4) and DATE (6) would map to VENUE.
            if (typeNames.valueAt(i).equals(name)) {
                return typeNames.keyAt(i);
            }
        }
        // The fallback equals EVENT's own id, 0, so callers cannot tell "event" from an unknown
        // name.
        return BaseType.EVENT;
    }

    /**
     * Follows the same rules as getTypeForName, but only plural values are searched: "shows" gives
     * 1, while the singular "show" finds nothing and gives EVENT.
     */
    public static int getTypeForPluralName(String plural) {
        int size = pluralTypeNames.size();
        for (int i = 0; i < size; i++) {
            if (pluralTypeNames.valueAt(i).equals(plural)) {
                return pluralTypeNames.keyAt(i);
            }
        }
        return BaseType.EVENT;
    }

    public static String getNameForType(int type) {
        // SparseArray.get returns null for ids without an entry, such as UNDEFINED (-1) or
        // anything above 8.
        return typeNames.get(type);
    }

    public static String getPluralNameForType(int type) {
        return pluralTypeNames.get(type);
    }

    public static String getJourneyIsEnabledKey() {
        return "journey_is_enabled_fetedelhumanite-2019";
    }

    public static String getJourneyIsRunningKey() {
        return "journey_is_running_fetedelhumanite-2019";
    }

    public static String getJourneyEventsKey() {
        return "journey_events_fetedelhumanite-2019";
    }

    public static String getJourneyShowsIds() {
        return "journey_shows_fetedelhumanite-2019";
    }

    public static String getJourneyShowsRemovedKey() {
        return "journey_shows_removed_fetedelhumanite-2019";
    }

    public static String getAlertTimeKey() {
        return "alert_time_before_fetedelhumanite-2019";
    }

    /**
     * Has no suffix and is a different string from getGcUser's result.
     */
    public static String getGcUserIdKey() {
        return "gc_user_id";
    }

    public static String getRatingsKey() {
        return "rating_fetedelhumanite-2019";
    }


    public static String getStartingStateKey() {
        return "state_fetedelhumanite-2019";
    }

    public static String getRootStateKey() {
        return "root_state_fetedelhumanite-2019";
    }

    public static String getPushTargetKey() {
        return "pushTarget_fetedelhumanite-2019";
    }

    public static String getFavoriteKey() {
        return "favorites_fetedelhumanite-2019";
    }

    public static String getShareFavoritesKey() {
        return "share_favorites_fetedelhumanite-2019";
    }

    public static String getMapSearchResultIdKey() {
        return "map_search_result_id_fetedelhumanite-2019";
    }

    public static String getMapSearchResultTypeKey() {
        return "map_search_result_type_fetedelhumanite-2019";
    }

    public static String getNotificationPermissionKey() {
        return "notification_permission_fetedelhumanite-2019";
    }

    public static String getNotifcationIsSetKey() {
        return "notification_is_set_fetedelhumanite-2019";
    }

    public static String getPrivacyAcceptedKey() {
        return "privacy_accepted_fetedelhumanite-2019";
    }

    public static String getTermOfUseKey() {
        return "termsofuse_fetedelhumanite-2019";
    }

    public static String getCameraPermissionKey() {
        return "photo_permission_fetedelhumanite-2019";
    }

    public static String getCameraIsSetKey() {
        return "photo_permission_is_set_fetedelhumanite-2019";
    }

    public static String getLocationPermissionKey() {
        return "location_permission_fetedelhumanite-2019";
    }

    public static String getLocationIsSetKey() {
        return "location_permission_is_set_fetedelhumanite-2019";
    }

    /**
     * Has no suffix, unlike the other location permission strings.
     */
    public static String getLocationNeverAskAgain() {
        return "location_never_ask_again";
    }

    public static String getDeezerVipLoungeFormCompleted() {
        return "deezerVipLoungeFormCompleted_fetedelhumanite-2019";
    }

    public static String getDeezerPopupShown() {
        return "deezer_popup_shown_fetedelhumanite-2019";
    }

    public static String getBatteryLastAlertDate() {
        return "last_alert_date_fetedelhumanite-2019";
    }

    public static String getBluetoothIsSetKey() {
        return "bluetooth_is_set_fetedelhumanite-2019";
    }

    public static String getMapPersonalMarkersKey() {
        return "map_personal_markers_fetedelhumanite-2019";
    }

    public static String getTeaserKey() {
        return "teaser_displayed_fetedelhumanite-2019";
    }

    public static String getOnBoardingIsFinishedKey() {
        return "onboarding_is_finished_fetedelhumanite-2019";
    }

    public static String getFanjourneySubscribeKey() {
        return "fanjourney_subscribe_fetedelhumanite-2019";
    }

    public static String getGcUser() {
        return "gc_user_fetedelhumanite-2019";
    }

    public static String getFbPlacesOnMapKey() {
        return "fb_places_first_time_fetedelhumanite-2019";
    }

    public static String getAudioQuizBestScore() {
        return "audio_quiz_best_score_fetedelhumanite-2019";
    }

    public static String getFriendsFinderSharingActivated() {
        return "friends_finder_sharing_activated_fetedelhumanite-2019";
    }

    public static String getFriendsFinderOnboardingStageKey() {
        return "friends_finder_onboarding_stage_fetedelhumanite-2019";
    }

    public static String getFirstFavoriteAnimationPerformed() {
        return "favorite_reminder_animation_performed_fetedelhumanite-2019";
    }

    public static String getFiendsFavoritePrefsKey() {
        return "friends_favorites_prefs_key_fetedelhumanite-2019";
    }

    public static String getFriendsFinderMaxFiendsOnMapKey() {
        return "friends_finder_max_friends_on_map_fetedelhumanite-2019";
    }

    public static String getMusicRecommenderHasBeenUsed() {
        return "music_recommender_has_been_used_fetedelhumanite-2019";
    }

    public static String getMusicRecommenderHasResults() {
        return "music_recommender_has_results_fetedelhumanite-2019";
    }

    public static String getNewPushMetrics() {
        return "new_push_metrics_fetedelhumanite-2019";
    }

    public static String getNewBasicMetrics() {
        return "new_basic_metrics_fetedelhumanite-2019";
    }

    public static String getConsent() {
        return "consent_fetedelhumanite-2019";
    }

    /**
     * The numeric ids are the keys of both SparseArrays. UNDEFINED has no entry in either array,
     * so both name lookups return null for it. The values do not follow the order of declaration:
     * DATE is declared first but is 6. Implementers report their own id through getBaseType.
     */
    public interface BaseType {
        int DATE = 6;
        int VENUE = 4;
        int PERFORMANCE = 3;
        int ARTIST = 2;
        int SHOW = 1;
        int EVENT = 0;
        int HTML = 7;
        int UNDEFINED = -1;
        int AD = 8;

        int getBaseType();
    }

    /**
     * Created at its declaration, which runs before the static block below, because static
     * initializers run in textual order. The block that fills it must stay after this field.
     */
    private static SparseArray<String> typeNames = new SparseArray<>();

    /**
     * Left null here and created inside the static block just before it is filled.
     */
    private static SparseArray<String> pluralTypeNames;

    public static String getTutorialKey(GOTutorialManager.Type tutorialType) {
        // Built from tutorialType.toString(). A type whose text is "MAP" gives
        // "tutorial_displayed_MAP_" followed by the shared suffix, so changing that text changes
        // the string.
        return "tutorial_displayed_" + tutorialType.toString() + "_fetedelhumanite-2019";
    }

    /**
     * The getTypeForName scan compares names against these exact lowercase values.
     */
    public interface Name {
        String EVENT = "event";
        String SHOW = "show";
        String ARTIST = "artist";
        String PERFORMANCE = "performance";
        String VENUE = "venue";
        String HTML = "html";
        String DATE = "date";
        String AD = "ad";
    }

    /**
     * Each value is the matching Name value plus "s", compared exactly by getTypeForPluralName.
     */
    public interface PluralName {
        String EVENT = "events";
        String SHOW = "shows";
        String ARTIST = "artists";
        String PERFORMANCE = "performances";
        String VENUE = "venues";
        String HTML = "htmls";
        String DATE = "dates";
        String AD = "ads";
    }


    static {
        // Both arrays receive the same eight ids, so a type has a plural name exactly when it has
        // a singular one.
        typeNames.put(BaseType.EVENT, Name.EVENT);
        typeNames.put(BaseType.SHOW, Name.SHOW);
        typeNames.put(BaseType.ARTIST, Name.ARTIST);
        typeNames.put(BaseType.PERFORMANCE, Name.PERFORMANCE);
        typeNames.put(BaseType.VENUE, Name.VENUE);
        typeNames.put(BaseType.DATE, Name.DATE);
        typeNames.put(BaseType.HTML, Name.HTML);
        typeNames.put(BaseType.AD, Name.AD);

        // The arrays are separate, so a singular name is never found by the plural lookup and a
        // plural name is never found by the singular one.
        pluralTypeNames = new SparseArray<>();
        pluralTypeNames.put(BaseType.EVENT, PluralName.EVENT);
        pluralTypeNames.put(BaseType.SHOW, PluralName.SHOW);
        pluralTypeNames.put(BaseType.ARTIST, PluralName.ARTIST);
        pluralTypeNames.put(BaseType.PERFORMANCE, PluralName.PERFORMANCE);
        pluralTypeNames.put(BaseType.VENUE, PluralName.VENUE);
        pluralTypeNames.put(BaseType.DATE, PluralName.DATE);
        pluralTypeNames.put(BaseType.HTML, PluralName.HTML);
        pluralTypeNames.put(BaseType.AD, PluralName.AD);
    }
}

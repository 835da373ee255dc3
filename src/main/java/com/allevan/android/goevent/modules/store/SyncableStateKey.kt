/*
 * Each constant carries a JSON property name in value. serializeTo implementations such as
 * SettingsState pass key.value to addProperty, so editing a value renames the field the server
 * receives.
 */
package com.allevan.android.goevent.modules.store

/**
 * Names of the fields the sub-states write into the synced JSON.
 */
enum class SyncableStateKey(val value: String) {
    APP_VERSION("app_version"),
    CARRIER("carrier"),
    PLATFORM("platform"),
    DEVICE_MANUFACTURER("device_manufacturer"),
    GENDER("gender"),
    AGE_RANGE("age_range"),
    FAVORITE_ARTISTS("favorite_artists"),
    FAVORITE_SHOWS("favorite_shows"),
    LOCATION_PERMISSION("location_permission"),
    BLUETOOTH_PERMISSION("bluetooth_permission"),
    CAMERA_PERMISSION("camera_permission"),
    NOTIFICATION_PERMISSION("notification_permission"),
    LANGUAGE("language"),
    CUSTOM("custom")
}

/*
 * Holds the user's permission and language settings as a syncable sub-state. The defaults are
 * location and camera denied, Bluetooth off, notifications false and language "fre". serializeTo
 * adds these five values as flat properties to the object that the root serializer passes in.
 */
package com.allevan.android.goevent.modules.store.substate

import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.allevan.android.goevent.modules.store.SyncableStateKey
import com.allevan.android.goevent.modules.store.SyncableStateType

/**
 * Permissions and language of the user, as the Update* actions set them.
 */
data class SettingsState(
        val locationPermission: Location = Location.DENIED,
        val bluetoothPermission: Bluetooth = Bluetooth.OFF,
        val cameraPermission: Camera = Camera.DENIED,
        val notificationPermission: Boolean = false,
        val language: String = "fre"
) : SyncableStateType() {
    /**
     * Enums are sent by their serverName and the flag as a JSON boolean; the same object is
     * returned so several sub-states can be written into it in turn.
     */
    override fun serializeTo(jsonObject: JsonObject, context: JsonSerializationContext): JsonObject = jsonObject.apply {
        addProperty(SyncableStateKey.LOCATION_PERMISSION.value, locationPermission.serverName)
        addProperty(SyncableStateKey.BLUETOOTH_PERMISSION.value, bluetoothPermission.serverName)
        addProperty(SyncableStateKey.CAMERA_PERMISSION.value, cameraPermission.serverName)
        addProperty(SyncableStateKey.NOTIFICATION_PERMISSION.value, notificationPermission)
        addProperty(SyncableStateKey.LANGUAGE.value, language)
    }
}

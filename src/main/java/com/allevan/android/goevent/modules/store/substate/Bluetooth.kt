/*
 * Bluetooth on and off states, each paired with the lowercase serverName string it reports.
 */
package com.allevan.android.goevent.modules.store.substate

enum class Bluetooth(override val serverName: String) : Permission {
    ON("on"),
    OFF("off")
}

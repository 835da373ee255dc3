/*
 * Location permission levels, each paired with the lowercase serverName string it reports.
 */
package com.allevan.android.goevent.modules.store.substate

enum class Location(override val serverName: String) : Permission {
    ALWAYS("always"),
    DENIED("denied")
}

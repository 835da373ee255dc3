/*
 * Camera permission outcomes, each paired with the lowercase serverName string it reports.
 */
package com.allevan.android.goevent.modules.store.substate

enum class Camera(override val serverName: String) : Permission {
    AUTHORIZED("authorized"),
    DENIED("denied")
}

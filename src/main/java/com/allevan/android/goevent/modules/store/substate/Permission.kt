/*
 * The contract that lets each permission enum expose the string its value is reported as.
 */
package com.allevan.android.goevent.modules.store.substate

interface Permission {
    val serverName: String
}

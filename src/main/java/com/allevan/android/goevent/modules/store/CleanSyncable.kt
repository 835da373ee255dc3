package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

/**
 * Clears the dirty flag of every sub-state, once they have been sent.
 */
class CleanSyncable : Action

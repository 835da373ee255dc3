/*
 * The root store state, which holds the info, favorites, settings and custom sub-states and is
 * compared by data-class equality when dirty flags are set.
 */
package com.allevan.android.goevent.modules.store

import com.allevan.android.goevent.modules.store.substate.CustomState
import com.allevan.android.goevent.modules.store.substate.FavoriteState
import com.allevan.android.goevent.modules.store.substate.InfoState
import com.allevan.android.goevent.modules.store.substate.SettingsState
import org.rekotlin.StateType

data class RootState(
    val infoState: InfoState,
    val favoritesState: FavoriteState,
    val settingsState: SettingsState,
    val customState: CustomState
): StateType {

    /**
     * Prints each sub-state on its own line through its own toString; trimIndent removes the
     * shared leading indentation.
     */
    override fun toString(): String {
        return """
            RootState(
                ${infoState},
                ${favoritesState},
                ${settingsState},
                ${customState}
            )
        """.trimIndent()
    }

}

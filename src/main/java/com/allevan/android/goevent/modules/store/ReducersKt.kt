/*
 * Reduces actions into a RootState made of four sub-states, each owned by its own reducer
 * function, then marks which sub-states changed so they can be synced. goeventReducer is the entry
 * point: it either adopts a restored state or passes the action to every sub-reducer. Each
 * sub-reducer returns its previous state when the action is not one it handles. Sub-states are
 * replaced through data-class copy rather than changed in place, except for the isDirty flag,
 * which goeventReducer sets on the new sub-states after comparing them with the old ones.
 */
package com.allevan.android.goevent.modules.store

import com.allevan.android.goevent.modules.store.substate.CustomState
import com.allevan.android.goevent.modules.store.substate.FavoriteState
import com.allevan.android.goevent.modules.store.substate.InfoState
import com.allevan.android.goevent.modules.store.substate.SettingsState
import org.rekotlin.Action

/**
 * state is null on the first dispatch; each sub-reducer then starts from its own default, and the
 * dirty pass below is skipped, so the flags stay as the new sub-states carry them.
 */
fun goeventReducer(action: Action, state: RootState?): RootState {
    // A Restore action replaces the whole tree with its payload and skips the sub-reducers; the
    // dirty pass still runs, so restored sub-states that differ from the current ones come out
    // dirty.
    val newState = (action as? Restore)?.state ?: RootState(
        infoState = infoStaticReducer(action, state?.infoState),
        favoritesState = favoritesReducer(action, state?.favoritesState),
        settingsState = settingsReducers(action, state?.settingsState),
        customState = customReducers(action, state?.customState)
    )

    // CleanSyncable calls clean on the new state instead of comparing. Every other action,
    // including ones no reducer handles, is compared pairwise by position in getSyncableStates, so
    // both states must list their sub-states in the same order.
    when (action) {
        is CleanSyncable ->
            newState.clean()
        else ->
            if (state != null) {
                // Mark every sub-state that changed since the previous state as dirty
                for ((newSubState, oldSubState) in newState.getSyncableStates().zip(state.getSyncableStates())) {
                    // Relies on data-class equality; an unchanged sub-state compares equal and
                    // takes over the flag of the previous one (a copy starts clean).
                    if (newSubState != oldSubState) {
                        newSubState.isDirty = true
                    } else {
                        newSubState.isDirty = oldSubState.isDirty
                    }
                }
            }
    }

    return newState
}

/**
 * Returns the same instance for any action other than these four, so goeventReducer finds it equal
 * and keeps the old dirty flag.
 */
fun infoStaticReducer(action: Action, state: InfoState?): InfoState {
    var newState = state ?: InfoState()

    when (action) {
        is SetCarrier -> {
            newState = newState.copy(carrier = action.name)
        }

        is SetVersion -> {
            // Version name and code always change together, from one action.
            newState = newState.copy(versionName = action.name, versionCode = action.code)
        }

        is SetGender -> {
            newState = newState.copy(gender = action.value)
        }

        is SetAgeRange -> {
            newState = newState.copy(ageRange = action.value)
        }
    }

    return newState
}

fun favoritesReducer(action: Action, state: FavoriteState?): FavoriteState {
    var newState = state ?: FavoriteState()

    when (action) {
        is AddFavorite -> {
            // Type 1 targets favoriteShows and type 2 favoriteArtists; any other type leaves the
            // state as it was.
            when (action.type) {
                1 -> {
                    newState =
                        newState.copy(favoriteShows = newState.favoriteShows copying {
                            add(action.id)
                        })
                }
                2 -> {
                    newState =
                        newState.copy(favoriteArtists = newState.favoriteArtists copying {
                            add(action.id)
                        })
                }
            }
        }

        is RemoveFavorite -> {
            // Uses the same type codes as AddFavorite.
            when (action.type) {
                1 -> {
                    newState =
                        newState.copy(favoriteShows = newState.favoriteShows copying {
                            remove(action.id)
                        })
                }
                2 -> {
                    newState =
                        newState.copy(favoriteArtists = newState.favoriteArtists copying {
                            remove(action.id)
                        })
                }
            }
        }

        is ClearFavorite -> {
            // Resets both favorite collections at once by going back to the defaults.
            newState = FavoriteState()
        }
    }

    return newState
}

fun settingsReducers(action: Action, state: SettingsState?): SettingsState {
    // Each permission update replaces one field with the action's value as given.
    var newState = state ?: SettingsState()

    when (action) {
        is UpdateLocationPermission -> {
            newState = newState.copy(locationPermission = action.permission)
        }

        is UpdateBluetoothPermission -> {
            newState = newState.copy(bluetoothPermission = action.permission)
        }

        is UpdateCameraPermission -> {
            newState = newState.copy(cameraPermission = action.permission)
        }

        is UpdateNotificationPermission -> {
            newState = newState.copy(notificationPermission = action.permission)
        }

        is UpdateLanguage -> {
            val language = "fre".split(",")[action.languageIdentifier]
            newState = newState.copy(language = language)
        }
    }

    return newState
}

fun customReducers(action: Action, state: CustomState?): CustomState {
    var newState = state ?: CustomState()

    when (action) {
        is SetCustomValue -> {
            newState = newState.copy(
                custom = newState.custom copying {
                    // put replaces any value already stored under the key, so a repeated key keeps
                    // only the latest value.
                    put(action.key, action.value)
                }
            )
        }
    }

    return newState
}

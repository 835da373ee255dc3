/*
 * Two ReKotlin middlewares that write debug logs for each dispatched action. One logs the action
 * and the other logs the current state. Each then passes the action on unchanged.
 */
package com.allevan.android.goevent.modules.store

import android.util.Log
import org.rekotlin.Middleware

const val storeLoggingBaseTag = "GoeventStore"

val actionLoggingMiddleware: Middleware<RootState> =
        { _, _ ->
            { next ->
                { action ->
                    Log.d("${storeLoggingBaseTag}_Action", action.toString())
                    next(action)
                }
            }
        }

val stateLoggingMiddleware: Middleware<RootState> =
        { _, getState ->
            { next ->
                { action ->
                    Log.d("${storeLoggingBaseTag}_State", getState().toString())
                    next(action)
                }
            }
        }

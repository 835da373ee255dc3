/*
 * Looks up the string for an Int text key through GOTextManager.
 */
package com.allevan.android.goevent.modules.journey.extension

import android.content.Context
import com.allevan.android.goevent.goframework.manager.GOTextManager

fun Int.string(context: Context): String = GOTextManager.from(context).getString(this)

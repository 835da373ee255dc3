/*
 * Decides, per form type, whether an HTML-backed form exists and how it is shown. None answers
 * false, -1 or null and ignores writes. DeezerVipLounge keeps its completion flag in
 * SecureSharedPreferences, resolves its HTML ids from numeric strings in GOTextManager, and opens
 * DeezerVipLoungeFormFragment in a modal activity. Marking the form validated also sends a metrics
 * event and sets the user's VIP status before the flag is saved.
 */
package com.allevan.android.goevent.modules.editorial

import android.content.Context
import android.content.Intent
import com.crashlytics.android.Crashlytics
import com.allevan.android.goevent.derivation.FeatureHelper
import com.allevan.android.goevent.goframework.audio.deezer.GODeezer
import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.modules.form.DeezerVipLoungeFormFragment

enum class FormHtmlSupportType {
    None,
    DeezerVipLounge;

    /**
     * Reads the flag that setIsFormValidated writes, from the same preferences path and key, and
     * gives false if it was never stored.
     */
    fun getIsFormValidated(context: Context): Boolean {

        return when (this) {
            None -> {
                false
            }
            DeezerVipLounge -> {
                val sentID = GOUtils.getDeezerVipLoungeFormCompleted()
                val path = GOUtils.getDeezer()
                val safeSharedPrefs = SecureSharedPreferences(path, context)
                safeSharedPrefs.getBoolean(sentID, false)
            }
        }
    }

    fun setIsFormValidated(context: Context, value: Boolean) {
        when (this) {
            None -> {

            }
            DeezerVipLounge -> {
                // Only a true value sends the event and grants VIP status; writing false just
                // overwrites the stored flag.
                if (value) {
                    GOMetricsManager.from(context).sendEvent("deezer_lounge", "form_sent", "", null)

                    GODeezer.from(context).setUserStatusHasVip()
                }
                val sentID = GOUtils.getDeezerVipLoungeFormCompleted()
                val path = GOUtils.getDeezer()
                val safeSharedPrefs = SecureSharedPreferences(path, context)

                // Uses the same path and key as getIsFormValidated, so the value written here is
                // the one read there.
                safeSharedPrefs.edit()
                        .putBoolean(sentID, value).apply()
            }
        }
    }

    /**
     * -1 means there is no page, and is also what parseTextInt returns for a non-numeric text.
     */
    fun htmlIdWelcome(context: Context): Int {
        return when (this) {
            None -> {
                -1
            }
            DeezerVipLounge -> {
                parseTextInt(context, 502214)
            }
        }
    }

    /**
     * In case of an eligible user, returns the registration htmlId
     * In case of a not eligible user, returns the rejection htmlId
     */
    fun htmlIdForm(context: Context): Int {
        return when (this) {
            None -> {
                -1
            }
            DeezerVipLounge -> {
                val deezer = GODeezer.from(context)
                // Eligibility picks between two text ids, so the form and the rejection page share
                // this one method.
                if (deezer.isUserEligibleVip()) {
                    parseTextInt(context, 502215)
                } else {
                    parseTextInt(context, 502216)
                }
            }
        }
    }

    fun htmlIdCompletedForm(context: Context): Int {
        return when (this) {
            None -> {
                -1
            }
            DeezerVipLounge -> {
                parseTextInt(context, 502217)
            }
        }
    }

    // Reads the text with the given id and parses it as an int, -1 if it is not a number
    private fun parseTextInt(context: Context, stringId: Int): Int {
        val textManager = GOTextManager.from(context)
        return try {
            Integer.parseInt(textManager.getString(stringId))
        } catch (e: NumberFormatException) {
            // The parse failure is logged and not rethrown, so the caller gets -1, the same value
            // as the None case.
            Crashlytics.logException(e)
            -1
        }

    }

    /**
     * Returns the intent opening the form, or null when there is no form
     */
    fun formToPresent(context: Context): Intent? {
        // None gives null, so callers must check for it before starting an activity.
        when (this) {
            None -> {
                return null
            }
            DeezerVipLounge -> {
                val intent = FeatureHelper.createModalFragmentActivity(context, DeezerVipLoungeFormFragment::class.java)
                return intent
            }
        }
    }
}

/*
 * Tracks which of the build's configured languages the app uses, stored as an index in secure
 * preferences under the key from GOUtils.getLanguage(). On creation it restores that index and
 * falls back to the device display language, or to index 0, when the stored value is missing or
 * out of range. Changing the language saves the index, updates the default Locale, resets the
 * database, flushes the managers, restarts messaging and reports the change to metrics. One shared
 * instance is created on first use.
 */
package com.allevan.android.goevent.goframework.manager

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import com.allevan.android.goevent.BuildConfig
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.root.GoeventApplication

import java.util.Locale

class GOLocaleManager private constructor(context: Context) : GOManager {

    private var languageIndex: Int
    private val languages : List<String>

    private val languageCodes : Array<String>
    var locale: Locale?=null
    private set

    internal var mContext: Context


    init {
        this.mContext = context.applicationContext
        languages = BuildConfig.LANGUAGE_CODE.asList()
        // -1 marks a missing value, so on first launch the range check below always picks a
        // fallback.
        languageIndex = SecureSharedPreferences("goevent", mContext).getInt(GOUtils.getLanguage(), -1)

        if (languageIndex < 0 || languageIndex >= languages.size) {
            // Example: when the device language is not in the list, indexOf gives -1 and index 0
            // is used; the choice is then saved, so later launches skip this step.
            val index = languages.indexOf(defaultLocale.language)
            languageIndex = if (index < 0) 0 else index
            SecureSharedPreferences("goevent", mContext).edit()
                    .putInt(GOUtils.getLanguage(), languageIndex)
                    .apply()
        }

        // The literal splits into a single code, so creation throws unless exactly one language is
        // configured; codes pair with languages by index.
        languageCodes = TextUtils.split("fre", ",")

        if (languages.size != languageCodes.size)
            throw IllegalArgumentException("LANGUAGES NUMBER : YOUR GOEVENT.PROPERTIES AND CONFIG_ANDROID.JAVA DOES NOT MATCH")

        locale = Locale(languages[languageIndex])
    }


    /******************************************************************************
     * Accessors
     */
    fun getLanguage() : Int {
        return languageIndex
    }

    fun getLanguageStringCode() : String {
        return languageCodes[languageIndex]
    }

    fun getLangSize() : Int {
        return languages.size
    }

    /**
     * ****************************************************************************
     * Setters
     */
    fun setPreferredLanguage(languageCode: Int) {
        // languageCode is an index, and it must lie within 0 until languages.size because it is
        // saved before languages is indexed.
        languageIndex = languageCode
        SecureSharedPreferences("goevent", mContext).edit().putInt(GOUtils.getLanguage(), languageCode).apply()
        locale = Locale(languages[languageIndex])
        Locale.setDefault(locale)
        // The casts below require the application context to be a GoeventApplication.
        GOSQLiteProvider.getInstance(mContext).resetDatabase()
        (mContext as GoeventApplication).flushManagers()
        (mContext as GoeventApplication).initMessaging()

        // The code reported to metrics is taken from languageCodes at the new index.
        val langStringCode  = getLanguageStringCode()
        val bundle = Bundle()
        bundle.putString("user_language", langStringCode)
        GOMetricsManager.from(mContext).setUserProperties(bundle)
        GOMetricsManager.from(mContext).sendEvent("user_settings_language", "change", langStringCode, null)

        GOMetricsManager.from(mContext).restartSession()
    }

    fun setPreferredLanguageToOSLocale() {
        // When the device language is not configured, nothing changes and the current choice is
        // kept.
        val code = languages.indexOf(defaultLocale.language)
        if (code >= 0)
            setPreferredLanguage(code)
    }


    /**
     * ****************************************************************************
     * LiveCycle
     */
    override fun flush(context: Context) {

    }


    companion object {

        private var instance: GOLocaleManager? = null

        fun from(context: Context): GOLocaleManager {
            if (instance == null)
                instance = GOLocaleManager(context)
            return instance!!
        }


        /**
         * *****************************************************************************
         * Accessors
         */
        val defaultLocale: Locale
            get() {
                val locale: Locale
                // From Android N the DISPLAY-category default is used, and it can differ from the
                // general default locale.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locale = Locale.getDefault(Locale.Category.DISPLAY)
                }
                else
                    locale = Locale.getDefault()

                return locale
            }
    }
}

/*
 * Builds the app's settings screen from an XML preference hierarchy whose keys are all swapped for
 * encrypted forms, so values are read and written through an encrypted preference store.
 * onCreatePreferences sets up that store, inflates the XML and encrypts the keys, then runs one
 * setup helper per section. Each helper sets localized titles, initial values and click handlers,
 * and removes rows or whole categories that don't apply. User edits come back through
 * onSharedPreferenceChanged, which decrypts the key and passes the new value to the matching
 * manager, a mirrored store key and metrics. onResume and onPause attach and detach that listener,
 * while a Facebook user listener removes the Facebook row once a disconnect completes.
 */
package com.allevan.android.goevent.modules.base.settings

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.support.v7.preference.ListPreference
import android.support.v7.preference.Preference
import android.support.v7.preference.PreferenceCategory
import android.support.v7.preference.PreferenceFragmentCompat
import android.support.v7.preference.PreferenceGroup
import android.text.TextUtils
import android.view.MenuItem
import com.google.firebase.iid.FirebaseInstanceId
import com.allevan.android.goevent.BuildConfig
import com.allevan.android.goevent.R
import com.allevan.android.goevent.derivation.FeatureHelper
import com.allevan.android.goevent.gcframework.util.GCToastUtils
import com.allevan.android.goevent.goframework.audio.GOAudioConstants
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify
import com.allevan.android.goevent.goframework.facebook.GOFacebook
import com.allevan.android.goevent.goframework.firebase.messaging.GOMessagingRegistrationService
import com.allevan.android.goevent.goframework.manager.GOAlertManager
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.goframework.manager.GOColocatorManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.GOLocaleManager
import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.manager.PartnerManager
import com.allevan.android.goevent.goframework.metrics.GOMetricsNameProvider
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import com.allevan.android.goevent.goframework.util.GOUrlHelper
import com.allevan.android.goevent.goframework.util.GOUserSession
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.web.WebContentFragment
import com.allevan.android.goevent.modules.editorial.AboutFragment
import com.allevan.android.goevent.modules.journey.FanJourneyManager
import com.allevan.android.goevent.root.mobile.MainMobileActivity
import java.util.Locale

/**
 * Settings List
 */
class SettingsListFragment : PreferenceFragmentCompat(),
        SharedPreferences.OnSharedPreferenceChangeListener, GOFacebook.FacebookUserListener, GOMetricsNameProvider {
    /**
     * Set in onCreatePreferences, and every setup helper and change callback reads it, so nothing
     * may touch it before that method has run.
     */
    private lateinit var textManager: GOTextManager
    /**
     * Created once in onCreatePreferences. It backs the preference values and converts keys to and
     * from their encrypted form for findPreference, encryptPreferenceKeys and
     * onSharedPreferenceChanged.
     */
    private var securePreferences: SecureSharedPreferences? = null
    /**
     * Fallback for switch states when the store has no value or does not exist.
     */
    private var defaultChecked = true

    /**
     * Computed on every access through the overridden findPreference, so it always reflects the
     * current hierarchy rather than a cached reference.
     */
    private val accountCategory: PreferenceCategory
        get() = findPreference(context?.getString(R.string.pref_cat_account)) as PreferenceCategory

    private val metricsCategory: PreferenceCategory
        get() = findPreference(context?.getString(R.string.pref_cat_metrics)) as PreferenceCategory

    /**
     * Nullable, so callers use safe calls on it.
     */
    private val facebookPreference: Preference?
        get() = findPreference(context?.getString(R.string.pref_facebook))

    /**
     * The order matters here: set the data store, inflate, encrypt keys, then run the setup
     * helpers, because every helper looks rows up by plain key through findPreference.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        //Setup secure preferences
        securePreferences = context?.let { SecureSharedPreferences("goevent", it) }
        textManager = GOTextManager.from(context)
        // Assigning the data store before inflating makes the inflated preferences read and
        // persist their values through the encrypted store.
        preferenceManager.preferenceDataStore = securePreferences

        setPreferencesFromResource(R.xml.settings, rootKey)
        // The root screen's own key is encrypted first, then encryptGroupKeys walks all
        // descendants, so every node carries an encrypted key before any lookup.
        encryptPreferenceKeys(preferenceScreen)
        encryptGroupKeys(preferenceScreen)

        // Deezer, Facebook and Spotify rows are pruned in sequence, and setupSpotifyPreference
        // ends with removeIfEmpty, so that check sees the account category after all three.
        setupLanguagePreference()
        setupSoundPreference()
        setupAccountCategory()
        setupFavoritesReminder()
        setupDeezerPreference()
        setupFacebookPreference()
        setupSpotifyPreference()
        setupNotificationPreferences()
        setupMetricsCategory()
        setupMetricsPreference()
        setupColocatorPreference()
        setupPrivacyPolicy()
        setupLneLinks()
        setupFanJourneyShowsRemoved()
        setupAboutSection()
    }

    /**
     * Change the language using each language's own display name.
     */
    private fun setupLanguagePreference() {
        //Language
        val languagePrefCategory = findPreference(context?.getString(R.string.pref_cat_language))
        // Titles come from GOTextManager by numeric text ID rather than from Android resources.
        languagePrefCategory.title = textManager.getString(104900)

        val languagePref = findPreference(context?.getString(R.string.pref_language)) as ListPreference
        val selectedLanguage = context?.let { GOLocaleManager.from(it).getLanguage() }
        // Entry values are indexes into this list, not language codes. For codes ["en","fr"],
        // entries become "English","Français" and values "0","1".
        val languages: List<String> = BuildConfig.LANGUAGE_CODE.toList()
        val entries = Array<CharSequence>(languages.size) { getLanguageDisplayName(Locale(languages[it])) }
        val entryValues = Array<CharSequence>(languages.size) { it.toString() }
        languagePref.entries = entries
        languagePref.entryValues = entryValues
        // The selected language index is rendered as a string so it matches one of entryValues.
        // onSharedPreferenceChanged parses it back with parseInt.
        languagePref.value = selectedLanguage.toString()

        languagePref.dialogTitle = textManager.getString(104900)

        //Title of the preference
        languagePref.title = context?.let { GOLocaleManager.from(it).locale }?.let { getLanguageDisplayName(it) }

        //Summary
        val langSize = context?.let { GOLocaleManager.from(it).getLangSize() }
        // The summary is set and the row enabled only when the manager reports more than one
        // language. Otherwise the enabled state from the XML stays.
        if (langSize != null && langSize > 1) {
            languagePref.summary = textManager.getString(104912)
            languagePref.isEnabled = true
        }
    }

    /**
     * Section for the sound.
     */
    private fun setupSoundPreference() {
        //Sound section
        val soundPrefCategory = findPreference(context?.getString(R.string.pref_cat_sound)) as PreferenceCategory
        soundPrefCategory.title = textManager.getString(104906)

        val soundPref = findPreference(context?.getString(R.string.pref_sound)) as MultilineSwitchPreference
        soundPref.title= textManager.getString(104903)
        soundPref.summary= textManager.getString(104907)
        // The initial state is read from the mirrored GOUtils.getSound() key, not from the
        // switch's own key. onSharedPreferenceChanged keeps the two keys in step.
        soundPref.isChecked = securePreferences?.getBoolean(GOUtils.getSound(), defaultChecked) ?: defaultChecked
    }

    /**
     * Section for the account related preferences.
     */
    private fun setupAccountCategory() {
        accountCategory?.title = textManager.getString(104901)
    }

    /**
     * Section for favorites reminder preference
     */
    private fun setupFavoritesReminder() {
        val favoritesPrefCategory = findPreference(context?.getString(R.string.pref_cat_favorites)) as PreferenceCategory
        val reminderPref = findPreference(context?.getString(R.string.pref_favorites_reminder)) as ListPreference

        favoritesPrefCategory.title = textManager.getString(104918)
        reminderPref.title = textManager.getString(51802)
        // The dialog reuses the row title.
        reminderPref.dialogTitle = reminderPref.title

        // The summary reflects the alert manager's current setting, not the list value.
        updateReminderSummary(reminderPref)

        val entries = GOAlertManager.getStringAlertTimeBeforeStrings(context)
        var idx = 0
        // Each initializer call increments idx, so three entries give the values "0","1","2".
        val entryValues = Array<String>(entries.size) { idx++.toString() }
        reminderPref.entries = entries
        reminderPref.entryValues = entryValues

        val alertManager = GOAlertManager.from(context)
        // The saved choice is selected so the dialog opens on it. The change listener is
        // registered only in onResume, so this write does not reach onSharedPreferenceChanged.
        reminderPref.setValueIndex(alertManager.alertTimeChoiceIndex)

        // The category stays as long as the reminder row is still in it.
        removeIfEmpty(favoritesPrefCategory)
    }

    /**
     * Section for Deezer account.
     */
    private fun setupDeezerPreference() {
        //Account section
        val deezerPref = findPreference(context?.getString(R.string.pref_deezer))
        // The row is kept only when a Deezer session exists and is valid.
        if (GOUserSession.from(context).gcDeezer == null || !GOUserSession.from(context).gcDeezer.isSessionValid) {
            accountCategory?.removePreference(deezerPref)
        } else {
            deezerPref.icon = GOImageManager.from(context).getDesignDrawable("design_icon_deezer")
            // The title is a localized template filled, in US formatting, with another localized
            // string.
            deezerPref.title = String.format(Locale.US, textManager.getString(104902),
                    textManager.getString(136))
            // A click disconnects, removes the row, and drops the account category if it is now
            // empty. Returning true marks the click as handled.
            deezerPref.setOnPreferenceClickListener {
                GOUserSession.from(context).gcDeezer.disconnectFromDeezer(activity)
                accountCategory?.removePreference(deezerPref)
                removeIfEmpty(accountCategory)
                true
            }
        }
    }

    /**
     * Section for Facebook account.
     */
    private fun setupFacebookPreference() {
        // Registering here lets onUserDisconnected remove the row after the disconnect finishes.
        // onDestroy unregisters it.
        GOFacebook.from(context).registerUserListener(context, this)
        //If Facebook is ok: show and click to disconnect
        if (GOFacebook.from(context).isConnected) {
            facebookPreference?.icon = GOImageManager.from(context).getDesignDrawable("design_icon_facebook")
            facebookPreference?.title = String.format(Locale.US, textManager.getString(104902),
                    textManager.getString(132))
            facebookPreference?.setOnPreferenceClickListener {
                // The row is only disabled here so it cannot be tapped again. Removal happens
                // later in onUserDisconnected.
                facebookPreference?.isEnabled = false
                GOFacebook.from(context).disconnect(context)
                true
            }
        } else {
            //Remove pref
            accountCategory?.removePreference(facebookPreference)
        }
    }

    /**
     * Section for Spotify account.
     */
    private fun setupSpotifyPreference() {
        //Account section
        val spotifyPref = findPreference(context?.getString(R.string.pref_spotify))
        // The row is removed only when the token is neither valid nor refreshable. An expired but
        // refreshable token still shows it.
        if (!GOSpotify.isTokenValid(context) && !GOSpotify.canRefreshToken(context)) {
            accountCategory?.removePreference(spotifyPref)
        } else {
            spotifyPref.icon = GOImageManager.from(context).getDesignDrawable("design_icon_spotify")
            spotifyPref.title = String.format(Locale.US, textManager.getString(104902),
                    textManager.getString(137))
            spotifyPref.setOnPreferenceClickListener {
                // Logging out happens before playback is checked.
                GOSpotify.logout(context)

                //Reset Spotify player
                val currentTrack = GOAudioManager.from(context).currentTrack
                // Playback is cleared and stopped only when the current track is a Spotify track.
                // Other audio keeps playing.
                if (currentTrack != null && currentTrack.audioType == GOAudioConstants.AudioType.AudioTypeSpotify) {
                    GOAudioManager.clear()
                    GOAudioManager.from(context).stop()
                }

                accountCategory?.removePreference(spotifyPref)
                removeIfEmpty(accountCategory)
                true
            }
        }

        // This covers setup leaving the account category empty after the Deezer, Facebook and
        // Spotify rows were all removed.
        removeIfEmpty(accountCategory)
    }

    /**
     * Section for Notifications related preferences.
     */
    private fun setupNotificationPreferences() {
        //Notification section
        val notifPrefCategory = findPreference(context?.getString(R.string.pref_cat_notif)) as PreferenceCategory
        notifPrefCategory.title = textManager.getString(104904)

        if (TextUtils.isEmpty("YOUR_MESSAGING_APP_KEY")) {
            //Hide the whole category when no messaging key is configured
            preferenceScreen.removePreference(notifPrefCategory)
        } else {
            val notificationPref = findPreference(context?.getString(R.string.pref_notification)) as MultilineSwitchPreference
            // The switch's enabled state, checked state and summary are set later by
            // refreshNotificationState.
            notificationPref.title = textManager.getString(104904)

            val soundPrefNotif = findPreference(context?.getString(R.string.pref_notification_sound)) as MultilineSwitchPreference
            soundPrefNotif.title = textManager.getString(104903)
            // The initial value comes from the mirrored notification-sound key, written by
            // onSharedPreferenceChanged.
            soundPrefNotif.isChecked = securePreferences?.getBoolean(GOUtils.getNotificationSound(), defaultChecked)
                    ?: defaultChecked

            val vibrationPref = findPreference(context?.getString(R.string.pref_notification_vibration)) as MultilineSwitchPreference
            vibrationPref.title = textManager.getString(104905)
            // The vibration switch follows the same pattern, using its own mirrored key.
            vibrationPref.isChecked = securePreferences?.getBoolean(GOUtils.getNotificationVibration(), defaultChecked)
                    ?: defaultChecked
        }

    }

    /**
     * Section for Metrics related preferences.
     */
    private fun setupMetricsCategory() {
        metricsCategory?.title = textManager.getString(104913)
    }

    private fun setupMetricsPreference() {
        // This switch lives in the metrics category, whose title is set just before by
        // setupMetricsCategory.
        val metricsPref = findPreference(context?.getString(R.string.pref_metrics)) as MultilineSwitchPreference
        metricsPref.title = textManager.getString(104914)
        metricsPref.summary = textManager.getString(104915)
        // The checked state comes from the metrics manager, not from the store.
        metricsPref.isChecked = GOMetricsManager.from(context).isMetricsEnabled
    }

    /**
     * Colocator related preferences.
     */
    private fun setupColocatorPreference() {
        //Colocator
        val colocatorPref = findPreference(context?.getString(R.string.pref_colocator)) as MultilineSwitchPreference
        // When the colocator is unavailable, the switch is removed from the metrics category
        // instead of being configured.
        if (GOColocatorManager.from(context).isAvailable) {
            colocatorPref.title = textManager.getString(106701)
            colocatorPref.summary = textManager.getString(106702)
            // The switch shows the inverse of the stored disable flag. With no flag stored, or no
            // store at all, it is checked.
            colocatorPref.isChecked = securePreferences?.let { !it.getBoolean(GOUtils.getColocatorDisable(), false) }
                    ?: true
        } else {
            val metricsPrefCategory = findPreference(context?.getString(R.string.pref_cat_metrics)) as PreferenceCategory
            metricsPrefCategory.removePreference(colocatorPref)
        }
    }

    private fun setupPrivacyPolicy() {
        val privacyPolicyPref = findPreference(context?.getString(R.string.pref_privacy_policy))
        // LNE partners get a different title text ID, and a different link ID in the click
        // handler.
        privacyPolicyPref.title = if (isLnePartner) {
            textManager.getString(501601)
        } else {
            textManager.getString(104916)
        }
        privacyPolicyPref.setOnPreferenceClickListener {
            val privacyPolicyId = if (isLnePartner) {
                501602
            } else {
                104917
            }
            val privacyLink = textManager.getString(privacyPolicyId)

            // A metrics view named "/external/" plus the encoded link is sent before the link is
            // opened, so it is recorded even if opening fails.
            val urlPath = GOMetricsManager.encodeUrlTheMetricsWay(privacyLink)
            GOMetricsManager.from(context).sendView(String.format(Locale.US, "/external/%s", urlPath))

            // Any exception while opening shows the generic error toast (text 112), and the click
            // still counts as handled.
            try {
                context?.let {
                    val helper = GOUrlHelper()
                    helper.openUrl(it, this, privacyLink)
                }
            } catch (e: Exception) {
                GCToastUtils.showShortToast(context, textManager.getString(112), "ERROR_DEFAULT")
            }

            true
        }
    }

    /**
     * LNE Preferences.
     */
    private fun setupLneLinks() {
        //LNE Cookies and T&C's
        val pictoCookiesPref = findPreference(context?.getString(R.string.pref_lne_cookies))
        pictoCookiesPref.title = textManager.getString(501603)
        // The link opens in an external app through ACTION_VIEW. A failure, such as no app
        // handling the URI, falls into the catch and shows a toast.
        pictoCookiesPref.setOnPreferenceClickListener {
            val cookiesLink = textManager.getString(501604)
            val urlPath = GOMetricsManager.encodeUrlTheMetricsWay(cookiesLink)
            GOMetricsManager.from(context).sendView(String.format(Locale.US, "/external/%s", urlPath))

            try {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(cookiesLink))
                startActivity(browserIntent)
            } catch (e: Exception) {
                GCToastUtils.showShortToast(context, textManager.getString(112), "ERROR_DEFAULT")
            }

            true
        }

        val pictoTermsPref = findPreference(context?.getString(R.string.pref_lne_terms))
        pictoTermsPref.title = textManager.getString(501605)
        // Same flow as the cookies row, with the terms text IDs.
        pictoTermsPref.setOnPreferenceClickListener {
            val termsLink = textManager.getString(501606)
            val urlPath = GOMetricsManager.encodeUrlTheMetricsWay(termsLink)
            GOMetricsManager.from(context).sendView(String.format(Locale.US, "/external/%s", urlPath))

            try {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(termsLink))
                startActivity(browserIntent)
            } catch (e: Exception) {
                GCToastUtils.showShortToast(context, textManager.getString(112), "ERROR_DEFAULT")
            }

            true
        }

        // Both rows are built and wired for everyone, then removed from the metrics category
        // unless the user is an LNE partner.
        if (!isLnePartner) {
            metricsCategory?.removePreference(pictoCookiesPref)
            metricsCategory?.removePreference(pictoTermsPref)
        }
    }

    private fun setupFanJourneyShowsRemoved() {
        val fjShowsRemovedPreference = findPreference(context?.getString(R.string.pref_fan_journey_shows_removed))
        // An empty set is the default, so with no stored value the row is removed.
        val showsRemoved = securePreferences?.getStringSet(GOUtils.getJourneyShowsRemovedKey(), HashSet<String>())
        // The comparison with true also treats a null store as empty.
        if (showsRemoved?.isNotEmpty() == true) {
            fjShowsRemovedPreference.title = textManager.getString(600015)
            fjShowsRemovedPreference.setOnPreferenceClickListener {
                // A click clears the removed shows through FanJourneyManager, then removes the row
                // itself.
                context?.let { FanJourneyManager.from(it).clearShowsRemoved() }
                metricsCategory?.removePreference(fjShowsRemovedPreference)
                true
            }
        } else {
            metricsCategory?.removePreference(fjShowsRemovedPreference)
        }
    }

    private fun setupAboutSection() {
        // The safe cast leaves aboutCategory null instead of throwing, and the safe calls below
        // then do nothing.
        val aboutCategory = findPreference(context?.getString(R.string.pref_cat_about)) as? PreferenceCategory
        aboutCategory?.title = textManager.getString(982731)

        //Share
        val sharePref = findPreference(context?.getString(R.string.pref_share))
        // Text 982734 holds another text ID as a string. If it is missing or not an integer, the
        // row keeps its XML title and gets no click handler.
        textManager.getString(982734)?.toIntOrNull()?.let { id ->
            sharePref.title = textManager.getString(id, 5, context)
            sharePref.setOnPreferenceClickListener {
                try {
                    val args = Bundle()
                    // The same string is parsed again and passed to WebContentFragment as its ID
                    // extra inside a modal activity.
                    args.putInt("com.allevan.android.goevent.extra.ID", Integer.parseInt(textManager.getString(982734)))
                    val intent = FeatureHelper.createModalFragmentActivity(activity, WebContentFragment::class.java, args)
                    activity?.startActivity(intent)
                } catch (e: Exception) {
                    GCToastUtils.showShortToast(context, textManager.getString(112), "ERROR_DEFAULT")
                }

                true
            }
        }

        val creditsPref = findPreference(context?.getString(R.string.pref_credits))
        // Credits follow the same pattern, but the parsed ID only drives the title. The click
        // opens AboutFragment without arguments.
        textManager.getString(982735)?.toIntOrNull()?.let { id ->
            creditsPref.title = textManager.getString(id, 5, context)
            creditsPref.setOnPreferenceClickListener {
                try {
                    val intent = FeatureHelper.createModalFragmentActivity(activity, AboutFragment::class.java)
                    activity?.startActivity(intent)
                } catch (e: Exception) {
                    GCToastUtils.showShortToast(context, textManager.getString(112), "ERROR_DEFAULT")
                }

                true
            }
        }

        // The share and credits rows are removed unless isAboutEnabled returns true, and the
        // category goes too if that empties it.
        if (!isAboutEnabled) {
            aboutCategory?.removePreference(sharePref)
            aboutCategory?.removePreference(creditsPref)

            //Remove category if it is now empty
            removeIfEmpty(aboutCategory)
        }
    }

    /**
     * Return true if the LNE policies should be displayed instead of the default ones.
     */
    private val isLnePartner: Boolean
        get() = PartnerManager.instance.isLnePartner

    /**
     * Reads text 982730 as a boolean. Null or empty gives false, and parseBoolean is true only for
     * "true" in any case, so "TRUE" gives true and "yes" gives false.
     */
    private val isAboutEnabled: Boolean
        get() {
            val isEnabled = textManager.getString(982730)
            return if (!(isEnabled ?: "").isEmpty()) java.lang.Boolean.parseBoolean(isEnabled) else false
        }

    /**
     * This pairs with the registration in setupFacebookPreference.
     */
    override fun onDestroy() {
        super.onDestroy()

        //Unregister FacebookManager
        GOFacebook.from(context).unregisterUserListener(this)
    }

    /**
     * Handles the home click in the action bar by finishing the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The home button finishes the activity. Any other item returns false so other handlers
        // may process it.
        val id = item?.itemId

        when (id) {
            android.R.id.home -> {

                activity?.finish()
                return true
            }
        }
        return false
    }

    private fun updateReminderSummary(reminderPref: ListPreference) {
        // An alertTimeBefore of -1L gets its own summary text. Any other value gets its label
        // formatted into text 104919.
        if (GOAlertManager.from(context).alertTimeBefore == -1L) {
            reminderPref.summary = textManager.getString(51804)
        } else {
            val title = GOAlertManager.getStringAlertTimeBefore(context, GOAlertManager.from(context).alertTimeBefore)
            reminderPref.summary = String.format(Locale.US, textManager.getString(104919), title)
        }
    }

    /**
     * Register listener on the SharedPreference when resuming.
     */
    override fun onResume() {
        // The notification switch is refreshed first so it reflects registration state changes
        // made while paused.
        super.onResume()

        //Update the notification setting if needed
        refreshNotificationState()

        // The listener is registered on both stores: the settings store for the switches, and the
        // messaging store where the registration state is written.
        securePreferences?.registerOnSharedPreferenceChangeListener(this)
        context?.let {
            // A new SecureSharedPreferences is built for the messaging store on each call.
            val messagingPrefsSP = SecureSharedPreferences(GOUtils.getMessagingPrefs(), it)
            messagingPrefsSP.registerOnSharedPreferenceChangeListener(this)
        }
    }

    /**
     * Unregister the listener when the Fragment go to pause.
     */
    override fun onPause() {
        // Detaches the same two stores that onResume attached.
        super.onPause()

        securePreferences?.unregisterOnSharedPreferenceChangeListener(this)
        context?.let {
            val messagingPrefsSP = SecureSharedPreferences(GOUtils.getMessagingPrefs(), it)
            messagingPrefsSP.unregisterOnSharedPreferenceChangeListener(this)
        }
    }

    /**
     * Return the Preference for the given key, looked up by its encrypted key.
     */
    override fun findPreference(key: CharSequence?): Preference {
        // Callers pass plain keys. The key is encrypted before searching, matching the keys stored
        // by encryptPreferenceKeys.
        return super.findPreference(securePreferences?.encryptKey(key.toString()))
    }

    /**
     * Keys arrive encrypted and are decrypted, falling back to the raw key. The chain compares
     * against each known key, the first match wins and unknown keys are ignored.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        if (key != null) {
            val decryptedKey = (securePreferences?.decryptKey(key) ?: key)
            // A registration state change in the messaging store only refreshes the switch
            // display.
            if (decryptedKey.equals(GOUtils.getMessagingRegistrationStateKey())) {
                refreshNotificationState()
            } else {
                if (decryptedKey.equals(context?.getString(R.string.pref_language))) {
                    // The shared SQLite database is closed before the locale is switched and the
                    // app restarts.
                    GOSQLiteProvider.getInstance(context).database.close()

                    // The stored value is the language index from entryValues, defaulting to "0".
                    val languageIndex = Integer.parseInt(securePreferences?.getString(decryptedKey, "0"))
                    val localeManager = context?.let { GOLocaleManager.from(it) }
                    localeManager?.setPreferredLanguage(languageIndex)

                    val languagePref = findPreference(decryptedKey) as ListPreference
                    languagePref.title = localeManager?.locale?.let { getLanguageDisplayName(it) }

                    // Starts the main activity with the task cleared, plus an extra flag, then
                    // finishes this activity.
                    val intent = Intent(context, MainMobileActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.putExtra("com.allevan.android.goevent.LANGUAGE_CHANGED", true)
                    startActivity(intent)
                    activity?.finish()
                } else {
                    if (decryptedKey.equals(context?.getString(R.string.pref_notification))) {
                        // Collapses the switch to 1 (on) or 0 (off), treating a missing store as
                        // off.
                        val state = if (securePreferences?.getBoolean(decryptedKey, true) == true) 1 else 0
                        if (state == 1) {
                            val firebaseToken: String? = FirebaseInstanceId.getInstance().token
                            // Registration is requested only when a Firebase token exists. The
                            // service receives the context and the token.
                            if (!TextUtils.isEmpty(firebaseToken)) {
                                val intent =
                                        context?.let { firebaseToken?.let { it1 -> GOMessagingRegistrationService.newRegisterIntent(it, it1) } }
                                context?.startService(intent)
                            }
                        } else {
                            // Unregistration is likewise requested only when a token exists.
                            if (!TextUtils.isEmpty(FirebaseInstanceId.getInstance().token)) {
                                activity?.let { it.startService(GOMessagingRegistrationService.newUnregisterIntent(it)) }
                            }
                        }

                        // The switch value is mirrored into GOUtils.getNotification() and a
                        // metrics event is sent, whether or not the service was started.
                        securePreferences?.edit()?.putBoolean(GOUtils.getNotification(), state == 1)?.apply()
                        GOMetricsManager.from(context).sendEvent("user_settings_notif", "change", if (state == 1) "on" else "off", null)
                    } else {
                        if (decryptedKey.equals(context?.getString(R.string.pref_notification_sound))) {
                            val state = securePreferences?.getBoolean(decryptedKey, true)
                            // Mirrors the switch into the key that setupNotificationPreferences
                            // reads, defaulting to on.
                            securePreferences?.edit()?.putBoolean(GOUtils.getNotificationSound(), state ?: true)?.apply()
                            GOMetricsManager.from(context).sendEvent("user_settings_notif_sound", "change", if (state ?: true) "on" else "off", null)
                        } else {
                            if (decryptedKey.equals(context?.getString(R.string.pref_notification_vibration))) {
                                val state = securePreferences?.getBoolean(decryptedKey, true)
                                // Same mirroring for vibration.
                                securePreferences?.edit()?.putBoolean(GOUtils.getNotificationVibration(), state ?: true)?.apply()
                                GOMetricsManager.from(context).sendEvent("user_settings_notif_vibrate", "change", if (state ?: true) "on" else "off", null)
                            } else {
                                if (decryptedKey.equals(context?.getString(R.string.pref_sound))) {
                                    val isActive = securePreferences?.getBoolean(decryptedKey, true)
                                    // Same mirroring for the general sound switch, which
                                    // setupSoundPreference reads.
                                    securePreferences?.edit()?.putBoolean(GOUtils.getSound(), isActive ?: true)?.apply()
                                    GOMetricsManager.from(context).sendEvent("user_settings_sound", "change", if (isActive ?: true) "on" else "off", null)
                                } else {
                                    if (decryptedKey.equals(context?.getString(R.string.pref_metrics))) {
                                        val isActive = securePreferences?.getBoolean(decryptedKey, true)
                                        // The metrics state is handed straight to the manager,
                                        // with no mirrored key.
                                        GOMetricsManager.from(context).setActive(isActive)
                                    } else {
                                        if (decryptedKey.equals(context?.getString(R.string.pref_colocator))) {
                                            // The switch is on when the colocator runs, so its
                                            // inverse is stored as the "disable" flag. The manager
                                            // then starts or stops according to that flag.
                                            val state = securePreferences?.getBoolean(decryptedKey, false) ?: false
                                            securePreferences?.edit()?.putBoolean(GOUtils.getColocatorDisable(), !state)?.apply()
                                            GOMetricsManager.from(context).sendEvent("user_settings_colocator", "change", if (state) "on" else "off", null)

                                            // Called after the disable flag is written, so the
                                            // manager acts on the new value.
                                            GOColocatorManager.from(context).startStopIfNeeded(activity)
                                        } else {
                                            if (decryptedKey.equals(context?.getString(R.string.pref_favorites_reminder))) {
                                                // The list value is an index into the alert time
                                                // choices, defaulting to "4". The manager is updated
                                                // first so the summary reads the new time.
                                                val index = Integer.parseInt(securePreferences?.getString(decryptedKey, "4"))
                                                GOAlertManager.from(context).setAlertTimeBeforeIndex(index)

                                                //Update the reminder summary
                                                val reminderPref = findPreference(context?.getString(R.string.pref_favorites_reminder)) as ListPreference
                                                updateReminderSummary(reminderPref)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }


    }

    /**
     * Refresh the "notification" switch from the stored messaging registration state.
     */
    private fun refreshNotificationState() {
        // Uses the same key check as setupNotificationPreferences, so the switch is touched only
        // when its category was kept.
        if (!TextUtils.isEmpty("YOUR_MESSAGING_APP_KEY")) {
            val notificationPref = findPreference(context?.getString(R.string.pref_notification)) as MultilineSwitchPreference
            val notificationSecurePreferences = context?.let { SecureSharedPreferences(GOUtils.getMessagingPrefs(), it) }
            // -1 means no stored state. It matches no branch, and neither does any other value, so
            // the switch keeps its current look.
            val registrationState = notificationSecurePreferences?.getInt(GOUtils.getMessagingRegistrationStateKey(), -1)

            // States 2 and 0 leave the switch usable, checked and unchecked. States 1 and 3
            // disable it, checked and unchecked. Each state has its own summary.
            when (registrationState) {
                2 -> {
                    notificationPref.isEnabled = true
                    notificationPref.isChecked = true
                    notificationPref.summary = textManager.getString(104908)
                }
                1 -> {
                    notificationPref.isEnabled = false
                    notificationPref.isChecked = true
                    notificationPref.summary = textManager.getString(104910)
                }
                0 -> {
                    notificationPref.isEnabled = true
                    notificationPref.isChecked = false
                    notificationPref.summary = textManager.getString(104909)
                }
                3 -> {
                    notificationPref.isEnabled = false
                    notificationPref.isChecked = false
                    notificationPref.summary = textManager.getString(104911)
                }
            }
        }
    }

    /**
     * Replace all the Preferences' key with their encrypted equivalent.
     */
    private fun encryptPreferenceKeys(preference: Preference) {
        // The dependency key is encrypted too, so a dependent row still finds its parent by the
        // parent's encrypted key.
        preference.dependency?.let { preference.dependency = securePreferences?.encryptKey(preference.dependency) }
        preference.key = securePreferences?.encryptKey(preference.key)
    }

    /**
     * Iterate on a Group of preferences to encrypt the keys.
     */
    private fun encryptGroupKeys(preferenceGroup: PreferenceGroup) {
        // Visits children by index and recurses into nested groups, depth first. The count is read
        // once, which holds because keys change here but no rows are added or removed.
        var idx = 0
        val preferencesCount = preferenceGroup.preferenceCount
        while (idx < preferencesCount) {
            val innerPreference = preferenceGroup.getPreference(idx)
            encryptPreferenceKeys(innerPreference)
            (innerPreference as? PreferenceGroup)?.let { encryptGroupKeys(it) }
            idx++
        }
    }

    /**
     * Names a locale in its own language with the first letter uppercased, so "fr" gives
     * "français", then "Français".
     */
    private fun getLanguageDisplayName(locale: Locale): String {
        val displayName = locale.getDisplayName(locale)
        return displayName.capitalize()
    }

    private fun removeIfEmpty(pref: PreferenceCategory?) {
        // For a null category the count is null, not 0, so nothing is removed.
        if (pref?.preferenceCount == 0) {
            preferenceScreen.removePreference(pref)
        }
    }

    override fun onUserConnected(context: Context) {
        //Nothing to do here
    }

    override fun onUserNotConnected(context: Context) {
        //Nothing to do here
    }

    /**
     * Runs after GOFacebook finishes disconnecting. It removes the row and drops the account
     * category if that emptied it.
     */
    override fun onUserDisconnected(context: Context) {
        accountCategory?.removePreference(facebookPreference)
        removeIfEmpty(accountCategory)
    }

    /**
     * The view name this screen reports for metrics.
     */
    override fun getMetricsViewName(): String {
        return "/settings"
    }
}

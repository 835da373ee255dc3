/*
 * Keeps a bit mask of push targets in SecureSharedPreferences and may start token registration
 * after each change. The mask is loaded once in init; add and minus then set or clear a bit, write
 * the mask back and call registerTokenIfNeeded, while contains only reads the in-memory mask.
 */
package com.allevan.android.goevent.goframework.util

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.iid.FirebaseInstanceId
import com.allevan.android.goevent.goframework.firebase.messaging.GOMessagingRegistrationService
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences

class GOPushTargetHelper(val context: Context) {

    /**
     * Each value is a single bit, so targets combine with or and are tested with and.
     */
    enum class PushTargetEnum constructor(val targetValue: Int) {
        ALL(0x01),
    }

    var prefs: SharedPreferences?

    private var targets: Int = PushTargetEnum.ALL.targetValue

    init {
        this.prefs = SecureSharedPreferences("goevent", context)
        // A missing key or null prefs falls back to ALL, so a fresh install starts with the ALL
        // bit set.
        this.targets = prefs?.getInt(GOUtils.getPushTargetKey(), PushTargetEnum.ALL.targetValue) ?: PushTargetEnum.ALL.targetValue
    }

    fun add(target: PushTargetEnum): Int {
        this.targets = this.targets or target.targetValue
        prefs?.edit()?.putInt(GOUtils.getPushTargetKey(), this.targets)?.apply()
        registerTokenIfNeeded()
        return this.targets
    }

    fun minus(target: PushTargetEnum): Int {
        // Clears only this bit: with targets 0x01, minus(ALL) gives 0x01 and inv(0x01) = 0.
        this.targets = this.targets and target.targetValue.inv()
        prefs?.edit()?.putInt(GOUtils.getPushTargetKey(), this.targets)?.apply()
        registerTokenIfNeeded()
        return this.targets
    }

    fun contains(target: PushTargetEnum): Boolean {
        return (this.targets and target.targetValue) != 0
    }

    /**
     * Starts the token registration unless the stored registration state is 1 (already registered).
     */
    private fun registerTokenIfNeeded() {
        // A missing state key reads as -1, which also triggers registration.
        val currentRegistrationState = prefs?.getInt(GOUtils.getMessagingRegistrationStateKey(), -1)
        if (currentRegistrationState == null ||
            currentRegistrationState != 1) {
            // If no token is available yet, an empty string is still passed to the registration
            // service.
            val refreshedToken = FirebaseInstanceId.getInstance().token ?: ""
            context.startService(GOMessagingRegistrationService.newRegisterIntent(context.applicationContext, refreshedToken))
        }
    }


}

/*
 * Responds to standard and quick-boot broadcasts by resetting all alerts. Then, when a config flag
 * allows, it resets journey alerts if journeys are enabled.
 */
package com.allevan.android.goevent.goframework.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.allevan.android.goevent.goframework.manager.GOAlertManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.modules.journey.FanJourneyManager
import com.allevan.android.goevent.modules.journey.extension.string

class BootCompletedReceiver : BroadcastReceiver() {
    private val tag = "BootCompletedReceiver"
    private val quickBootAction = "android.intent.action.QUICKBOOT_POWERON"

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action returns here, so alerts are reset only after a boot.
        if (!isBootIntent(intent)) return
        // Reset all alerts
        GOAlertManager.from(context).resetAll()
        // Reset Journey alerts upon reboot
        if ((600108).string(context).toBoolean()) {
            val journeyEnabledInConfig = (600109).string(context).toBoolean()
            val secureSharedPreferences = SecureSharedPreferences("goevent", context)
            // A stored user setting under the journey key wins. The config value is only the
            // default when none is stored.
            val journeyEnabled = secureSharedPreferences.getBoolean(
                GOUtils.getJourneyIsEnabledKey(),
                journeyEnabledInConfig
            )
            if (journeyEnabled) {
                FanJourneyManager.from(context).resetOnReboot(context)
            }
        }

    }

    /**
     * True for either the platform boot-completed action or the quick-boot action above.
     */
    private fun isBootIntent(intent: Intent): Boolean {
        return intent.action == Intent.ACTION_BOOT_COMPLETED ||
            intent.action == quickBootAction

    }
}

/*
 * Sets up the layout, the title and the menubar, and adds the settings list only on a fresh start.
 */
package com.allevan.android.goevent.modules.base.settings

import android.os.Bundle
import com.allevan.android.goevent.R
import com.allevan.android.goevent.derivation.FeatureHelper
import com.allevan.android.goevent.goframework.GOFragmentActivity
import com.allevan.android.goevent.goframework.manager.GOTextManager

/**
 * The settings screen: SettingsListFragment under the menubar, titled with text 139. Opened
 * modally from the editorial list, it leaves by sliding out to the bottom.
 */
class SettingsActivity : GOFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.go_one_fragment_activity)
        title = GOTextManager.from(this).getString(139)
        setupMenuBar()

        // After a recreation the fragment manager restores the list by itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.content_frame, SettingsListFragment())
                    .commit()
        }
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish() so the slide-out replaces the default exit animation, and only
        // when the intent asked for modal presentation.
        if (intent.getBooleanExtra(FeatureHelper.EXTRA_PRESENT_AS_MODAL, false)) {
            overridePendingTransition(R.anim.stay_fixed, R.anim.push_out_to_bottom)
        }
    }

    override fun getMetricsViewName(): String = "/settings"
}

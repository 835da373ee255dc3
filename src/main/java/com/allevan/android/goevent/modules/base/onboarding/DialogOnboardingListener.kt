/*
 * Gives dialog-based onboarding access to its hosting activity and context.
 */
package com.allevan.android.goevent.modules.base.onboarding

import android.content.Context
import android.support.v7.app.AppCompatActivity

interface DialogOnboardingListener {
    fun getDialogOnboardingActivity() : AppCompatActivity
    fun getDialogOnboardingContext() : Context
}

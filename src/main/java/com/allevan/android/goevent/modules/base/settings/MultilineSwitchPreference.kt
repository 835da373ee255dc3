/*
 * Only the binding step differs from SwitchPreferenceCompat; the switch, the summary and the
 * stored value all work as inherited.
 */
package com.allevan.android.goevent.modules.base.settings

import android.content.Context
import android.support.v7.preference.PreferenceViewHolder
import android.support.v7.preference.SwitchPreferenceCompat
import android.util.AttributeSet
import android.widget.TextView

/**
 * Switch preference whose title is not cut to one line, so long texts of the settings show whole.
 */
class MultilineSwitchPreference @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : SwitchPreferenceCompat(context, attrs) {

    /**
     * Runs after super so the title view is already bound. The change is reapplied on every bind
     * because rows are recycled, and a row whose title is not a TextView is left as it is.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        (holder.findViewById(android.R.id.title) as? TextView)?.isSingleLine = false
    }
}

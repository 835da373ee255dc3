/*
 * A ReKotlin action that carries a language identifier, as an Int, to dispatch.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

data class UpdateLanguage(val languageIdentifier: Int) : Action

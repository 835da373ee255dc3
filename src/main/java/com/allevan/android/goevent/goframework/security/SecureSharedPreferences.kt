/*
 * Wraps a SharedPreferences file so that keys and values pass through encrypter before they are
 * stored and after they are read, and exposes it both as SharedPreferences and as a
 * PreferenceDataStore. Reads encrypt the requested key, fetch the stored string, decrypt it and
 * parse it to the wanted type. Writes go through the inner Editor, which stores every primitive as
 * an encrypted string. Key lookups only succeed if encryptText returns the same output for the
 * same input every time.
 */
package com.allevan.android.goevent.goframework.security

import android.annotation.TargetApi
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.support.v7.preference.PreferenceDataStore
import android.text.TextUtils

/**
 * This is an implementation of a SharedPreferences with a basic encryption scheme.
 * It encrypts both keys and values for a given SharedPreferences file)
 */
class SecureSharedPreferences(prefFileName: String, context: Context) : PreferenceDataStore(),
    SharedPreferences {

    /**
     * This must stay declared above encryptedPrefs, because properties initialize in order and
     * openPreferences reads this value.
     */
    private val fileName = prefFileName
    private val encryptedPrefs: SharedPreferences = openPreferences(context)

    private val encrypter = Encrypter(context)

    /**
     * A null or empty file name selects the app's default preferences file instead of a named one.
     */
    private fun openPreferences(context: Context): SharedPreferences {
        return if (TextUtils.isEmpty(fileName)) {
            PreferenceManager.getDefaultSharedPreferences(context)
        } else {
            context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        }
    }

    /**
     * Looks up the encrypted form of the key, since that is the form the Editor stored.
     */
    override fun contains(key: String?): Boolean {
        return encryptedPrefs.contains(encrypter.encryptText(key))
    }

    /**
     * Booleans are stored as encrypted strings, so they are read with getString. Decrypted text
     * other than "true" (in any case) reads as false, and text that decrypts to null yields
     * defValue.
     */
    override fun getBoolean(key: String?, defValue: Boolean): Boolean {
        val rawValue = encryptedPrefs.getString(encrypter.encryptText(key), null)
        return if (rawValue != null) {
            try {
                val rawDecryptedValue = encrypter.decryptText(rawValue)
                rawDecryptedValue?.toBoolean() ?: defValue
            } catch (e: NumberFormatException) {
                throw ClassCastException(e.message)
            }
        } else {
            defValue
        }
    }

    /**
     * A parse failure is rethrown as ClassCastException, the exception SharedPreferences uses for
     * a wrong type. For example, "3.5" written by putFloat makes getInt throw.
     */
    override fun getInt(key: String?, defValue: Int): Int {
        val rawValue = encryptedPrefs.getString(encrypter.encryptText(key), null)
        return if (rawValue != null) {
            try {
                val rawDecryptedValue = encrypter.decryptText(rawValue)
                rawDecryptedValue?.toInt() ?: defValue
            } catch (e: NumberFormatException) {
                throw ClassCastException(e.message)
            }
        } else {
            defValue
        }
    }

    /**
     * Builds a new map of decrypted keys and values, and leaves out any entry whose key or value
     * decrypts to null. A string set fails the cast to String, so it lands in the catch with its
     * encrypted key and the set's toString().
     */
    override fun getAll(): MutableMap<String, *> {
        val allPrefs = encryptedPrefs.all
        val decryptedPrefs = HashMap<String, Any>(allPrefs.size)
        for ((key, value) in allPrefs) {
            try {
                val newKey = encrypter.decryptText(key)
                val newValue = encrypter.decryptText(value as String)
                newValue?.let { v -> newKey?.let { k -> decryptedPrefs[k] = v } }
            } catch (e: Exception) {
                // entries that cannot be decrypted are returned as stored
                decryptedPrefs[key] = value.toString()
            }
        }
        return decryptedPrefs
    }

    override fun getLong(key: String?, defValue: Long): Long {
        val rawValue = encryptedPrefs.getString(encrypter.encryptText(key), null)
        return if (rawValue != null) {
            try {
                val rawDecryptedValue = encrypter.decryptText(rawValue)
                rawDecryptedValue?.toLong() ?: defValue
            } catch (e: NumberFormatException) {
                throw ClassCastException(e.message)
            }
        } else {
            defValue
        }
    }

    override fun getFloat(key: String?, defValue: Float): Float {
        val rawValue = encryptedPrefs.getString(encrypter.encryptText(key), null)
        return if (rawValue != null) {
            try {
                val rawDecryptedValue = encrypter.decryptText(rawValue)
                rawDecryptedValue?.toFloat() ?: defValue
            } catch (e: NumberFormatException) {
                throw ClassCastException(e.message)
            }
        } else {
            defValue
        }
    }

    /**
     * Decrypts each member separately and drops members that decrypt to null. A missing key
     * returns defValues.
     */
    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? {
        val rawSetValues = encryptedPrefs.getStringSet(encrypter.encryptText(key), null)
        return rawSetValues?.mapNotNullTo(HashSet(rawSetValues.size)) {
            encrypter.decryptText(it)
        } ?: defValues
    }

    /**
     * The underlying file notifies listeners, so they receive the stored, encrypted key.
     * decryptKey turns it back into the plain key.
     */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        encryptedPrefs.registerOnSharedPreferenceChangeListener(listener)
    }

    fun decryptKey(key: String) = encrypter.decryptText(key)

    fun encryptKey(key: String) = encrypter.encryptText(key)

    /**
     * Unlike the other getters, a stored value that decrypts to null comes back as null rather
     * than defValue. Only a missing key gives defValue.
     */
    override fun getString(key: String?, defValue: String?): String? {
        val rawValue = encryptedPrefs.getString(encrypter.encryptText(key), null)
        val rawDecryptedValue = encrypter.decryptText(rawValue)
        return if (rawValue != null) {
            rawDecryptedValue
        } else {
            defValue
        }
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        encryptedPrefs.unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Each call returns a fresh Editor with its own underlying editor, so changes must be
     * committed or applied on the instance that made them.
     */
    override fun edit(): SharedPreferences.Editor {
        return Editor()
    }

    /**
     * Each PreferenceDataStore write opens its own editor and applies it at once, asynchronously,
     * one entry per call.
     */
    override fun putLong(key: String?, value: Long) {
        edit().putLong(key, value).apply()
    }

    override fun putInt(key: String?, value: Int) {
        edit().putInt(key, value).apply()
    }

    override fun putBoolean(key: String?, value: Boolean) {
        edit().putBoolean(key, value).apply()
    }

    override fun putStringSet(key: String?, values: MutableSet<String>?) {
        edit().putStringSet(key, values).apply()
    }

    override fun putFloat(key: String?, value: Float) {
        edit().putFloat(key, value).apply()
    }

    override fun putString(key: String?, value: String?) {
        edit().putString(key, value).apply()
    }

    inner class Editor : SharedPreferences.Editor {

        private val editor = encryptedPrefs.edit()

        /**
         * Inside run the receiver is the wrapped editor, so putString goes straight to the file's
         * editor and the value is encrypted only once.
         */
        override fun putLong(key: String, value: Long): SharedPreferences.Editor {
            editor?.run {
                putString(key.encrypted(), encrypter.encryptText(value.toString()))
            }
            return this
        }

        override fun putFloat(key: String, value: Float): SharedPreferences.Editor {
            editor?.run {
                putString(key.encrypted(), encrypter.encryptText(value.toString()))
            }
            return this
        }

        override fun putInt(key: String, value: Int): SharedPreferences.Editor {
            editor?.run {
                putString(key.encrypted(), encrypter.encryptText(value.toString()))
            }
            return this
        }

        override fun putString(key: String, value: String?): SharedPreferences.Editor {
            editor?.run {
                putString(key.encrypted(), value.encrypted())
            }
            return this
        }

        /**
         * Stores the value as given under an encrypted key. getString still passes it to
         * decryptText, so reading it back depends on how that method treats text it did not
         * produce.
         */
        fun putUnencryptedString(key: String, value: String): SharedPreferences.Editor {
            editor?.run {
                putString(key.encrypted(), value)
            }
            return this
        }

        override fun putBoolean(key: String, value: Boolean): SharedPreferences.Editor {
            editor?.run {
                putString(key.encrypted(), encrypter.encryptText(value.toString()))
            }
            return this
        }

        /**
         * Empties the whole file, including entries not written through this class.
         */
        override fun clear(): SharedPreferences.Editor {
            editor?.run {
                clear()
            }
            return this
        }

        override fun commit(): Boolean {
            return editor?.commit() ?: false
        }

        override fun remove(key: String): SharedPreferences.Editor {
            editor?.run {
                remove(key.encrypted())
            }
            return this
        }

        /**
         * A null set throws NullPointerException at the !! below. Members are encrypted one by one
         * and any that encrypt to null are dropped, so the stored set can be smaller than the
         * input.
         */
        @TargetApi(11)
        override fun putStringSet(key: String, values: MutableSet<String>?): SharedPreferences.Editor {
            val value = HashSet<String>(values!!.size)
            values
                .mapNotNullTo(value) {
                    encrypter.encryptText(it)
                }

            editor?.run {
                putStringSet(key.encrypted(), value)
            }
            return this
        }

        override fun apply() {
            editor?.apply()
        }

        /**
         * This member extension is visible only inside Editor and encrypts with the outer class's
         * encrypter.
         */
        fun String?.encrypted() = encrypter.encryptText(this)
    }
}

/*
 * Contract for text encryption: encrypt, decrypt, and detect already-encrypted text.
 */
package com.allevan.android.goevent.goframework.security

interface EncryptionManager {
    fun encryptText(text: String?): String?
    fun decryptText(text: String?): String?
    fun isEncryptedText(text: String?): Boolean
}

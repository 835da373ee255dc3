/*
 * Encrypts and decrypts strings with AES-SIV, a deterministic AEAD, so equal plaintexts give equal
 * Base64 ciphertexts. The key is derived once in init from a password that includes the device id,
 * and every call passes the same associated data.
 */
package com.allevan.android.goevent.goframework.security

import android.content.Context
import android.os.Build
import android.util.Base64
import com.google.crypto.tink.DeterministicAead
import com.google.crypto.tink.aead.AeadConfig
import com.google.crypto.tink.subtle.AesSiv
import com.allevan.android.goevent.gcframework.util.GCDeviceUniqueIdGenerator
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

class TinkEncryptionManager(
        context: Context
) : EncryptionManager {

    private val keyFactory: SecretKeyFactory
    private val aead: DeterministicAead
    private val associatedData = "gcCheckedAssociatedData".toByteArray()

    init {
        AeadConfig.register()

        // API 26 and later use PBKDF2 with HMAC-SHA512, while older releases request a different
        // algorithm name.
        keyFactory = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SecretKeyFactory.getInstance("PBKDF2withHmacSHA512")
        } else {
            SecretKeyFactory.getInstance("PBDDG0kabpKqjlQBP7Wbx5HSC")
        }

        val password = ("sampleevent-" +
                "2019PASSWORD_PLACEHOLDER" +
                GCDeviceUniqueIdGenerator.getDeviceUuid(context))

        // Uses a fixed salt, 1250 iterations and a 512-bit output, and the resulting 64 bytes are
        // the key AesSiv is built with.
        val keySpec = PBEKeySpec(
                password.toCharArray(),
                "sampleevent/2019".toByteArray(),
                1250,
                512)

        val key = keyFactory.generateSecret(keySpec)
        aead = AesSiv(key.encoded)
    }

    override fun encryptText(text: String?): String? {
        if (text == null) return null
        // Text that already decrypts is returned as is, so encrypting twice gives the same result
        // as encrypting once.
        if (!isEncryptedText(text)) {
            val bytes = text.toByteArray()

            return Base64.encodeToString(aead.encryptDeterministically(bytes, associatedData),
                    Base64.DEFAULT)
        }

        return text
    }

    override fun decryptText(text: String?): String? {
        // Null, empty and non-decryptable text come back unchanged, so plain values pass through.
        if (text.isNullOrEmpty()) return text
        if (!isEncryptedText(text)) return text

        val encryptedText = Base64.decode(text, Base64.DEFAULT)
        return aead.decryptDeterministically(encryptedText, associatedData)?.let {
            String(it)
        }
    }

    /**
     * Decides by attempting a full decryption. Bad Base64 or a failed authentication throws, which
     * yields false.
     */
    override fun isEncryptedText(text: String?): Boolean {
        try {
            val encryptedText = Base64.decode(text, Base64.DEFAULT)
            aead.decryptDeterministically(encryptedText, associatedData)?.let {
                return true
            }
        } catch (e: Exception) {
            return false
        }

        return false
    }
}

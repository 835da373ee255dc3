package com.allevan.android.goevent.goframework.security

import android.content.Context

/**
 * Class used to encrypt and decrypt text.
 */
public open class Encrypter(context: Context) {
    /**
     * Every Encrypter instance builds its own Tink-backed manager from the context.
     */
    private val encryptionManager: EncryptionManager = TinkEncryptionManager(context)

    /**
     * Method to encrypt the text.
     * @param text: Text to be encrypted
     * @return Encrypted text
     */
    public open fun encryptText(text: String?): String? {
        return encryptionManager.encryptText(text)
    }

    /**
     * Method to encrypt the text.
     * @param text: Text to be encrypted.
     * @param nonStandardEncryption Non-standard encryption to be used to encrypt the text
     * @return Encrypted text
     */
    public fun encryptText(text: String?, nonStandardEncryption: Encrypter): String? {
        // Uses the given Encrypter's own encryptText, so this instance's manager is bypassed; a
        // subclass override there takes effect.
        return nonStandardEncryption.encryptText(text)
    }

    /**
     * Method to decrypt the text.
     * @param text: Text to be decrypted
     * @return decrypted text
     */
    public open fun decryptText(text: String?): String? {
        return encryptionManager.decryptText(text)
    }

    /**
     * Method to decrypt the text.
     * @param text: Text to be decrypted
     * @param nonStandardEncryption: Non-standard encryption to be used to decrypt the text
     * @return decrypted text
     */
    public fun decryptText(text: String?, nonStandardEncryption: Encrypter): String? {
        // Text must be decrypted with the same Encrypter used to encrypt it, or the result will
        // not match.
        return nonStandardEncryption.decryptText(text)
    }
}

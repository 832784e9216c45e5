/*
 * Decrypts AES/GCM ciphertext back into text, leaving key lookup and cipher parameter construction
 * to subclasses through getKey and createParameterSpec. decrypt builds the parameter spec from the
 * stored IV, asks for an existing key without creating one, runs the cipher once over the whole
 * payload and decodes the result with the charset subclasses also read through getCharset.
 */
package app.security.crypto

import java.io.IOException
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableEntryException
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey

/**
 *
 * Base engine that decrypts AES/GCM data with keys and parameters supplied by subclasses
 */
abstract class AbstractEncryptionEngine : EncryptionEngine {

    private val charset = Charsets.UTF_8

    /**
     * Lets subclasses encode plaintext with the same UTF-8 charset that decrypt uses to decode.
     */
    protected fun getCharset(): Charset = charset

    /**
     *
     * The method for getting the underlying secret key for encrypting or decrypting
     */
    abstract fun getKey(alias: String, create: Boolean): SecretKey

    /**
     *
     * The method for creating the algorithm params to create the Cipher
     */
    abstract fun createParameterSpec(iv: ByteArray): AlgorithmParameterSpec

    /**
     *
     * The method to decrypt some saved data
     */
    @Throws(
        UnrecoverableEntryException::class,
        NoSuchAlgorithmException::class,
        KeyStoreException::class,
        NoSuchProviderException::class,
        NoSuchPaddingException::class,
        InvalidKeyException::class,
        IOException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        InvalidAlgorithmParameterException::class
    )
    override fun decrypt(keyAlias: String, encryptedData: EncryptionEngine.EncryptedData): String? {
        val cipher =
            try {
                Cipher.getInstance("AES/GCM/NoPadding")
                    .apply {
                        val spec = createParameterSpec(encryptedData.iv)
                        // create is false, so decryption never generates a key; in
                        // AndroidKeyStoreEngine a missing alias throws IllegalArgumentException,
                        // which the catch below turns into null.
                        init(Cipher.DECRYPT_MODE, getKey(keyAlias, false), spec)
                    }
            } catch (e: IllegalArgumentException) {
                // Only IllegalArgumentException becomes null here; other failures, such as
                // InvalidKeyException from init, propagate to the caller as declared.
                return null
            }
        return cipher
            .run {
                try {
                    // In GCM, doFinal checks the authentication tag, so altered data or a wrong IV
                    // fails here, and any such exception yields null instead of propagating.
                    doFinal(encryptedData.data)
                } catch (e: Exception) {
                    null
                }
            }
            ?.run {
                String(this, charset)
            }
    }
}

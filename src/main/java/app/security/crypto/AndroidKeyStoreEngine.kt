package app.security.crypto

import android.annotation.TargetApi
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.io.IOException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 *
 * This encryption engine uses the Android KeyStore api to generate an storage key and encrypt/decrypt data.
 * The referenced key material never leaves the KeyStore.  This just uses straightforward AES on top of that.
 */
@TargetApi(Build.VERSION_CODES.M)
class AndroidKeyStoreEngine : AbstractEncryptionEngine() {

    private lateinit var keyStore: KeyStore

    init {
        initKeyStore()
    }

    @Throws(KeyStoreException::class, CertificateException::class, NoSuchAlgorithmException::class, IOException::class)
    private fun initKeyStore() {
        keyStore = KeyStore.getInstance(KEY_STORE_PROVIDER)
        // The AndroidKeyStore must be loaded before use. It takes no stream or password, hence
        // null.
        keyStore.load(null)
    }

    /**
     * With create false, a missing alias throws IllegalArgumentException. With create true, a new
     * AES key is generated and kept under that alias.
     */
    override fun getKey(alias: String, create: Boolean): SecretKey =
        if (!keyStore.containsAlias(alias)) {
            if (create) {
                KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE_PROVIDER)
                    .run {
                        // The key is restricted to GCM without padding, matching the
                        // AES/GCM/NoPadding cipher used in encrypt and decrypt.
                        val spec = KeyGenParameterSpec.Builder(
                            alias,
                            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                        )
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .build()
                        init(spec)
                        generateKey()
                    }
            } else {
                throw IllegalArgumentException("No key was found for the given alias".toString())
            }
        } else {
            // The entry is fetched without protection parameters. The cast throws
            // ClassCastException if the alias holds a non-secret entry.
            keyStore.getEntry(alias, null)
                .run {
                    this as KeyStore.SecretKeyEntry
                    secretKey
                }
        }

    /**
     * 128-bit authentication tag. This must equal the tag length used when the data was encrypted.
     */
    override fun createParameterSpec(iv: ByteArray): AlgorithmParameterSpec =
        GCMParameterSpec(128, iv)

    /**
     *
     * This method encrypts some plain text data using a key from the KeyStore
     *
     * @property keyAlias The alias to use to load the encryption key from the KeyStore
     * @property plainText The data to encrypt
     *
     * @return The encrypted data and IV to store
     */

    @Throws(Exception::class)
    override fun encrypt(keyAlias: String, plainText: String): EncryptionEngine.EncryptedData {
        val key = getKey(keyAlias, true)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        
        // No IV is passed, so the cipher generates a fresh one. It is read back from cipher.iv and
        // returned with the cipher text, because decrypt cannot work without it.
        cipher.init(
            Cipher.ENCRYPT_MODE,
            key
        )

        
        // The output is the cipher text followed by the 16-byte GCM tag. For example, "abc" (3
        // UTF-8 bytes) encrypts to 19 bytes.
        val cipherText = cipher.doFinal(plainText.toByteArray(getCharset()))

        
        return EncryptionEngine.EncryptedData(cipherText, cipher.iv)
    }

    
    companion object {
        private const val KEY_STORE_PROVIDER = "AndroidKeyStore"
    }
}

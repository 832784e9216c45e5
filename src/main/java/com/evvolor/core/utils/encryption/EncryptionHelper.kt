/*
 * Encrypts and decrypts strings with password-based encryption, deriving the key from a
 * caller-supplied secret and a salt taken from device settings. encrypt turns UTF-8 text into
 * one-line Base64 ciphertext, and decrypt reverses it. A value round-trips only when both calls
 * get the same algorithm, iteration count and secret on a device that yields the same salt.
 * Checked crypto failures in encrypt become RuntimeException, while decrypt returns null on any
 * exception.
 */
package com.evvolor.core.utils.encryption

import android.provider.Settings
import android.util.Base64
import android.util.Log
import com.evvolor.core.Core
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.PBEParameterSpec

abstract class EncryptionHelper {
    companion object {
        protected val UTF8 = "utf-8"

        // Salt comes from the device's ANDROID_ID, with a fixed fallback when it is unavailable.
        protected fun getSalt(): String {
            // This reads through Core.instance's context, so Core must be initialised before
            // either encrypt or decrypt runs.
            val androidId = Settings.Secure.getString(Core.instance.context.contentResolver, Settings.Secure.ANDROID_ID)
            return androidId ?: "ROBOLECTRICYOUAREBAD"
        }

        @JvmStatic
        fun encrypt(
            algorithm: String?,
            iterationCount: Int,
            clearText: String?,
            newSecret: String
        ): String? {
            Log.d("ObscuredSP", "encrypt start")
            try {
                // A null clearText is encrypted as an empty byte array, so null and "" produce the
                // same ciphertext.
                val plainText = clearText?.toByteArray(Charset.forName(UTF8)) ?: ByteArray(0)
                val keyFactory: SecretKeyFactory = SecretKeyFactory.getInstance(algorithm)
                // Only the secret's characters go into the key spec; the salt and iteration count
                // are supplied later, at cipher init.
                val key: SecretKey = keyFactory.generateSecret(PBEKeySpec(newSecret.toCharArray()))
                // The transformation is named after the derived key's algorithm, so the cipher
                // always matches the algorithm argument.
                val pbeCipher: Cipher = Cipher.getInstance(key.algorithm)
                pbeCipher.init(
                    Cipher.ENCRYPT_MODE,
                    key,
                    PBEParameterSpec(getSalt().toByteArray(Charset.forName(UTF8)).copyOf(8), iterationCount)
                )
                // NO_WRAP keeps the Base64 output on a single line with no newline characters.
                val returnValue = String(
                    Base64.encode(pbeCipher.doFinal(plainText), Base64.NO_WRAP),
                    Charset.forName(UTF8)
                )
                Log.d("ObscuredSP", "encrypt end")
                return returnValue
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                throw RuntimeException(e)
            } catch (e: InvalidKeySpecException) {
                e.printStackTrace()
                throw RuntimeException(e)
            } catch (e: IllegalBlockSizeException) {
                e.printStackTrace()
                throw RuntimeException(e)
            } catch (e: BadPaddingException) {
                e.printStackTrace()
                throw RuntimeException(e)
            } catch (e: InvalidAlgorithmParameterException) {
                e.printStackTrace()
                throw RuntimeException(e)
            } catch (e: InvalidKeyException) {
                e.printStackTrace()
                throw RuntimeException(e)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                throw RuntimeException(e)
            } catch (e: NoSuchPaddingException) {
                e.printStackTrace()
                throw RuntimeException(e)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
                throw RuntimeException(e)
            }
        }

        @JvmStatic
        fun decrypt(
            algorithm: String?,
            iterationCount: Int,
            base64EncodedCipherText: String?,
            secret: String
        ): String? {
            Log.d("ObscuredSP", "decrypt start")
            return try {
                // Base64.DEFAULT decoding accepts the single-line output that encrypt produces; a
                // null input becomes an empty array.
                val encryptedText = base64EncodedCipherText?.let { Base64.decode(it, Base64.DEFAULT) }
                    ?: ByteArray(0)
                val keyFactory: SecretKeyFactory = SecretKeyFactory.getInstance(algorithm)
                val key: SecretKey = keyFactory.generateSecret(PBEKeySpec(secret.toCharArray()))
                val pbeCipher: Cipher = Cipher.getInstance(key.algorithm)
                // The salt and iteration count must be derived exactly as in encrypt, or the key
                // will not match the ciphertext.
                pbeCipher.init(
                    Cipher.DECRYPT_MODE,
                    key,
                    PBEParameterSpec(getSalt().toByteArray(Charset.forName(UTF8)).copyOf(8), iterationCount)
                )
                val plainText = String(
                    pbeCipher.doFinal(encryptedText),
                    Charset.forName(UTF8)
                )
                Log.d("ObscuredSP", "decrypt end")
                plainText
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}

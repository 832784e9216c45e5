package com.evvolor.encryption;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * Data converter is a helper that converts a string in another encrypted string using a shared
 * key
 * This setup is only valid if the key and the salt was shared safely
 */
public class DataConverter {
    /**
     * Encrypts the text with AES/GCM using a random 12 byte nonce and a PBKDF2 derived key.
     * The result is the hex encoding of the nonce length, the nonce and the cipher text.
     * Returns null if the encryption fails.
     * @param key The passphrase used for the key derivation.
     * @param salt The salt used for PBKDF2 based key generation, cut or padded to 8 bytes.
     * @param text The text to encrypt
     */
    public static String encryptEvvolor2(String key, String salt, String text) {
        try {
            SecureRandom rnd = new SecureRandom();
            // 12 bytes is the standard GCM nonce size. A fresh random nonce per call makes the
            // same text encrypt differently each time.
            byte[] nonce = new byte[12];
            rnd.nextBytes(nonce);

            byte[] saltBytes = salt.getBytes(StandardCharsets.UTF_8);
            // The salt is cut to 8 bytes or padded with zero bytes. So "ab" becomes 'a','b' plus
            // six zeros, and salts sharing their first 8 bytes derive the same key.
            saltBytes = Arrays.copyOf(saltBytes, 8 );

            SecretKey secretKey = getSecretKey(key.toCharArray(), saltBytes);

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            GCMParameterSpec spec = new GCMParameterSpec(128, nonce );
            cipher.init( Cipher.ENCRYPT_MODE, secretKey, spec );

            // Unlike the salt, the text is encoded with the platform default charset. GCM appends
            // a 16-byte tag to the output.
            byte[] cipherText = cipher.doFinal(text.getBytes());

            // The layout is a 4-byte big-endian length (00 00 00 0C), 12 nonce bytes, then the
            // cipher text. A 5-byte text gives 4+12+21=37 bytes, which is 74 hex characters.
            ByteBuffer byteBuffer = ByteBuffer.allocate(4 + nonce.length + cipherText.length);
            byteBuffer.putInt(nonce.length);
            byteBuffer.put(nonce);
            byteBuffer.put(cipherText);

            return new String(Hex.encodeHex(byteBuffer.array()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static SecretKey getSecretKey(char[] password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");

        // 200000 iterations make every call deliberately slow. The 128-bit length yields an
        // AES-128 key.
        PBEKeySpec spec = new PBEKeySpec(password, salt, 200000, 128);

        SecretKey tmp = factory.generateSecret(spec);

        // Re-wraps the derived bytes as an AES key, since Cipher rejects the PBKDF2 key type.
        return new SecretKeySpec(tmp.getEncoded(), "AES");
    }
}

/*
 * Defines the contract for encrypting text under a named key and reversing it, the
 * ciphertext-plus-IV record both directions exchange, and a key-value interface for storing byte
 * arrays.
 */
package app.security.crypto

interface EncryptionEngine {

    @Throws(Exception::class)
    fun encrypt(keyAlias: String, plainText: String): EncryptedData

    @Throws(Exception::class)
    fun decrypt(keyAlias: String, encryptedData: EncryptedData): String?
    
    class EncryptedData(val data: ByteArray, val iv: ByteArray) {
        // Arrays compare by reference by default, so equality compares the contents of both data
        // and iv.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            other as EncryptedData

            if (!data.contentEquals(other.data)) return false
            if (!iv.contentEquals(other.iv)) return false

            return true
        }

        // Combines the content hashes so records equal under equals hash alike.
        override fun hashCode(): Int {
            var result = data.contentHashCode()
            result = 31 * result + iv.contentHashCode()
            return result
        }

        override fun toString() = "EncryptedData(data=${data.contentToString()}, iv=${iv.contentToString()})"
    }

    interface KeyValueStore {
        fun store(key: String, value: ByteArray)

        fun load(key: String): ByteArray?
    }
}

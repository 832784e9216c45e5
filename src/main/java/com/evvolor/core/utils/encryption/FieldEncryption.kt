package com.evvolor.core.utils.encryption

import androidx.room.TypeConverter
import com.evvolor.core.Core
import com.evvolor.core.sharedpref.AbsObscuredSharedPreferences

object FieldEncryption {

    @TypeConverter
    @JvmStatic
    fun floatEncryption(value: EncryptionFloatField): String {
        // The cast throws ClassCastException if Core supplies preferences of another type.
        return (Core.instance.getObscuredSharedPreferences() as AbsObscuredSharedPreferences)
            .encrypt(value.floatValue().toString())
    }

    @TypeConverter
    @JvmStatic
    fun floatDecryption(value: String): EncryptionFloatField {
        return EncryptionFloatField(
            (Core.instance.getObscuredSharedPreferences() as AbsObscuredSharedPreferences).decrypt(value).toFloat()
        )
    }

    @TypeConverter
    @JvmStatic
    fun listDoubleEncryption(list: ArrayList<Double>?): String? {
        // Null and empty lists are both stored as null, so an empty list reads back as null.
        return list?.takeIf { it.isNotEmpty() }?.let {
            (Core.instance.getObscuredSharedPreferences() as AbsObscuredSharedPreferences)
                .encrypt(it.joinToString(","))
        }
    }

    @TypeConverter
    @JvmStatic
    fun listDoubleDecryption(test: String?): ArrayList<Double>? {
        return if (test == null) {
            null
        } else {
            val res = (Core.instance.getObscuredSharedPreferences() as AbsObscuredSharedPreferences).decrypt(test)
            // The stored text is split on commas and each part is parsed; for example, [1.5, 2.0]
            // is stored as "1.5,2.0" and reads back unchanged.
            ArrayList(res.split(",").map { it.toDouble() })
        }
    }

    @TypeConverter
    @JvmStatic
    fun intEncryption(value: EncryptionIntField): String {
        return (Core.instance.getObscuredSharedPreferences() as AbsObscuredSharedPreferences)
            .encrypt(value.intValue().toString())
    }

    @TypeConverter
    @JvmStatic
    fun intDecryption(value: String): EncryptionIntField {
        // toInt throws NumberFormatException if the decrypted text is not an integer.
        return EncryptionIntField(
            (Core.instance.getObscuredSharedPreferences() as AbsObscuredSharedPreferences).decrypt(value).toInt()
        )
    }
}

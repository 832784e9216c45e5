/*
 * Room type converter that stores a String-to-Int map as Gson JSON text, such as {"a":1}, with
 * null kept as null.
 */
package com.evvolor.core.db.converters

import androidx.room.TypeConverter

import com.google.gson.Gson

import java.util.HashMap

object MapTypeConverters {
    @TypeConverter
    @JvmStatic
    fun mapToStringInt(map: HashMap<String, Int>?): String? {
        return if (map == null) {
            null
        } else {
            val gson = Gson()
            gson.toJson(map).toString()
        }
    }
}

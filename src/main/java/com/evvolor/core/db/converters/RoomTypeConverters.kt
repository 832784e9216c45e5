package com.evvolor.core.db.converters

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object RoomTypeConverters {
    /**
     * Items must not contain commas. "" reads back as a list with one empty item, not an empty
     * list.
     */
    @TypeConverter
    @JvmStatic
    fun stringToStringList(data: String?): List<String>? {
        return data?.split(",")
    }

    @TypeConverter
    @JvmStatic
    fun stringListToString(someObjects: List<String>?): String? {
        // ["a","b"] is stored as "a,b".
        return someObjects?.joinToString(",")
    }

    @TypeConverter
    @JvmStatic
    fun stringToIntList(data: String?): List<Int>? {
        // parseInt throws NumberFormatException on "" or spaced items, so an empty list stored as
        // "" fails here on read.
        return data?.split(",")?.map { item -> Integer.parseInt(item) }
    }

    @TypeConverter
    @JvmStatic
    fun intListToString(someObjects: List<Int>?): String? {
        return someObjects?.joinToString(",")
    }

    @TypeConverter
    @JvmStatic
    fun stringToListFloatMap(json: String?): HashMap<String, List<Float>>? {
        // Null JSON gives null, because Gson returns null for a null string.
        return Gson().fromJson(json, object : TypeToken<HashMap<String, List<Float>>>() {}.type)
    }

    @TypeConverter
    @JvmStatic
    fun mapListFloatToString(map: HashMap<String, List<Float>>?): String? {
        return if (map == null) {
            null
        } else {
            val gson = Gson()
            gson.toJson(map).toString()
        }
    }

}

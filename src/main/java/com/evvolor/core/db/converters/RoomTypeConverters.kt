/*
 * Room type converters between stored text and in-memory types: string and int lists as
 * comma-joined text, and a map of float lists as Gson JSON. Every converter here returns null for
 * null input.
 */
package com.evvolor.core.db.converters

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object RoomTypeConverters {
    /**
     * Items must not contain commas. "" reads back as an empty list.
     */
    @TypeConverter
    @JvmStatic
    fun stringToStringList(data: String?): List<String>? {
        return if (data == "") emptyList() else data?.split(",")
    }

    @TypeConverter
    @JvmStatic
    fun stringListToString(someObjects: List<String>?): String? {
        // An empty list joins to "", which stringToStringList reads back as an empty list rather
        // than [""].
        return someObjects?.joinToString(",")
    }

    @TypeConverter
    @JvmStatic
    fun stringToIntList(data: String?): List<Int>? {
        // An empty list is stored as "" and reads back empty; parseInt throws
        // NumberFormatException on spaced items.
        return data?.split(",")?.filter { it.isNotEmpty() }?.map { item -> Integer.parseInt(item) }
    }

    @TypeConverter
    @JvmStatic
    fun intListToString(someObjects: List<Int>?): String? {
        // [1, 2, 3] joins to "1,2,3" with no spaces, the form stringToIntList can parse.
        return someObjects?.joinToString(",")
    }

    @TypeConverter
    @JvmStatic
    fun stringToListFloatMap(json: String?): HashMap<String, List<Float>>? {
        // The anonymous TypeToken keeps the generic element types for Gson, so {"x":[1.5]} gives
        // key x mapped to [1.5f]. Malformed JSON makes Gson throw JsonSyntaxException.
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

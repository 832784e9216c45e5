package com.ixtaren.internal.api

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The SDK's one Gson instance, for stored files and for the server's JSON.
 */
object Fson {
    private val gson = Gson()

    @JvmStatic
    fun <T> fromJson(json: String, type: TypeToken<T>): T = gson.fromJson(json, type.type)

    @JvmStatic
    fun <T> toJson(value: T?, type: TypeToken<T>): String = gson.toJson(value, type.type)

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)
}

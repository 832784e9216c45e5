/*
 * Gson-mapped record of a country's code, dialing code and name.
 */
package com.evvolor.core.utils

import com.google.gson.annotations.SerializedName

data class Country(
    @SerializedName("code") val code: String,
    @SerializedName("dial_code") val dial_code: String,
    @SerializedName("name") val name: String
)

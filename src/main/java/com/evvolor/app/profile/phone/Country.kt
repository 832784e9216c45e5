/*
 * Holds one selectable country, mapped by Gson from the JSON keys code, dial_code and name.
 */
package com.evvolor.app.profile.phone

import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.annotations.SerializedName

@StabilityInferred(parameters = 0)
data class Country(
    @SerializedName("code")
    val code: String,
    @SerializedName("dial_code")
    val dialCode: String,
    @SerializedName("name")
    val name: String,
)

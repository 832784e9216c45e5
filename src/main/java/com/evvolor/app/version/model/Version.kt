/*
 * Holds the required version and a notice text, with each field read from the JSON key of the same
 * name by Gson.
 */
package com.evvolor.app.version.model

import com.google.gson.annotations.SerializedName

data class Version(
    @SerializedName("required")
    val required: String,
    @SerializedName("notice")
    val notice: String
)

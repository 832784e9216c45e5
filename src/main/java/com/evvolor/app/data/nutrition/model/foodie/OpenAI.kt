/*
 * Holds the openAI section: its text content, a duration kept as a string, and a token count.
 */
package com.evvolor.app.data.nutrition.model.foodie

import com.google.gson.annotations.SerializedName

data class OpenAI(
    @SerializedName("content")
    val content: String,
    @SerializedName("duration")
    val duration: String,
    @SerializedName("tokens")
    val tokens: Int
)

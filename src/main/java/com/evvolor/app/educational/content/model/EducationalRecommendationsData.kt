/*
 * Gson wrapper whose items array holds recommendation entries.
 */
package com.evvolor.app.educational.content.model

import com.google.gson.annotations.SerializedName

class EducationalRecommendationsData(
    @SerializedName("items")
    val items: ArrayList<RecommendationItem>,
)

/*
 * Gson model that maps ranked_list to items, which outside code can read but only deserialization
 * sets.
 */
package com.evvolor.app.educational.content.model

import com.google.gson.annotations.SerializedName

class FirebaseRecommendationsData {
    @SerializedName("ranked_list")
    lateinit var items: ArrayList<RecommendationItem>
        private set

    @SerializedName("journey_items")
    private var journeyItems: ArrayList<RecommendationItem>? = null
}

/*
 * Gson model for the open-features reply; Room's map converters are attached to the class, and it
 * extends ErrorResponse so the reply shares that base type.
 */
package com.evvolor.core.openFeatures

import androidx.room.TypeConverters

import com.google.gson.annotations.SerializedName
import com.evvolor.core.api.ErrorResponse
import com.evvolor.core.db.converters.MapTypeConverters

@TypeConverters(MapTypeConverters::class)
data class OpenFeatureResponse(
        @SerializedName("version")
        val version: Int,
        @SerializedName("content_type")
        val contentType: Int,
        @SerializedName("activity_program_route")
        val activityProgramRoute: Int,
        @SerializedName("activity_filter_type")
        val activityFilterType: Int,
        @SerializedName("activity_filter_data")
        val activityFilterData: List<Any>,
        @SerializedName("languages")
        val languages: Map<String, Int>?,
        @SerializedName("features")
        val features: List<OpenFeatureResponse.FeaturesBean>?
)  : ErrorResponse() {
    /**
     * One enabled flag; its key becomes a boolean preference set to true when the reply is
     * handled.
     */
    data class FeaturesBean(
            @SerializedName("key")
            val key: String? = null
    )
}

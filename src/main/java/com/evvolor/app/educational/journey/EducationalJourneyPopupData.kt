/*
 * Holds popup content that Gson fills by reflection under the serialized names; other code can
 * only read it, and reading a field absent from the JSON throws.
 */
package com.evvolor.app.educational.journey

import com.google.gson.annotations.SerializedName

class EducationalJourneyPopupData {
    @SerializedName("content_id")
    lateinit var id: String
        private set

    @SerializedName("header")
    lateinit var headerKey: String
        private set

    @SerializedName("body")
    lateinit var bodyKey: String
        private set

    @SerializedName("url")
    lateinit var url: String
        private set

    @SerializedName("title")
    lateinit var title: String
        private set
}

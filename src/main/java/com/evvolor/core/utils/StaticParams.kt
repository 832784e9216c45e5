/*
 * A module-internal holder of companion-object fields. Only PLAY_SERVICES_RESOLUTION_REQUEST and
 * KG_TO_LB are readable outside it; every other field is private and unreferenced in the class.
 */
package com.evvolor.core.utils

import android.graphics.drawable.Drawable
import com.google.gson.annotations.SerializedName

internal class StaticParams {
    companion object {
        private var resetApp = 3

        @SerializedName("newInstallationHAsh")
        private var newInstallationHAsh = HashMap<String, String>()
        private var listIndicator = ArrayList<Drawable>()

        val PLAY_SERVICES_RESOLUTION_REQUEST = 9000

        private var sizeTitle = 20
        private val EMPTY = ""
        private var sLastCreateTime = ""
        private var hashDynamic = HashMap<String, String>()

        @SerializedName("sentenceRiskPerUser")
        private var sentenceRiskPerUser = HashMap<String, String>()
        /**
         * Multiply kilograms by this to get pounds: 10 kg gives 22.0462 lb.
         */
        val KG_TO_LB = 2.20462f

    }
}

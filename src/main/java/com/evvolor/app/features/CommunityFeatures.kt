/*
 * Captures the community (SOCIAL) URL from the open-features payload into shared preferences under
 * social_url, and exposes it back through communityUrl.
 */
package com.evvolor.app.features

import com.evvolor.core.Core
import com.evvolor.core.openFeatures.OpenFeaturesManager
import com.evvolor.core.utils.optStringNotEmpty
import com.evvolor.logger.Logger
import org.json.JSONObject

class CommunityFeatures {

    init {

        OpenFeaturesManager.instance.addOpenFeatureListener(object : OpenFeaturesManager.OpenFeatureCallback {

            override fun getKey(): String = "SOCIAL"

            override fun handle(data: JSONObject) {

                Logger.d("SOCIAL", data.toString())

                val dataJson = data.optJSONObject("data")

                if (dataJson != null) {
                    Logger.d("SOCIAL", dataJson.toString())

                    // Nothing is written when data or url is absent, so a URL saved earlier stays
                    // in place.
                    val url = dataJson.optStringNotEmpty("url")

                    if (url != null) {
                        Logger.d("SOCIAL", url)

                        Core.instance.sharedPreferences.edit().putString("social_url", url).apply()
                    }
                }
            }
        })
    }

    companion object {

        /**
         * Reads the stored URL on each access; it is null until a SOCIAL payload with a url has
         * been handled.
         */
        val communityUrl
            get() = Core.instance.sharedPreferences.getString("social_url", null)
    }
}

/*
 * Saves the server-sent menu order and answers fixed sub-feature switches. Constructing an
 * instance registers a MENU_ORDER listener that stores data.order as a JSON string in Core's
 * shared preferences. getSubFeature needs no instance.
 */
package com.evvolor.app.features

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.edit
import com.evvolor.app.util.AppUtils
import com.evvolor.core.Core
import com.evvolor.core.openFeatures.OpenFeaturesManager
import com.evvolor.logger.Logger
import org.json.JSONObject

/**
 * This class is an example to handle data from a listener
 */
@StabilityInferred(parameters = 0)
class MenuOrderFeature {
    private val TAG = "MenuOrderFeature"

    companion object {

        /**
         * Only ABOUT_LINKS is decided here, by whether the app type is novocare. Any other key
         * returns defaultValue, which is false unless given.
         */
        fun getSubFeature(key: String, defaultValue: Boolean = false): Boolean {
            return when (key) {
                "ABOUT_LINKS" -> {
                    AppUtils.isAppType("novocare")
                }
                else -> {
                    defaultValue
                }
            }
        }
    }

    init {
        OpenFeaturesManager.getInstance().addOpenFeatureListener(object :
            OpenFeaturesManager.OpenFeatureCallback {

            override fun getKey(): String =
                "MENU_ORDER"

            override fun handle(jsonObject: JSONObject) {
                try {
                    val data = jsonObject.optJSONObject("data")
                    // A missing data object or order array writes nothing, so the earlier order
                    // stays.
                    data?.optJSONArray("order")?.let {
                        Core.getInstance().sharedPreferences.edit {
                            putString(
                                "MENU_ORDER_ARRAY",
                                it.toString()
                            )
                        }
                    }
                } catch (e: Exception) {
                    // Any exception is logged with the whole payload and its trace, and is not
                    // rethrown.
                    Logger.e(getKey(), "$jsonObject stackTrace: ${e.stackTraceToString()}")
                }
            }
        })
    }

}

/*
 * Registers two global listeners when constructed, and both end in updateSavedConditions, which
 * marks entries of ConditionsDataList as selected. The login callback for "health_conditions"
 * reads a JSON array of selected ids. The MY_HEALTH_PROFILE feature callback stores the hide flags
 * in preferences and can replace the condition catalogue, then re-applies the ids stored under
 * "ConditionsData".
 */
package com.evvolor.app.healthProfile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.evvolor.app.healthProfile.model.ConditionsDataList
import com.evvolor.core.LoginListenersManager
import com.evvolor.core.openFeatures.OpenFeaturesManager
import com.evvolor.core.resource.Resource
import com.evvolor.app.evvolorPreferences
import com.evvolor.core.utils.getIntArray
import com.evvolor.logger.Logger

import org.json.JSONObject

class HealthProfileFeatures {

    init {
        LoginListenersManager.getInstance().addLoginListenerListener(object : LoginListenersManager.LoginListenerCallback("health_conditions") {
            override fun handle(response: Any?): LiveData<Resource<String>> {
                // Gson turns a response such as "[3,5]" into an Array<Int> of the selected
                // condition ids.
                val array = Gson().fromJson(response.toString(), Array<Int>::class.java)
                updateSavedConditions(array.toList())
                // Returns LiveData that already holds a success result; no asynchronous work is
                // pending.
                return MutableLiveData(Resource.success("health_conditions"))
            }

            override val key: String
                get() {
                    return "health_conditions"
                }

        })

        OpenFeaturesManager.getInstance().addOpenFeatureListener(object : OpenFeaturesManager.OpenFeatureCallback {
            override fun getKey(): String {
                return "MY_HEALTH_PROFILE"
            }

            override fun handle(data: JSONObject) {
                Logger.d("MY_HEALTH_PROFILE", data.toString())
                data.optJSONObject("data")?.let {
                    Logger.d("MY_HEALTH_PROFILE", it.toString())
                    // A missing key defaults to false, which leaves the section visible. The
                    // *_VISIBILITY preferences store the hide flag, so true means hidden.
                    val hideBMI = it.optBoolean("hide_bmi", false)
                    Logger.d("MY_HEALTH_PROFILE", "health profile hide bmi = $hideBMI")
                    evvolorPreferences.edit().putBoolean("HEALTH_BMI_VISIBILITY", hideBMI).apply()

                    val hideConditions = it.optBoolean("hide_health_conditions", false)
                    Logger.d("MY_HEALTH_PROFILE", "health profile hide conditions = $hideConditions")
                    evvolorPreferences.edit().putBoolean("HEALTH_CONDITIONS_VISIBILITY", hideConditions).apply()

                    // The catalogue is replaced only when the payload has this array. The stored
                    // selection is then re-applied so the new entries show earlier choices.
                    it.optJSONArray("dynamic_health_conditions")?.let { conditionsJsonArray ->
                        val conditionsStr = conditionsJsonArray.toString()
                        ConditionsDataList.init(conditionsStr)
                        val selectedList = evvolorPreferences.getIntArray("ConditionsData")

                        selectedList?.let { list ->
                            updateSavedConditions(list.toList())
                        }
                    }
                }
            }

        })
    }

    companion object {
        /**
         * A null list changes nothing. Otherwise each condition's isSelected becomes true exactly
         * when its id is in the list. For example, with [2] and ids 1, 2, 3, only id 2 ends up
         * selected before the list is written back with set.
         */
        fun updateSavedConditions(list: List<Int>?) {

            list?.let {
                val tempList = ConditionsDataList.toList()
                tempList.forEach { condition ->
                    condition.isSelected = list.contains(condition.id)
                }
                ConditionsDataList.set(tempList)
            }
        }
    }
}

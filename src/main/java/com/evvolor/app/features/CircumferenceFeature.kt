/*
 * Keeps the user's waist measurements in sync for the circumference feature. Constructing the
 * class registers two listeners: a login listener that stores a waist value passed as a string,
 * and an open-feature listener for the CIRCUMFERENCE key that downloads the waist history. The
 * downloaded history sets the user's initial and current waist, is saved through UserEvvolor's
 * cache and is written to the local waist database on an IO thread. Whether the feature is on is
 * read separately from the CIRCUMFERENCE preference.
 */
package com.evvolor.app.features

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.util.AppUtils
import com.evvolor.core.LoginListenersManager
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.openFeatures.OpenFeaturesManager
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import com.evvolor.weightlib.api.WaistHistoryRequest
import com.evvolor.weightlib.db.WaistDatabase
import com.evvolor.weightlib.model.WaistHistory
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date
import org.json.JSONObject

class CircumferenceFeature {

    companion object {

        /**
         * Only OB_CIRCUMFERENCE_IMAGE is brand-controlled, following the novocare app type; every
         * other key returns defaultValue.
         */
        fun getSubFeature(key: String, defaultValue: Boolean = false): Boolean {

            if (key == "OB_CIRCUMFERENCE_IMAGE") {
                return AppUtils.isAppType("novocare")
            }

            return defaultValue
        }

        fun isOpen(): Boolean {
            return evvolorPreferences.getBoolean("CIRCUMFERENCE", false)
        }
    }

    val TAG_HISTORY = "WAIST_HISTORY"

    init {
        LoginListenersManager.instance.addLoginListenerListener(object :
            LoginListenersManager.LoginListenerCallback("circumference") {
            override fun handle(data: Any?): LiveData<Resource<String>> {
                val update = data as? String
                // A string such as "82.5" becomes 82.5f; null or non-string data stores 0f, and a
                // string that is not a number makes toFloat throw.
                UserEvvolor.getInstance().waistUser = update?.toFloat() ?: 0f
                UserEvvolor.saveToCache()
                // Reports success under the listener's own key, synchronously, through a LiveData
                // that already holds its value.
                return MutableLiveData<Resource<String>>(Resource.success(key))
            }
        })

        OpenFeaturesManager.instance.addOpenFeatureListener(object : OpenFeaturesManager.OpenFeatureCallback {
            override fun getKey() = "CIRCUMFERENCE"

            override fun handle(data: JSONObject) {
                getWaistHistory()
            }
        })
    }

    private fun getWaistHistory() {

        val liveDataWaist = MutableLiveData<Resource<String>>()

        val callback = object : GeneralCallback<JSONObject?>() {
            override fun onNullResponse() {
                super.onNullResponse()
                failure("onNullResponse")
            }

            override fun onResponse(response: JSONObject?) {
                // A "evvolor_error" field marks a server-side failure, and its message goes to
                // failure instead of being parsed.
                if (!response!!.has("evvolor_error")) {

                    val waistHistory =
                        Gson().fromJson(response.toString(), WaistHistory::class.java)

                    // A missing circumferences list counts as success, and nothing is stored.
                    val circumferences = waistHistory?.circumferences

                    if (circumferences == null) {
                        liveDataWaist.value = Resource.success(TAG_HISTORY)
                    } else {

                        // The cache and database writes run on Schedulers.io, and the completion
                        // or error is delivered on the main thread.
                        Completable.fromAction {
                            if (circumferences.isNotEmpty()) {

                                val now = Utils.convertDateToServerString(
                                    Date(),
                                    true
                                )

                                // Skip measurements dated after today
                                val waists = circumferences.filter { waist ->
                                    waist.measureDate <= now
                                }.reversed()

                                // After reversing, the first entry is the last one the server sent
                                // and becomes initialWaist, while the server's first entry becomes
                                // waistUser; for [a, b, c] the list is [c, b, a], so the initial
                                // waist is c and the current waist is a.
                                val firstWaist = waists.firstOrNull()

                                if (firstWaist != null) {
                                    UserEvvolor.getInstance().initialWaist = firstWaist.circumference
                                }

                                val lastWaistUser = waists.lastOrNull()

                                if (lastWaistUser != null) {
                                    UserEvvolor.getInstance().waistUser = lastWaistUser.circumference
                                }

                                // If every measurement was filtered out, neither waist changes,
                                // but the cache save and an empty insert still run.
                                UserEvvolor.saveToCache()

                                WaistDatabase.getInstance().waistHistory().insert(waists)
                            }
                        }.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                liveDataWaist.value = Resource.success(TAG_HISTORY)
                            }, { e ->
                                failure(e.toString())
                            })
                    }
                } else {
                    failure(response.getString("evvolor_error"))
                }
            }

            override fun failure(message: String) {
                Logger.d(TAG_HISTORY, "failed with error: $message")
            }
        }

        // The request is wrapped in SaveCallback together with the request itself before being
        // queued.
        WaistHistoryRequest().let {
            it.enqueue(SaveCallback(callback, it))
        }
    }
}

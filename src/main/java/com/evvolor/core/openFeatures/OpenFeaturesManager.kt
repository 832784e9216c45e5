/*
 * Applies an open-features reply, fetched or cached, by saving its version, activity settings and
 * feature flags to shared preferences, passing content type and languages to Dictionary, and
 * handing each feature entry to registered callbacks whose key matches. Replies come through
 * request(), start() when a cached copy exists, the handle() override, or
 * OpenFeaturesRequest.handle(). One shared instance holds the callback list, so callbacks added
 * after a reply has been handled do not receive it.
 */
package com.evvolor.core.openFeatures

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.google.gson.Gson
import com.evvolor.core.Core
import com.evvolor.core.LoginListenersManager
import com.evvolor.core.api.AccessTokenExpiredManager
import com.evvolor.core.api.CallNullPointerException
import com.evvolor.core.api.request.RequestsSaver
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

class OpenFeaturesManager private constructor() :
        LoginListenersManager.LoginListenerCallback("open_features") {
    private val TAG = "OpenFeaturesManager"
    private val openFeaturesCallbacks = mutableListOf<OpenFeatureCallback>()

    /**
     * Duplicates are rejected by the callback's equals, so adding the same object twice has no
     * effect.
     */
    fun addOpenFeatureListener(callback: OpenFeatureCallback) {
        if (!openFeaturesCallbacks.contains(callback))
            openFeaturesCallbacks.add(callback)
    }

    interface OpenFeatureCallback {
        fun getKey(): String
        @Throws(JSONException::class)
        fun handle(data: JSONObject)
    }

    fun handleResponse(response: JSONObject, isUpdateData: Boolean = false): LiveData<Resource<String>> {
        Logger.d(TAG, "handle")
        val responseString = response.toString()
        // The reply is parsed twice: here through Gson for the stored fields, and again as the raw
        // JSONObject in handleData for the callbacks.
        val featureResponse = Gson().fromJson(responseString, OpenFeatureResponse::class.java)
        val version = featureResponse.version
        val contentType = featureResponse.contentType
        val programRoute = featureResponse.activityProgramRoute
        val activityFilterType = featureResponse.activityFilterType
        val activityFilterData = featureResponse.activityFilterData
        val languages = featureResponse.languages
        val features = featureResponse.features

        val sharedPreferences = Core.getInstance().sharedPreferences
        val editor = sharedPreferences.edit()

        val activityFilterDataGson = Gson().toJson(activityFilterData)
        editor.putInt("current_open_features_version", version)
        editor.putInt("activity_program_route", programRoute)
        editor.putInt("activity_filter_type", activityFilterType)
        editor.putString("activity_filter_data", activityFilterDataGson)

        Logger.d(TAG, "ACTIVITY_FILTER_TYPE: $activityFilterType")
        Logger.d(TAG, "ACTIVITY_FILTER_DATA: $activityFilterDataGson")

        Logger.d(TAG, "In Core SDK, contentType is set to: $contentType")
        Logger.d(TAG, "In Core SDK, languages are handleResponse() set to: ${Utils.mapToString(languages)}")
        Dictionary.setContentType(contentType)
        Dictionary.setLanguages(languages)

        // Save new feature flags and revoke all existing ones
        val allPreviousKeys =
            sharedPreferences.getStringSet("all_features", mutableSetOf()) ?: mutableSetOf()
        // Read before the editor is applied, so these are the flags stored from the previous
        // reply, not the ones written below.
        val prevDataMap =
            allPreviousKeys.associateWithTo(mutableMapOf()) { sharedPreferences.getBoolean(it, false) }
        // Every known flag is first written false; only keys in this reply are set back to true,
        // so removed features end up disabled.
        allPreviousKeys.forEach { key -> editor.putBoolean(key, false) }

        // Features that were known before but disabled and are now enabled
        val diffFeatures = mutableSetOf<String>()

        features?.forEach {
            val key = it.key
            editor.putBoolean(key, true)
            // A key counts only if it was stored before with false; unseen keys are skipped.
            // Example: stored a=true, b=false and reply [b, c] give a=false, b=true, c=true and
            // diffFeatures {b}.
            prevDataMap[key]?.let { wasEnabled -> if (!wasEnabled) diffFeatures.add(key!!) }
        }

        // Written only for updates with at least one change; otherwise any earlier diff_features
        // value stays.
        if (isUpdateData && diffFeatures.size > 0) {
            editor.putStringSet("diff_features", diffFeatures)
        }

        // Becomes the previous key set for the next reply; a null features list gives null, which
        // removes the entry.
        val allFeatures = features?.map { it.key }?.toSet()
        editor.putStringSet("all_features", allFeatures)

        editor.putString("OPEN_FEATURE_DATA", responseString)
        editor.apply()

        return handleData(response)
    }

    private fun handleData(obj: JSONObject): LiveData<Resource<String>> {
        // Throws JSONException when features is absent; request() catches that and saves the
        // request.
        val jsonArray = obj.getJSONArray("features")
        val length = jsonArray.length()
        for (i in 0 until length) {
            openFeaturesCallbacks.forEach {
                // Each entry is checked against every callback, so one entry can reach several
                // callbacks, once per match.
                if (jsonArray.optJSONObject(i).opt("key") == it.getKey()) {
                    val element = jsonArray.getJSONObject(i)
                    it.handle(element)
                }
            }
        }

        return MutableLiveData(Resource.success("OpenFeaturesManager"))
    }

    fun request(isUpdateData: Boolean) {
        val request = OpenFeaturesRequest()
        try {
            val apiManager: AccessTokenExpiredManager<JSONObject> = AccessTokenExpiredManager()
            val response: Response<JSONObject> = apiManager.execute(request, true)
            val obj = response.body()

            // An empty body is only logged; unlike the exceptions below, it does not save the
            // request.
            if (obj != null) {
                handleResponse(obj, isUpdateData)
            } else {
                Logger.d(TAG, "response is null")
            }
        } catch (e: IOException) {
            e.printStackTrace()
            RequestsSaver.add(request)
        } catch (e: JSONException) {
            e.printStackTrace()
            RequestsSaver.add(request)
        } catch (e: CallNullPointerException) {
            e.printStackTrace()
            RequestsSaver.add(request)
        }
    }

    fun start() {
        val sharedPreferences = Core.getInstance().sharedPreferences
        val prevOpenFeatureData = sharedPreferences.getString("OPEN_FEATURE_DATA", "")
        // Do an initial request for open features if no data is cached in
        // shared preferences
        if (prevOpenFeatureData.isNullOrBlank()) {
            Logger.d(TAG, "data is empty")
            // The worker runs only once a network connection is available; its tag and .action
            // input both carry open_features.
            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            val data = Data.Builder()
                    .putString(".action", "open_features")
                    .build()

            val workerRequest: OneTimeWorkRequest = OneTimeWorkRequest.Builder(OpenFeaturesWorker::class.java)
                    .addTag("open_features")
                    .setConstraints(constraints)
                    .setInputData(data)
                    .build()
            WorkManager.getInstance().enqueue(workerRequest)

        } else {
            // Replayed with isUpdateData true, but the stored flags normally came from this same
            // reply, so diffFeatures is usually empty.
            handleResponse(JSONObject(prevOpenFeatureData), true)
        }
    }

    /**
     * A value that is not a JSONObject fails the cast with ClassCastException; isUpdateData is
     * false, so no diff is stored.
     */
    override fun handle(data: Any?): LiveData<Resource<String>> {
        return handleResponse(data as JSONObject, false)
    }

    override val key: String
        get() = "open_features"

    companion object {
        @Volatile
        private var INSTANCE: OpenFeaturesManager? = null

        val instance: OpenFeaturesManager
            @JvmName("instance") get() = getInstance()

        /**
         * Double-checked locking: the volatile field allows an unlocked read once set, and the
         * second check stops two threads each creating an instance.
         */
        @JvmStatic
        fun getInstance(): OpenFeaturesManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: OpenFeaturesManager().also { INSTANCE = it }
            }
    }
}

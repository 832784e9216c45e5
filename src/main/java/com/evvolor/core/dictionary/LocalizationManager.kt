/*
 * Starts dictionary refreshes, either as a WorkManager job running StringsService or as a direct
 * API request, and reports them as Resource values through LiveData. On the job path, each call
 * stores the new work id in operationId, and switchMap turns it into that job's WorkInfo stream.
 * The stream is then mapped to success, error or loading. The instance method returns the same
 * LiveData on every call, so observers follow the job started last.
 */
package com.evvolor.core.dictionary

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.evvolor.core.Core
import com.evvolor.core.R
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.BuildConfigExt
import com.evvolor.core.utils.UIUtils
import com.evvolor.core.utils.Version
import com.evvolor.logger.Logger

import java.util.UUID

import org.json.JSONObject

class LocalizationManager {

    private val operationId = MutableLiveData<UUID>()

    /**
     * switchMap drops the previous job's stream as soon as a new id is set.
     */
    private val workInfoLiveData = operationId.switchMap {WorkManager.getInstance().getWorkInfoByIdLiveData(it) }
    /**
     * Any state other than SUCCEEDED without a failure_reason, including a failed job that gave no
     * reason, is reported as loading.
     */
    private val language = workInfoLiveData.map {workInfo->
        val error = workInfo?.outputData?.getString("failure_reason")
        Logger.d("LocalizationManager", "workInfo.state: "+workInfo.state)
        when {
            workInfo.state == WorkInfo.State.SUCCEEDED -> {
                Resource.success<String>(null)
            }
            error != null -> {
                val appName = BuildConfigExt.APP_NAME()
                val contact = Core.instance.context.getString(R.string.support_email)
                // The "no internet connection" reason gets its own message. Any other reason fills
                // the general error template with code 7007, the app name and the support address.
                val message = when(error) {
                    "no internet connection" -> UIUtils.getNoInternetMessage(appName, contact)
                    else -> Dictionary.get("Error_general_technical").replace("[Error_code]", "7007")
                            .replace("[app_name]", appName)
                            .replace("[support_email]", contact)
                }
                Resource.error<String>(message, error)
            }
            else -> {
                Resource.loading<String>(null)
            }
        }
    }

    fun checkDictionaryUpdates(networkType:NetworkType) : LiveData<Resource<String>> {
        Logger.d("LocalizationManager", "checkDictionaryUpdates :"+networkType)

        // retry is false only for NOT_REQUIRED, so any network-constrained request asks
        // StringsService to retry.
        val inputData = Data.Builder().putInt("LanguageId", Dictionary.getLanguageId())
                .putBoolean("retry", networkType != NetworkType.NOT_REQUIRED)
                .build()
        val networkRequestConstraints = Constraints.Builder()
                .setRequiredNetworkType(networkType)
                .build()

        val stringServiceRequest = OneTimeWorkRequest.Builder(StringsService::class.java)
                .setInputData(inputData)
                .setConstraints(networkRequestConstraints)
                .build()


        WorkManager.getInstance().enqueue(stringServiceRequest)
        // Uses setValue, so this must be called on the main thread; it moves the language stream
        // onto the new job.
        operationId.value = stringServiceRequest.id

        return language
    }

    companion object {

        /**
         * Bypasses WorkManager and sends a DictionaryRequest with the version parsed from the
         * App_version entry and the current language id. Each call creates a new LiveData that the
         * callback fills.
         */
        fun checkDictionaryUpdates() : MutableLiveData<Resource<String>> {
            val data = MutableLiveData<Resource<String>>()
            val languageId = Dictionary.getLanguageId()
            val version = Version(Dictionary.get("App_version"))
            val apiRequest: ApiRequest<JSONObject> = DictionaryRequest(version.get(), languageId)
            apiRequest.enqueue(SendDataCallbackWithResult(data, apiRequest))
            return data
        }
    }
}

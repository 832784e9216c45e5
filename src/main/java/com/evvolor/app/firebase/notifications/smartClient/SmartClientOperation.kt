package com.evvolor.app.firebase.notifications.smartClient

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.OverwritingInputMerger
import androidx.work.WorkContinuation
import androidx.work.WorkManager

import com.evvolor.app.firebase.notifications.smartClient.workers.EmptyWorker
import com.evvolor.app.firebase.notifications.smartClient.workers.ShowNotificationWorker

import org.json.JSONArray
import org.json.JSONObject

/**
 * We want to be able to do certain operations in the background upon receiving a message from the server
 * This class is used to create a work manager chain that will be used to do these operations
 */
class SmartClientOperation private constructor(private val continuation: WorkContinuation) {

    /**
     * Enqueue the work to the work manager and execute it
     */
    fun runOperation() {
        continuation.enqueue()
    }

    /**
     * Builder for the SmartClientOperation class
     * @param notificationData The data of the notification received from the server
     * @param scActions The smart client actions, keyed by tag
     */
    class Builder(private var notificationData: Bundle, private val scActions: JSONObject) {

        /**
         * Holds one entry per SmartClientData after setFlagsFromJSON. If that is never called,
         * build chains only the empty worker and the notification.
         */
        private val flags: MutableMap<String, Boolean> = mutableMapOf()

        /**
         * Set the flags that are sent from the server
         *
         * @param jsonObject The json object that contains the flags from the server
         * @return The builder
         */
        fun setFlagsFromJSON(jsonObject: JSONObject): Builder {
            // record for each option whether its flag is present
            for (flag in SmartClientData.entries) {
                // Only the key's presence counts; a false or null value still turns the flag on.
                flags[flag.tag] = jsonObject.has(flag.tag)
            }

            return this
        }

        /**
         * Add a worker to the list if needed and add the tag to the tag list
         *
         * @param workers The list of workers
         * @param smartClientData The option whose flag is on
         * @param addTag The lambda to add the tag to the tag list
         */
        private fun addWorker(
            workers: ArrayList<OneTimeWorkRequest>,
            smartClientData: SmartClientData,
            addTag: () -> Unit
        ) {
            // Add worker if we have it
            smartClientData.workerBuilder?.apply {
                val inputData = getInputData(smartClientData)
                val constraints = getConstraints(smartClientData)

                constraints?.let { setConstraints(it) }
                setInputData(inputData ?: Data.EMPTY)
                workers.add(build())
            }

            // the tag is saved even when there is no worker for it
            if (smartClientData.saveTag) addTag()
        }

        /**
         * @return The constraints based on the data
         */
        private fun getConstraints(smartClientData: SmartClientData): Constraints? {
            return smartClientData.constraints?.let {
                Constraints.Builder().setRequiredNetworkType(it).build()
            }
        }

        /**
         * Get the data from the object
         */
        private fun getInputData(smartClientData: SmartClientData): Data? {
            // build data for the input of the worker is needed
            var data: Data.Builder? = null

            val inputDataFunction = smartClientData.inputDataFunction
            if (inputDataFunction != null) {
                // The object form takes precedence. The array function is never read when
                // inputDataFunction is set. A missing key or one of the wrong JSON type leaves
                // data null.
                scActions.optJSONObject(smartClientData.tag)?.let { json ->
                    data = inputDataFunction(json)
                }
            } else smartClientData.inputDataFunctionArray?.let {
                scActions.optJSONArray(smartClientData.tag)?.let { jsonArray ->
                    data = it(jsonArray)
                }
            }

            // if we have data, add it to the input data
            smartClientData.inputDataExtras?.forEach {
                // Extras are added only once a function has produced data. A key missing from the
                // bundle is stored as null.
                data = data?.putString(it, notificationData.getString(it))
            }

            // A null result leaves the worker without input data.
            return data?.build()
        }

        /**
         * Build the operation
         *
         * @return The operation
         */
        @SuppressLint("EnqueueWork")
        fun build(): SmartClientOperation {
            // mutableMapOf keeps insertion order, so tags follow the SmartClientData declaration
            // order.
            val dataTagTracker = arrayListOf<String>()
            val workers = arrayListOf<OneTimeWorkRequest>()
            // The tags we will save, as some tags are needed to be tracked but not executed on
            flags.onEach { (tagName, isOn) ->
                if (isOn) {
                    // This never misses, because every flags key comes from
                    // SmartClientData.entries.
                    SmartClientData.getFromTag(tagName)?.let {
                        addWorker(workers, it) { dataTagTracker.add(tagName) }
                    }
                }
            }

            // beginWith rejects an empty list, so at least one request must exist.
            addEmptyWorkerIfNeeded(workers)

            // run all the workers, then show the notification
            val continuation = WorkManager.getInstance()
                .beginWith(workers)
                .then(buildShowNotificationRequest(notificationData, dataTagTracker))
            // Requests passed to beginWith run in parallel. If one fails, WorkManager fails the
            // notification request after it as well.
            return SmartClientOperation(continuation)
        }

        /**
         * Add an empty worker if needed to kick off the chain
         */
        private fun addEmptyWorkerIfNeeded(workers: ArrayList<OneTimeWorkRequest>) {
            if (workers.isEmpty()) workers.add(
                OneTimeWorkRequest.Builder(
                    EmptyWorker::class.java
                ).build()
            )
        }

        /**
         *  The notification and tag tracking should always be the last thing to do regardless of the flags
         *
         */
        private fun buildShowNotificationRequest(
            notificationData: Bundle,
            dataTagTracker: ArrayList<String>
        ): OneTimeWorkRequest {
            // Bundle.getString gives null for absent keys, so those values are null here.
            val tagData = Data.Builder()
                .putString("body", notificationData.getString("body"))
                .putString("title", notificationData.getString("title"))
                .putString("token", notificationData.getString("token"))
                .putString("id", notificationData.getString("id"))
                .putString("interaction_id", notificationData.getString("interaction_id"))
                .putString("timestamp", notificationData.getString("timestamp"))
                .putString(
                    "additional_functionality",
                    notificationData.getString("additional_functionality")
                )
                .putString("sc_tags", JSONArray(dataTagTracker).toString()).build()

            // The overwriting merger combines this data and the prerequisites' outputs into one
            // map, keeping one value per key.
            return OneTimeWorkRequest.Builder(ShowNotificationWorker::class.java)
                .setInputMerger(OverwritingInputMerger::class.java)
                .setInputData(tagData).build()
        }
    }
}

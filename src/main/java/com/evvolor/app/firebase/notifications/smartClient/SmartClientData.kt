package com.evvolor.app.firebase.notifications.smartClient

import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest

import com.evvolor.app.firebase.notifications.smartClient.workers.ACTCWorker
import com.evvolor.app.firebase.notifications.smartClient.workers.BUSYCWorker
import com.evvolor.app.firebase.notifications.smartClient.workers.DEXWorker
import com.evvolor.app.firebase.notifications.smartClient.workers.DRVCWorker
import com.evvolor.app.firebase.notifications.smartClient.workers.HWLCWorker
import com.evvolor.app.firebase.notifications.smartClient.workers.MEDWorker
import com.evvolor.app.firebase.notifications.smartClient.workers.MealWorker.Companion.EmptyMealWorker

import org.json.JSONArray
import org.json.JSONObject

/**
 * Enumeration for smart client operation options
 * @param workerBuilder The builder of the work to be done that relates to the action received from the server
 * @param inputDataExtras Extras from the previous message from the server that need to be passed to the worker
 * @param inputDataFunction Builds the worker input data from the action's json object
 * @param inputDataFunctionArray Builds the worker input data from the action's json array
 * @param constraints The network type the worker requires
 * @param saveTag Whether the tag is passed on to the notification worker
 */
enum class SmartClientData(
    val workerBuilder: OneTimeWorkRequest.Builder? = null,
    val inputDataExtras: List<String>? = null,
    val inputDataFunction: ((JSONObject) -> Data.Builder)? = null,
    val inputDataFunctionArray: ((JSONArray) -> Data.Builder)? = null,
    val constraints: NetworkType? = null,
    val saveTag: Boolean = false
) {
    /**
     * The extras are copied from the notification bundle, but only when inputData returned a
     * builder for this tag.
     */
    DEX(
        workerBuilder = OneTimeWorkRequest.Builder(DEXWorker::class.java),
        inputDataExtras = listOf("body", "title", "timestamp"),
        inputDataFunction = DEXWorker.Companion::inputData,
        saveTag = true
    ),
    HWLC(
        workerBuilder = OneTimeWorkRequest.Builder(HWLCWorker::class.java),
        inputDataFunction = HWLCWorker.Companion::inputData,
        saveTag = true
    ),
    /**
     * With no input function, this worker always runs with no input data.
     */
    DRVC(
        workerBuilder = OneTimeWorkRequest.Builder(DRVCWorker::class.java),
        saveTag = true
    ),
    WBTN(saveTag = true), // No worker, only the tag is saved
    /**
     * Each constant holds one builder instance, and every operation that uses the constant builds
     * from that same instance.
     */
    ACTC(
        workerBuilder = OneTimeWorkRequest.Builder(ACTCWorker::class.java),
        inputDataFunction = ACTCWorker.Companion::inputData,
        saveTag = true
    ),
    BUSYC(workerBuilder = OneTimeWorkRequest.Builder(BUSYCWorker::class.java), saveTag = true),
    /**
     * Input comes from a JSON array, not an object, and the worker waits for a connected network.
     */
    MED(
        workerBuilder = OneTimeWorkRequest.Builder(MEDWorker::class.java),
        inputDataFunctionArray = MEDWorker.Companion::inputData,
        constraints = NetworkType.CONNECTED,
        saveTag = true
    ),
    /**
     * PROMS and PAH_PROMS have no worker and saveTag is false, so a flag for them adds nothing to
     * the chain or to sc_tags.
     */
    PROMS(),
    PAH_PROMS(),
    MEAL(
        workerBuilder = OneTimeWorkRequest.Builder(EmptyMealWorker::class.java),
        inputDataFunction = EmptyMealWorker.Companion::inputData,
        saveTag = true
    );

    /**
     * Server keys must match the constant names exactly, case included.
     */
    val tag = name

    companion object {
        /**
         * Returns null for a tag that names no constant.
         */
        fun getFromTag(tag: String) = entries.find { it.name == tag }
    }
}

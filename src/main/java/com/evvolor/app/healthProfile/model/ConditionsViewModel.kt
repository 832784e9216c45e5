/*
 * Tracks a user's health-condition choices in two LiveData lists: an editable working list
 * (adapterData) and the selected conditions as of the last save (adapterOnlySavedData).
 * Construction seeds the shared ConditionsDataList from legacy preference ids when it is empty,
 * then fills the saved list from its selected items. initAdapterData or resetAdapterOnlySavedData
 * must run before save or sendDataToServer, because both dereference adapterData with !!.
 */
package com.evvolor.app.healthProfile.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.api.request.EditHealthConditionsRequest
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.getIntArray
import org.json.JSONObject

class ConditionsViewModel : ViewModel() {

    /**
     * Snapshot of the selected conditions at construction or at the last save;
     * resetAdapterOnlySavedData restores selections from it.
     */
    val adapterOnlySavedData = ConditionsDataListLiveData()
    /**
     * The list the user edits, which stays null until initAdapterData or resetAdapterOnlySavedData
     * sets it.
     */
    val adapterData = MutableLiveData<List<ConditionsData>>()

    init {
        // Migration must come first so the filter below sees the seeded items.
        migrateFromLegacy()
        adapterOnlySavedData.value = ConditionsDataList.filter { it.isSelected }
    }

    private fun migrateFromLegacy() {
        if (ConditionsDataList.isEmpty()) {
            val intList: List<Int> =
                evvolorPreferences.getIntArray("ConditionsData") ?: emptyList()

            // Builds ids 2 to 10 and then appends id 1, so the order is 2, 3, …, 10, 1; with
            // stored ids [1, 4], only the items for 4 and 1 start selected.
            ConditionsDataList.set((2..10).map {
                ConditionsData(
                    id = it,
                    name = "ic_condition_$it",
                    key = "Health_condition_$it",
                    isSelected = intList.contains(it)
                )
            }.toMutableList().apply {
                add(
                    ConditionsData(
                        id = 1,
                        name = "ic_condition_1",
                        key = "Health_condition_1",
                        isSelected = intList.contains(1)
                    ))
            })
        }
    }

    fun save() {
        adapterOnlySavedData.value = adapterData.value!!.filter { it.isSelected }
    }

    fun sendDataToServer(): LiveData<Resource<String>> {
        val result = MutableLiveData<Resource<String>>()

        // Sends only the ids of the selected items, and each call returns its own LiveData for the
        // outcome.
        val healthConditionsList = adapterData.value!!.filter { it.isSelected }.map { it.id }

        val req: ApiRequest<JSONObject> = EditHealthConditionsRequest(healthConditionsList)

        req.enqueue(
            RenewTokenCallback(
                SendDataCallbackWithResult(result),
                req
            )
        )

        return result
    }

    fun markSavedConditionsAsSelectedInAdapterData() {
        // Matches by id and only ever sets isSelected to true, so items selected but not saved
        // stay selected. The flag changes in place without assigning adapterData.value, so
        // observers are not notified.
        adapterData.value?.filter {
            adapterOnlySavedData.value?.any { x -> x.id == it.id } == true
        }?.forEach {
            it.isSelected = true
        }
    }

    fun removeCondition(condition: ConditionsData) {
        adapterData.value = adapterData.value?.filter {
            it.id != condition.id
        }
    }

    fun initAdapterData() {
        // Assigns the ConditionsDataList reference itself, so isSelected changes made through
        // adapterData also appear in ConditionsDataList.
        adapterData.value = ConditionsDataList
    }

    fun resetAdapterOnlySavedData() {
        initAdapterData()
        markSavedConditionsAsSelectedInAdapterData()
    }

    companion object
}

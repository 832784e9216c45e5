/*
 * Keeps one locally stored list of conditions under a fixed key and passes LocalList a Gson
 * TypeToken for List<ConditionsData>. Each override here only forwards to LocalList.
 */
package com.evvolor.app.healthProfile.model

import androidx.compose.runtime.internal.StabilityInferred

import com.google.gson.reflect.TypeToken
import com.evvolor.app.lib.LocalList

@StabilityInferred(parameters = 0)
object ConditionsDataList : LocalList<ConditionsData>(
    key = "Conditions_Data_List",
    type = object : TypeToken<List<ConditionsData>>() {}.type) {

    override fun contains(data: ConditionsData) =
        super.contains(data)

    override fun remove(data: ConditionsData) =
        super.remove(data)

    override fun indexOf(data: ConditionsData) =
        super.indexOf(data)

    override fun lastIndexOf(data: ConditionsData) =
        super.lastIndexOf(data)
}

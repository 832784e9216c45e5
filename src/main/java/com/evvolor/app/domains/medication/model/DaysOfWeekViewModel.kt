/*
 * Keeps at most one selected weekday in a LiveData list: choosing the day already selected empties
 * the list, and choosing another day replaces it.
 */
package com.evvolor.app.domains.medication.model

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

class DaysOfWeekViewModel : ViewModel() {

    val weekDays = MediatorLiveData<MutableList<Int>>()

    init {
        weekDays.value = arrayListOf()
    }

    @JvmName("getWeekDaysList")
    fun getWeekDays(): List<Int> = weekDays.value ?: listOf()

    fun updateDaysOfWeek(value: Int) {
        weekDays.value?.also {
            if (it.contains(value)) {
                it.remove(value)
            } else {
                // Clearing before adding keeps the list at zero or one entries.
                it.clear()
                it.add(value)
            }

            weekDays.postValue(it)
        }
    }
}

/*
 * Tracks which step of an edit-meal flow is showing and holds the chosen meal type, date and time.
 * Setting any of those three values puts the stage back to Details, so callers registered through
 * observeStage hear about every change as a stage update.
 */
package com.evvolor.app.presentation.nutrition.viewmodel.meal

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

import com.evvolor.app.presentation.nutrition.model.meal.MealEnum
import com.evvolor.core.utils.Utils

import java.util.Date

class EditMealDetailsViewModel : ViewModel() {

    enum class Stage {
        Details, Type, Time, Date, Done, Cancel
    }

    private val stageData = MutableLiveData<Stage>()

    init {
        // Starts at Details, so an observer added right away gets that stage at once.
        stageData.value = Stage.Details
    }

    fun observeStage(owner: LifecycleOwner, action: (Stage) -> Unit) =
        stageData.observe(owner, Observer { action(it) })

    var stage: Stage?
        get() = stageData.value
        set(value) {
            stageData.value = value
        }

    var type: MealEnum.Type? = null
        set(value) {
            field = value
            // Any assignment, even of null or of the same type, sends the flow back to Details.
            stage = Stage.Details
        }

    var date: Date? = null
        set(value) {
            field = value
            stage = Stage.Details
        }

    var time: Date? = null
        set(value) {
            field = value
            stage = Stage.Details
        }

    val timeFormat: String
        get() = Utils.timeFormat(time ?: Date())

}

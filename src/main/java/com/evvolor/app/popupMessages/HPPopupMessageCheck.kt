/*
 * Chooses one pop-up for the home page by chaining LiveData sources on a single MediatorLiveData
 * in priority order: activity goal, medication dose journey, weight reminder, weight failure,
 * weekly medication goal, then meal mate. Each later source is added only inside the previous
 * source's observer, once that source has emitted nothing worth showing. The weight and meal-mate
 * checks compute a fixed Boolean when called and wrap it in LiveData. As with any
 * MediatorLiveData, sources are only collected while the result has an active observer.
 */
package com.evvolor.app.popupMessages

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.evvolor.app.domains.activity.ActivityGoalModel
import com.evvolor.app.domains.activity.ActivityGoalPopupDisplay
import com.evvolor.app.domains.medication.model.goals.MedicationGoalPopupDisplay
import com.evvolor.app.domains.medication.model.goals.MedicationGoalViewModel
import com.evvolor.app.features.MealFeatures
import com.evvolor.core.Core
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.iflet
import com.evvolor.weightlib.WeightGoalManager
import java.util.Date

/**
 * A class used to determine which pop-up must be shown
 */
class HPPopupMessageCheck {
    /**
     * Read only by displayMealMate.
     */
    private val settings: SharedPreferences = Core.getInstance().sharedPreferences

    companion object {

    }

    /**
     * Most branches also require data.value to be null, so a pop-up already chosen is kept. For
     * example, with no activity goal, no dose journey and a snooze date before the given date, the
     * result becomes weightGoalReminder and the later checks are never added.
     */
    fun checkDataSet(date: Date): MutableLiveData<PopupDisplayEnum> {
        val data = MediatorLiveData<PopupDisplayEnum>()
        data.addSource(ActivityGoalModel().goalAchieved) { value ->
            if (value != ActivityGoalPopupDisplay.none && data.value == null) {
                data.setValue(value)
            } else {
                data.addSource(MedicationGoalViewModel().dosageJourney) { doseJourney ->
                    if (doseJourney != MedicationGoalPopupDisplay.None) {
                        data.setValue(doseJourney)
                    } else {
                        data.addSource(displayWeightReminder(date)) { weighReminder ->
                            if (weighReminder && data.value == null) {
                                data.setValue(PopupStatus.weightGoalReminder)
                            } else {
                                data.addSource(displayWeightFailed(date)) { weighFailed ->
                                    if (weighFailed && data.value == null) {
                                        data.setValue(PopupStatus.weightGoalFailed)
                                    } else {
                                        data.addSource(MedicationGoalViewModel().weeklyGoalAchieved) { weeklyGoal ->
                                            if (weeklyGoal != MedicationGoalPopupDisplay.None && data.value == null) {
                                                data.setValue(weeklyGoal)
                                            } else {
                                                data.addSource(displayMealMate()) { mealMate ->
                                                    if (mealMate && data.value == null) {
                                                        data.setValue(PopupStatus.mealMatePopup)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return data
    }

    /**
     * True only when the current weight goal has a snooze date and the given date is after it; a
     * snooze date of yesterday and today's date give true. The elvis falls back to false whenever
     * iflet yields null.
     */
    fun displayWeightReminder(date: Date): LiveData<Boolean> {
        val goal = WeightGoalManager.currentGoal
        return if (goal?.snoozeDate != null) {
            iflet(date.after(Utils.convertServerStringToDate(goal.snoozeDate)), MutableLiveData(true))
                ?: MutableLiveData(false)
        } else {
            MutableLiveData(false)
        }
    }

    /**
     * Same date test as the reminder, but it applies only to an enabled goal that has a goal date,
     * comparing the given date against that goal date.
     */
    fun displayWeightFailed(date: Date): LiveData<Boolean> {
        val goal = WeightGoalManager.currentGoal
        return if (goal?.enabled == true && goal.goalDate != null) {
            iflet(date.after(Utils.convertServerStringToDate(goal.goalDate)), MutableLiveData(true))
                ?: MutableLiveData(false)
        } else {
            MutableLiveData(false)
        }
    }

    /**
     * All three must hold: the meal-mate feature is enabled, the pop-up has not been marked shown,
     * and post-onboarding is finished. Missing preference keys read as false, so a fresh install
     * gets false here.
     */
    fun displayMealMate(): LiveData<Boolean> {
        return if (MealFeatures.isMealMateEnabled() &&
            !settings.getBoolean("SHOWN_MEAL_MATE", false) &&
            settings.getBoolean("KEY_FINISH_POST_OB", false)
        ) {
            MutableLiveData(true)
        } else {
            MutableLiveData(false)
        }
    }

}

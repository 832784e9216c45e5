/*
 * Lists the home page destinations, each with an optional string key that defaults to empty, as it
 * is for Meds, Health, Settings and Back. Each constant can also carry a one-shot Bundle of
 * extras. The companion maps a notification domain to a destination, and returns null when there
 * is no match.
 */
package com.evvolor.app.hp

import android.os.Bundle

import com.evvolor.app.educational.content.managers.EducationalLibraryManager
import com.evvolor.app.educational.lessons.view.EducationalLessonsFragment
import com.evvolor.notifications.model.NotificationDomain

enum class SelectedDomain(val key: String = "") {
    Meds,
    Bgm("blood_glucose"),
    Meals("meals"),
    Activity("activity"),
    Weight("weight"),
    Health,
    Settings,
    Back,
    WeightLog("weightLog"),
    MealLog("mealLog"),
    MedLog("medLog"),
    Educational("educational"),
    CGM("cgm"),
    MyJourney("myJourney");

    /**
     * An enum constant exists once per process, so extras set here stay with that constant until
     * they are read, no matter who set them.
     */
    private var _extras: Bundle? = null

    // Reading the extras consumes them
    var extras: Bundle?
        get() {
            // A second read returns null, and setting twice before a read keeps only the latest
            // bundle.
            val tempData = _extras
            _extras = null
            return tempData
        }
        set(value) {
            _extras = value
        }

    companion object {
        fun getSelectedDomainByNotificationDomain(notificationDomain: NotificationDomain): SelectedDomain? {
            return when (notificationDomain) {
                NotificationDomain.ACTIVITY -> Activity
                NotificationDomain.WEIGHT -> Weight
                NotificationDomain.MEALS -> Meals
                NotificationDomain.MEDICATION -> Meds
                NotificationDomain.BGM -> Bgm
                NotificationDomain.CGM -> CGM
                // Educational is returned only when library content or lessons exist. Otherwise
                // the result is null, the same as for domains that have no mapping.
                NotificationDomain.EDUCATIONAL -> if (EducationalLibraryManager.showContent() || EducationalLessonsFragment.hasLessons()) {
                    Educational
                } else null
                else -> null
            }
        }
    }
}

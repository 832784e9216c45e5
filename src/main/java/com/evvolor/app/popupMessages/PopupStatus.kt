package com.evvolor.app.popupMessages

/**
 * Used to describe a pop-up
 */
enum class PopupStatus: PopupDisplayEnum {
    /**
     * Marks no pop-up; HPPopupMessageCheck never emits it.
     */
    none,
    weightGoalReminder,
    weightGoalFailed,
    testCompleted,
    testFailed,
    dayFinished,
    mealMatePopup
}

/*
 * Lists the popup kinds a medication goal can show, starting with None.
 */
package com.evvolor.app.domains.medication.model.goals

import com.evvolor.app.popupMessages.PopupDisplayEnum

enum class MedicationGoalPopupDisplay : PopupDisplayEnum {
    None,
    WeeklyGoal,
    WeeklyGoalSkipped,
    DosageComplete,
    DosageHalfway,
    Streak
}

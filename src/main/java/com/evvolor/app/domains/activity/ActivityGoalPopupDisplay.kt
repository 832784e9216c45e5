/*
 * Choices for which activity goal popup to display, usable as a PopupDisplayEnum.
 */
package com.evvolor.app.domains.activity

import com.evvolor.app.popupMessages.PopupDisplayEnum

enum class ActivityGoalPopupDisplay : PopupDisplayEnum {
    none,
    advanced_week,
    week,
    daily
}

/*
 * Lists the dialog kinds ErrorDialog distinguishes, each pairing a numeric value with the badge
 * drawable shown by setView; setColors and reportSegment branch on the constant itself, never on
 * value.
 */
package com.evvolor.app

import androidx.annotation.DrawableRes

import com.abbott.adc.freestyle.mfs.us.R

enum class ErrorTypes(val value: Int, @DrawableRes val drawableId: Int) {
    GENERAL(0, R.drawable.badge_general_error),
    CONNECTION(1, R.drawable.badge_connection_error),
    PERMISSION(2, R.drawable.badge_permission_denied_error),
    INCORRECT(3, R.drawable.badge_incorrect_code),
    BLUETOOTH(4, R.drawable.ic_bluetooth_error),
    INFO(5, R.drawable.badge_info),
    ANNOUNCEMENT(6, R.drawable.announcement_icon),
    NOT_FOUND(7, R.drawable.badge_page_not_found),
    WARNING(8, R.drawable.badge_warning)
}

/*
 * Holds the names used when reporting analytics for a picker bottom sheet; only bottomSheetName is
 * required, and every other field defaults to null.
 */
package com.evvolor.app.presentation.common.model

import java.util.ArrayList

data class EvvolorPickerAnalyticsData(
    val bottomSheetName: String,
    val pickerName: String? = null,
    val confirmButtonName: String? = null,
    val optionalButtonName: String? = null,
    val backButtonName: String? = null,
    val closeButtonName: String? = null,
    val checkboxName: String? = null,
    val tags: ArrayList<String>? = null,
)

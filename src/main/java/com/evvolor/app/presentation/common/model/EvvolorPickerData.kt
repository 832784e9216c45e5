/*
 * Holds the values a picker shows, its initial index and a text-wrapping flag.
 */
package com.evvolor.app.presentation.common.model

class EvvolorPickerData(
    val displayedValues: Array<String>, val startIndex: Int, val wrapText: Boolean
)

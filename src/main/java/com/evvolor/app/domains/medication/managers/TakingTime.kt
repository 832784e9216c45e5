/*
 * Lists the taking-time choices, each with display text looked up from its dictionary key.
 */
package com.evvolor.app.domains.medication.managers

import com.evvolor.core.dictionary.Dictionary

enum class TakingTime (key: String) {
    Now("Now_label"),
    OnTime("On_time_label"),
    SetTime("Set_time_label"),
    SetDateAndTime("Set_time_label");

    val text: String = Dictionary.get(key)
}

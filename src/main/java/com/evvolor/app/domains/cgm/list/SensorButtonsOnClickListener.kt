/*
 * Callbacks the sensor reminder adapter uses for switch toggles and row selection.
 */
package com.evvolor.app.domains.cgm.list

import com.evvolor.app.domains.cgm.models.SensorReminderModel

interface SensorButtonsOnClickListener {
    fun switchButtonClicked(activity: SensorReminderModel)
    fun itemSelected(activity: SensorReminderModel)
}

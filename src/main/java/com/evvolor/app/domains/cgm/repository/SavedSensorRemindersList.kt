/*
 * Holds saved sensor reminders in a LocalList under a fixed key, with a Gson TypeToken giving the
 * generic list type.
 */
package com.evvolor.app.domains.cgm.repository

import com.google.gson.reflect.TypeToken
import com.evvolor.app.domains.cgm.models.SensorReminderModel
import com.evvolor.app.lib.LocalList

object SavedSensorRemindersList : LocalList<SensorReminderModel>(
    key = "SAVED_SENSOR_REMINDER_LIST",
    type = object : TypeToken<List<SensorReminderModel>>() {}.type
) {

    // Afterwards exactly one reminder of this type remains, placed at the end of the list.
    fun addOrUpdate(sensorReminderModel: SensorReminderModel) {
        removeAll { it.type == sensorReminderModel.type }
        add(sensorReminderModel)
    }
}

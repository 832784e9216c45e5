/*
 * Builds the sensor reminders shown to the user by merging saved reminders with the default list.
 * It then sets delays, folds the sleep reminder into the morning-night one and sorts by type
 * order. A saved reminder takes precedence over a default with the same id. The list is rebuilt
 * whenever either source LiveData emits through combineWith. The model also exposes the sensor
 * model from CgmFeatureInstance and a fixed list of five TovModel screens.
 */
package com.evvolor.app.domains.cgm.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.cgm.library.CgmFeatureInstance
import com.evvolor.app.domains.cgm.models.ReminderDefaultList
import com.evvolor.app.domains.cgm.models.SensorReminderModel
import com.evvolor.app.domains.cgm.models.SensorReminderType
import com.evvolor.app.domains.cgm.models.UserSensorModel
import com.evvolor.app.domains.cgm.models.removeDelay
import com.evvolor.app.domains.cgm.models.toReminder
import com.evvolor.app.domains.cgm.repository.SavedSensorRemindersList
import com.evvolor.app.domains.cgm.repository.SensorsDomainRepository
import com.evvolor.app.view.tov.TovModel
import com.evvolor.core.utils.combineWith
import kotlinx.coroutines.flow.MutableStateFlow

class SensorsDomainViewModel : ViewModel() {

    private val sensorsDomainRepository = SensorsDomainRepository()
    private val _userSensor = MutableStateFlow<UserSensorModel?>(null)

    val userSensorData = CgmFeatureInstance.cgmModel

    /**
     * Either source may be null, and both are treated as empty lists then. Example: saved holds
     * type id 2 and defaults hold ids 1 and 2, so the merged list is saved 2 followed by default 1
     * converted with toReminder.
     */
    val reminders: LiveData<List<SensorReminderModel>> = combineWith(
        ReminderDefaultList.liveData,
        SavedSensorRemindersList.liveData
    ) { defaults, saved ->
        val savedReminders = saved ?: ArrayList()
        val reminders = savedReminders + (defaults ?: ArrayList())
            .filter { default ->
                savedReminders.none { it.type.id == default.id }
            }.map { default -> default.toReminder() }
        // Copies are made so the delay changes below land on new objects, not on those held by
        // SavedSensorRemindersList.
        val result = reminders
            .map { reminder -> reminder.copy() }.toMutableList()
        // Every reminder, saved or default, takes delayMins from the default with the same id
        // before removeDelay runs.
        result.forEach { reminder ->
            defaults?.find { it.id == reminder.type.id }?.run {
                reminder.delayMins = delayMins
                reminder.removeDelay()
            }
        }
        result.organize()
        result
    }

    val tovStatus = listOf(
        TovModel(
            mKey = "CGM_JITAI_description_1",
            image = R.drawable.ic_tov_sensor,
            background = R.drawable.tov_pb_gradient_sensor
        ),
        TovModel(
            mKey = "CGM_JITAI_description_2",
            image = R.drawable.ic_tov_sensor,
            background = R.drawable.tov_pb_gradient_sensor
        ),
        TovModel(
            mKey = "CGM_JITAI_description_3",
            image = R.drawable.ic_tov_sensor,
            background = R.drawable.tov_pb_gradient_sensor
        ),
        TovModel(
            mKey = "CGM_JITAI_description_4",
            image = R.drawable.ic_tov_sensor,
            background = R.drawable.tov_pb_gradient_sensor
        ),
        TovModel(
            mKey = "CGM_JITAI_description_5",
            image = R.drawable.ic_tov_sensor,
            background = R.drawable.tov_pb_gradient_sensor
        )
    )

    private fun MutableList<SensorReminderModel>.organize() {
        // Handle morning and night reminders
        val morningNight =
            find { it.type == SensorReminderType.ReminderType.Morning_night }
        val sleep = find { it.type == SensorReminderType.ReminderType.Sleep }
        // If there is no Sleep entry, secondTime becomes null and nothing is removed.
        morningNight?.secondTime = sleep?.time
        remove(sleep)

        // Apply global order
        if (size > 1) sortBy { it.type.order }
    }

}

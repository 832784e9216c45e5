/*
 * A request whose day entities are exactly the stored days whose date equals specificDate. The
 * edit and delete flags are passed through unchanged, and more than one such request is allowed.
 */
package com.evvolor.activityrecognition.dailyActivity.api

import com.evvolor.activityrecognition.dailyActivity.db.DailyActivityDatabase
import com.evvolor.activityrecognition.entities.DayActivityEntity

@SuppressWarnings("LongParameterList")
class SpecificDateActivityRequest(
    private val specificDate: String,
    private val isEdited: Boolean = false,
    private val isDeleted: Boolean = false
) : ActivityRequest() {
    /**
     * The getter queries the database on every read and blocks while doing so. Room rejects such
     * queries on the main thread unless the builder allows it, and this builder does not.
     */
    override val dayActivityEntities: List<DayActivityEntity> get() {

        val daoDays = DailyActivityDatabase.getInstance().dailyActivity()
        // Using the same date as both bounds of the inclusive range yields that day only.
        return daoDays.getDaysActivityRangeByDateSync(
            startDate = specificDate,
            endDate = specificDate
        )
    }

    override val isDelete: Boolean get() = isDeleted
    override val isEdit: Boolean get() = isEdited
    override fun allowMultiple(): Boolean = true
}

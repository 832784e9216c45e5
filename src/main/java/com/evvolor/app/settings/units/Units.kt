/*
 * Lists the unit systems and persists a choice by its ordinal. saveUnit sets it on the user,
 * caches the user, then queues a server request.
 */
package com.evvolor.app.settings.units

import com.evvolor.app.api.request.ChangeUnitRequest
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.EmptyCallback
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback

enum class Units {
    NUN,
    METRIC,
    IMPERIAL;

    companion object {
        /**
         * Ordinals are the stored values, so reordering the constants changes what saved ints
         * mean. fromInt returns null for any int other than 0 to 2.
         */
        private val map = values().associateBy(Units::ordinal)
        fun fromInt(type: Int) = map[type]

        fun saveUnit(chosenValue: Units) {
            UserEvvolor.getInstance().unitsForUser = chosenValue.ordinal
            UserEvvolor.saveToCache()
            unitAPI(chosenValue)
        }

        private fun unitAPI(units: Units) {
            val request = ChangeUnitRequest(units)
            request.enqueue(SaveCallback(RenewTokenCallback(EmptyCallback(), request), request))
        }
    }
}

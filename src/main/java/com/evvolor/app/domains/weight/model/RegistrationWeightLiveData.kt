/*
 * Produces LiveData that reports whether the weight history between two bounds holds a measurement
 * dated after the user's registration.
 */
package com.evvolor.app.domains.weight.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.map

import com.evvolor.app.util.AppUtils
import com.evvolor.core.UserEvvolor
import com.evvolor.core.utils.Utils
import com.evvolor.weightlib.db.WeightHistoryDao

import java.util.Date

internal class RegistrationWeightLiveData(
    private val weightDAO: WeightHistoryDao
) : ((Pair<String, String>) -> LiveData<Boolean>) {

    override fun invoke(pair: Pair<String, String>): LiveData<Boolean> {
        // With no stored registration date, the current time is formatted and parsed back, so only
        // measurements after now count.
        val registrationDate =
                Utils.convertServerStringToDate(
                    UserEvvolor.getInstance().dateRegisDate ?: AppUtils.toServerString(Date())
                )
        // The pair's first and second strings are passed to the DAO as the range bounds.
        return weightDAO.getWeightRange(
            pair.first,
            pair.second
        ).map(RegistrationDateFilter(registrationDate))
    }

}

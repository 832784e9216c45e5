/*
 * Gathers birth date, initial weight and waist circumference from a health-profile form and either
 * stores them locally or sends them to the server. save writes the values that are set into the
 * UserEvvolor singleton, logs a local waist report and caches the user. sendDataToServer computes
 * BMI from the entered weight and the stored height, enqueues a waist request and a profile-change
 * request, and merges their two statuses into one Resource.
 */
package com.evvolor.app.healthProfile.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvolor.app.api.request.ChangeProfileRequest
import com.evvolor.app.domains.waist.WaistReportViewModel
import com.evvolor.app.util.AppUtils.toServerString
import com.evvolor.app.util.bottomSheet.ValueToSend
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.combineWith
import com.evvolor.logger.Logger
import com.evvolor.weightlib.WeightHelper
import com.evvolor.weightlib.api.WaistRequest
import com.evvolor.weightlib.model.MeasureWaist
import java.util.Calendar
import java.util.Date
import org.json.JSONObject

class InfoHealthProfileViewModel : ViewModel() {
    val TAG = "InfoHealthProfileViewModel"
    val birthDate = MutableLiveData<Date>()
    val initWeight = MutableLiveData<ValueToSend<Float>>()
    /**
     * Written only by calculateBMI and read when the profile request is built.
     */
    private val bmi = MutableLiveData<Float>()
    val circu = MutableLiveData<ValueToSend<Float>>()

    val liveDataResult = MutableLiveData<Resource<String>>()
    /**
     * Kept private and exposed only through the combined result of sendDataToServer.
     */
    private val liveDataWaist = MutableLiveData<Resource<String>>()



    fun save() {
        with(UserEvvolor.getInstance()) {
            // Each field is written only when its input is set, so an unset input leaves the
            // user's current value unchanged.
            birthDate.value?.let {
                birthDateUser = Utils.convertDateToServerString(it)
            }
            initWeight.value?.let {
                initialWeight = it.metricData
            }
            circu.value?.let {
                waistUser = it.metricData

                // Also records the waist as a local report dated now, with reportIsValid = false.
                WaistReportViewModel.saveWaistReport(
                    MeasureWaist(
                        it.metricData,
                        Utils.longDateFormatterServer.format(Calendar.getInstance().time)
                    ),
                    reportIsValid = false
                )
            }
            UserEvvolor.saveToCache()
        }

    }

    fun sendDataToServer(): LiveData<Resource<String>> {
        val initialWeightCache = initWeight.value?.metricData

        // BMI is computed synchronously before the request is built, so bmi.value below reflects
        // this weight. Without a weight, no new BMI is computed and the request takes whatever bmi
        // holds.
        initialWeightCache?.let {
            val heightCache = UserEvvolor.getInstance().heightUser
            calculateBMI(initialWeightCache, heightCache)
        }
        val circuCache = circu.value?.metricData


        if (circuCache != null) {
            val waist = MeasureWaist(
                circuCache,
                Utils.longDateFormatterServer.format(Calendar.getInstance().time)
            )
            val request:ApiRequest<JSONObject> = WaistRequest(waist)

            request.enqueue(
                RenewTokenCallback(
                    SendDataCallbackWithResult(liveDataWaist),
                    request
                )
            )
        } else {
            // With no waist to send, the waist status is marked success at once, so the combined
            // result can still reach success.
            liveDataWaist.value = Resource.success("")
        }

        val birthDateString = birthDate.value?.toServerString()

        // Only the birth date, initial weight and BMI slots are filled, and each is null when its
        // input is unset.
        val req:ApiRequest<JSONObject> = ChangeProfileRequest(
            null,
            null,
            null,
            null,
            birthDateString,
            null,
            initialWeightCache,
            null,
            bmi.value,
            null
        )

        req.enqueue(
            RenewTokenCallback(
                SendDataCallbackWithResult(liveDataResult),
                req
            )
        )

        return liveDataResult.combineWith(liveDataWaist) { data1, data2 ->
            Logger.d(TAG, "${data1?.data} = ${data1?.status}, ${data2?.data} = ${data2?.status}")
            // Success needs both statuses, and any error takes precedence over loading. For
            // example, profile SUCCESS with waist LOADING gives loading, while profile SUCCESS
            // with waist ERROR gives error.
            if (data1?.status == Status.SUCCESS && data2?.status == Status.SUCCESS) {
                Resource.success("")
            } else if (data1?.status == Status.ERROR || data2?.status == Status.ERROR) {
                Resource.error("", "HealthProfile_MedicationHistory")
            } else {
                Resource.loading("HealthProfile_MedicationHistory")
            }
        }
    }

    private fun calculateBMI(weight: Float, height: Float) {
        bmi.value = WeightHelper.calcBmi(weight, height)
    }

}

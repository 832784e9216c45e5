/*
 * Entry points that hand notification work to WorkManager and fetch notification configuration.
 * The two schedule methods each enqueue a fresh one-time worker request, and scheduleOneTime also
 * passes its schedule type as input data. init hands display parameters to the broadcast receiver
 * that later shows notifications. requestConfiguration runs a configuration request and reports
 * success or failure through LiveData.
 */
package com.evvolor.notifications

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.evvolor.core.Core
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.logger.Logger
import com.evvolor.notifications.api.NotificationRequest.GetConfiguration
import com.evvolor.notifications.broadcast.NotificationDisplayBroadcastReceiver
import com.evvolor.notifications.model.NotificationParams
import com.evvolor.notifications.worker.NotificationsSchedulerWorker
import com.evvolor.notifications.worker.RescheduleNotificationsWorker
import org.json.JSONObject

object ClientSideNotificationsManager {

    /**
     * Schedule one time request
     */
    @JvmStatic
    fun scheduleOneTime(
        context: Context = Core.getInstance().context,
        scheduleType: String = "one_time"
    ) {
        Logger.d("ClientSideNotificationsManager", "schedule $scheduleType")

        // The value travels to NotificationsSchedulerWorker as input data under schedule_type;
        // with the defaults it is one_time.
        val inputData = Data.Builder()
            .putString("schedule_type", scheduleType)
            .build()

        val workRequest = OneTimeWorkRequest.Builder(NotificationsSchedulerWorker::class.java)
            .addTag("NotificationScheduler")
            .setInputData(inputData)
            .build()

        // A plain enqueue is not unique work, so each call adds another request even if one with
        // the same tag is still pending.
        WorkManager
            .getInstance(context)
            .enqueue(workRequest)
    }

    fun rescheduleExistingNotifications(context: Context) {
        Logger.d("ClientSideNotificationsManager", "rescheduleAll")

        val workRequest = OneTimeWorkRequest.Builder(RescheduleNotificationsWorker::class.java)
            .addTag("RescheduleNotifications")
            .build()

        WorkManager
            .getInstance(context)
            .enqueue(workRequest)
    }

    fun init(notificationParams: Map<String, NotificationParams>) {
        Logger.d("ClientSideNotificationsManager", "init")

        NotificationDisplayBroadcastReceiver.setNotificationParams(notificationParams)
    }

    fun requestConfiguration(): LiveData<Boolean> {
        val res = MutableLiveData<Boolean>()
        val call = GetConfiguration()
        call.enqueue(object : GeneralCallback<JSONObject>() {
            override fun onResponse(response: JSONObject) {
                (call.defaultCallback as GeneralCallback<JSONObject>).onResponse(response)
                res.value = true
            }

            override fun failure(message: String?) {
                // Any failure reported by the call yields false; the message is dropped.
                res.value = false
            }
        })
        return res
    }
}

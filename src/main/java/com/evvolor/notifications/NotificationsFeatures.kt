/*
 * Loads the user's full notification history from the server after login and stores it in the
 * local database as already-read notifications. Constructing the class registers a login listener
 * under NOTIFICATION_HISTORY, and its handler starts the fetch and returns that fetch's LiveData.
 * The response is parsed and written on an IO thread. The outcome comes back on the main thread as
 * a success or error Resource tagged with the same name.
 */
package com.evvolor.notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.evvolor.core.LoginListenersManager
import com.evvolor.core.LoginListenersManager.LoginListenerCallback
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.resource.Resource
import com.evvolor.notifications.api.NotificationHistoryRequest
import com.evvolor.notifications.db.NotificationsDatabase
import com.evvolor.notifications.model.NotificationDomain
import com.evvolor.notifications.model.ReceivedNotification
import com.evvolor.notifications.model.ReceivedNotificationData
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.lang.reflect.Type

internal class NotificationsFeatures {

    private val TAG_HISTORY = "NOTIFICATION_HISTORY"

    init {
        LoginListenersManager.getInstance().addLoginListenerListener(
            object : LoginListenerCallback(TAG_HISTORY) {
                // The argument is ignored, so each time the listener is handled the same history
                // fetch starts.
                override fun handle(`object`: Any?): LiveData<Resource<String>> {
                    return getNotificationHistory()
                }
            })
    }

    private fun getNotificationHistory(): LiveData<Resource<String>> {
        val res: MutableLiveData<Resource<String>> = MutableLiveData<Resource<String>>()

        // get the full notifications history
        NotificationHistoryRequest().enqueue(object : GeneralCallback<JSONObject>() {
            override fun onNullResponse() {
                super.onNullResponse()
                // A null body is treated as an ordinary failure, so observers get an error
                // resource with the message onNullResponse.
                failure("onNullResponse")
            }

            override fun onResponse(obj: JSONObject) {
                // A "evvolor_error" key marks a server-side error, and its message becomes the
                // error resource.
                if (!obj.has("evvolor_error")) {

                    Completable.fromAction {
                        val gson: Gson = GsonBuilder().create()
                        // The body must map each category key to an object whose data list holds
                        // the notifications; for example {"promo":{"data":[a,b]}} yields two rows
                        // whose type is the dbKey NotificationDomain gives for promo.
                        val type: Type = object : TypeToken<Map<String, ReceivedNotificationData>>() {}.type
                        val all: Map<String, ReceivedNotificationData> = gson
                            .fromJson(obj.toString(), type)

                        val allList = ArrayList<ReceivedNotification>()
                        all.entries.forEach {
                            it.value.data.forEach { notif ->
                                notif.notificationTypeStr = NotificationDomain
                                    .getTypeByCategoryKey(it.key)
                                    .dbKey

                                // History entries are stored with isRead set, whatever their state
                                // on the server.
                                notif.isRead = true
                                allList.add(notif)
                            }
                        }

                        // All categories go into one insert after the loop. A Gson or database
                        // exception reaches the error callback below as t.toString().
                        NotificationsDatabase
                            .getInstance()
                            .receivedNotifications()
                            .insertReceivedNotifications(allList)
                    }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // This runs on the main thread because of observeOn above, which
                            // LiveData.setValue requires.
                            res.value = Resource.success(TAG_HISTORY)
                        }, { t ->
                            failure(t.toString())
                        })
                } else {
                    failure(obj.getString("evvolor_error"))
                }
            }

            override fun failure(error: String?) {
                // Null bodies, server errors and parse or insert errors all end here, so each path
                // sets exactly one value; a null message becomes an empty string.
                res.value = Resource.error(error ?: "", TAG_HISTORY)
            }
        })

        return res
    }
}

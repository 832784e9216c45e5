/*
 * Turns the stored notifications of the display type into a list of header and notification rows
 * for a notification screen, and marks them as read. Rows are built from one database LiveData. It
 * is grouped by formatted day, and each group becomes a header followed by its items. A second
 * mapping exposes whether any notification is still unread. Write calls run on the IO dispatcher
 * in the view model's scope, and the database LiveData then carries the updated rows.
 */
package com.evvolor.app.notification.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.notifications.db.NotificationsDatabase
import com.evvolor.notifications.db.ReceivedNotificationDao
import com.evvolor.notifications.model.NotificationDomain
import com.evvolor.notifications.model.ReceivedNotification
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NotificationViewModel : ViewModel() {

    private val dbNotification: ReceivedNotificationDao
    val allNotificationDb: LiveData<List<ReceivedNotification>>
    private val allNotificationMap: LiveData<Map<String, List<ReceivedNotification>>>
    val isNewNotification: LiveData<Boolean>
    val uiAllNotification: LiveData<List<NotificationItemType>>

    /**
     * Formatted once at construction and compared against the group keys from Utils.parseDate, so
     * the labels do not roll over if the screen stays open past midnight.
     */
    private val todayDate: String
    private val yesterdayDate: String

    init {
        dbNotification = NotificationsDatabase.getInstance().receivedNotifications()

        allNotificationDb = dbNotification.getReceivedNotifications(NotificationDomain.TYPE_TO_DISPLAY)
        // groupBy keeps keys in the order they first appear in the query result, and keeps item
        // order within each key, so headers follow the database ordering.
        allNotificationMap =
            allNotificationDb.map { notifications ->
                notifications.groupBy { Utils.parseDate(it.date) }
            }
        // True as soon as at least one notification has isRead false, and false for an empty list.
        isNewNotification = allNotificationDb
            .map { notifications ->
                notifications.filter { !it.isRead }
            }.map {
                it.isNotEmpty()
            }

        // For example, groups of two items for today and one item for yesterday flatten to five
        // rows: header, item, item, header, item.
        uiAllNotification = allNotificationMap.map { notMap ->
            notMap.flatMap { (key, value) ->
                listOf(
                    HeaderData(getHeader(key)),
                ) + value.map {
                    NotificationData(
                        receivedNotification = it,
                        domainType = NotificationDomain.getTypeByDbKey(it.notificationTypeStr),
                        time = getTime(it.date),
                        isRead = it.isRead,
                        body = it.message
                    ) // Add all objects from the value list
                }
            }
        }

        todayDate = Utils.dateFormat(Calendar.getInstance().time)
        val calendar = Calendar.getInstance()
        // Subtracting a day through Calendar handles month and year boundaries, so the 1st
        // correctly maps to the last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        yesterdayDate = Utils.dateFormat(calendar.time)
    }


    fun markAllAsRead() {
        // Runs on the IO dispatcher off the main thread, and is cancelled if the view model is
        // cleared first.
        viewModelScope.launch(Dispatchers.IO) {
            dbNotification.markAllAsRead()
        }
    }

    fun markAsRead(receivedNotification: ReceivedNotification) {
        viewModelScope.launch(Dispatchers.IO) {
            dbNotification.markAsRead(receivedNotification.id)
        }
    }

    /**
     * Notifications from today show elapsed time, using minutes within the last hour and whole
     * hours otherwise. Older ones show only Utils.timeFormat of their time.
     */
    private fun getTime(date: Long): String {
        val dateRetrieve = Utils.getDateTime(date)

        // If item is from today, display the hours and min
        return if (Utils.parseDate(date) == todayDate) {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.MINUTE, -60)
            // [minutes_label] (example: 53 minutes)
            if (dateRetrieve.after(calendar.time)) {
                Dictionary.get(
                    "Notification_center_min_label"
                ).replacePlaceHolder(
                    getDifferentTimeIn(
                        pastDate = dateRetrieve,
                        unit = Calendar.MINUTE
                    )
                )
            } else {
                // [hours_label] (example: 3 hours)
                Dictionary.get(
                    "Notification_center_hours_label"
                ).replacePlaceHolder(
                    getDifferentTimeIn(
                        pastDate = dateRetrieve,
                        unit = Calendar.HOUR
                    )
                )
            }
        } else {
            Utils.timeFormat(dateRetrieve)
        }
    }


    @Suppress("SameParameterValue")
    private fun getDifferentTimeIn(date: Date = Calendar.getInstance().time, pastDate: Date, unit: Int): String {
        // The difference is in milliseconds and integer division truncates. A gap of 3 h 10 min is
        // 11,400,000 ms, which gives "3" for HOUR. Any other unit yields "0".
        var diff = date.time - pastDate.time
        val timeToDisplay: Long = when (unit) {
            Calendar.SECOND -> diff / 1000
            Calendar.MINUTE -> diff / 1000 / 60
            Calendar.HOUR -> diff / 1000 / 60 / 60
            else -> 0
        }
        return timeToDisplay.toString()
    }

    /**
     * Only the keys equal to today or yesterday are replaced by dictionary labels, and any other
     * day is shown as its formatted date string.
     */
    fun getHeader(date: String): String {
        return when (date) {
            todayDate -> Dictionary.get("Notification_center_today_label")
            yesterdayDate ->  Dictionary.get("Notification_center_yesterday_label")
            else -> date
        }
    }
}

package com.evvolor.app.notification

import backend.notificationsData
import com.evvolor.app.notification.model.NotificationData
import com.evvolor.app.notification.model.NotificationViewModel
import com.evvolor.app.services.deliver
import com.evvolor.app.services.pushOf
import com.evvolor.await
import com.evvolor.logIn
import com.evvolor.useBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationCenterTest {

    @Test
    fun theHistoryFetchedAtLoginAndANewPushShowInTheCenterUntilMarkedRead() {
        useBackend()
        val lesson = JSONObject().put("id", 5).put("date", System.currentTimeMillis() / 1000).put("title", "Lesson")
            .put("message", "A new lesson").put("like", "").put("show_to_user", true)
        notificationsData("ann@example.com").getJSONObject("history").put("educational", JSONObject().put("data", JSONArray().put(lesson)))
        logIn()
        deliver(pushOf(7))

        val center = NotificationViewModel()
        center.uiAllNotification.observeForever { }
        center.isNewNotification.observeForever { }
        await("the history and the push") { center.uiAllNotification.value.orEmpty().filterIsInstance<NotificationData>().size == 2 }
        assertEquals(true, center.isNewNotification.value)

        center.markAllAsRead()
        await("all read") { center.isNewNotification.value == false }
    }
}

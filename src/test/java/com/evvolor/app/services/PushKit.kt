package com.evvolor.app.services

import android.app.NotificationManager
import android.os.Bundle
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import com.evvolor.await
import com.evvolor.background
import com.evvolor.runWorker
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Hands a data message to the app's push service on a background thread, as the push service does. */
fun deliver(data: Map<String, String>) {
    val service = Robolectric.buildService(PushMessagingService::class.java).create().get()
    val message = RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } })
    background { service.onMessageReceived(message) }
}

/** A push notification's data as the server sends it now, with more fields. */
fun pushOf(id: Int, vararg more: Pair<String, String>): Map<String, String> {
    val now = (System.currentTimeMillis() / 1000).toString()
    return mapOf("action" to "com.evvolor.OLD_PUSH_NOTIFICATION", "id" to "$id", "title" to "Reminder", "body" to "Time for your dose",
        "token" to "tok-$id", "date" to "2024-05-01 09:00:00", "timestamp" to now, "sent_at_timestamp" to now) + more
}

/** The notifications the app shows. */
fun shown() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications

/**
 * Runs the smart-client work the app enqueued as WorkManager would: each request after its
 * prerequisites, with their outputs merged into its input, and then marked done.
 */
fun runSmartClientWork() {
    val db = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication()).workDatabase
    val unfinished = { background { db.workSpecDao().getAllUnfinishedWork().mapNotNull { db.workSpecDao().getWorkSpec(it) } } }
    await("the smart-client work") { unfinished().any { it.workerClassName.endsWith(".ShowNotificationWorker") } }
    val outputs = mutableMapOf<String, Data>()
    while (true) {
        val next = unfinished().firstOrNull { spec ->
            spec.workerClassName.contains(".smartClient.") && spec.id !in outputs && background { db.dependencyDao().getPrerequisites(spec.id) }.all { it in outputs }
        } ?: return
        val input = Data.Builder().putAll(next.input)
        background { db.dependencyDao().getPrerequisites(next.id) }.forEach { input.putAll(outputs.getValue(it)) }
        val result = runWorker(Class.forName(next.workerClassName).asSubclass(ListenableWorker::class.java), input.build())
        outputs[next.id] = (result as? ListenableWorker.Result.Success)?.outputData ?: Data.EMPTY
        background { db.workSpecDao().setState(WorkInfo.State.SUCCEEDED, next.id) }
    }
}

/*
 * Drives the app's activity recognition end to end. A logged-in user's components start
 * ActivityRecognitionService, a detected walk reaches DetectedActivitiesReceiver,
 * DailyActivityService records the walking segment, and step-counter events add steps to it. The
 * second test checks that a start is sent again after a stop. Started services are taken from the
 * shadow application's queue of started intents and created by hand, since Robolectric only
 * records startService calls. The file-level background helper runs the activity-database reads on
 * a new thread.
 */
package com.evvolor.activityrecognition

import android.Manifest
import android.content.Context
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.SystemClock
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evvolor.activityrecognition.activityDetection.ActivityRecognitionService
import com.evvolor.activityrecognition.activityDetection.ActivityType
import com.evvolor.activityrecognition.activityDetection.DetectedActivitiesReceiver
import com.evvolor.activityrecognition.dailyActivity.DailyActivityService
import com.evvolor.activityrecognition.dailyActivity.DaysActivityManager
import com.evvolor.await
import com.evvolor.core.RunningComponentsManager
import com.evvolor.core.utils.Utils
import com.evvolor.logIn
import com.evvolor.useBackend
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.DetectedActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import java.util.Date
import java.util.concurrent.Executors

/** Runs the block off the main thread, as the app reads its activity database. */
fun <T> background(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

@RunWith(RobolectricTestRunner::class)
class ActivityRecognitionTest {

    @Test
    fun recognitionStartsAndAWalkWithStepsUpdatesTheDay() {
        val app = RuntimeEnvironment.getApplication()
        // Grants these two permissions at run time.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.FOREGROUND_SERVICE_HEALTH)
        // Declares the step-counter feature and registers a TYPE_STEP_COUNTER sensor, so the app
        // finds a counter to listen to; readings are sent to its listeners later.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true)
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
        shadowOf(sensors).addSensor(stepCounter)
        useBackend()
        // The profile's registration date is today, in the server's date format.
        logIn(profile = JSONObject().put("registration_date", Utils.dateFormatterServer.format(Date())))

        // the logged-in user's components start recognition (DAILY_ACTIVITY_START)
        RunningComponentsManager.start(app, false)
        // nextStartedService removes and returns the oldest started intent, which must be the
        // recognition service.
        val recognition = shadowOf(app).nextStartedService
        assertEquals(ActivityRecognitionService::class.java.name, recognition.component!!.className)
        // startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(ActivityRecognitionService::class.java, recognition).create().startCommand(0, 1)

        // the service tells the app's screens of each update of the activity, once the controller has handled it
        var updates = 0
        // Counts the local ACTION_ACTIVITY_DETECTED broadcasts.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { updates++ }
        }, IntentFilter("ACTION_ACTIVITY_DETECTED"))
        // A result holding one activity, WALKING at confidence 90. It is placed under Play
        // services' result extra, and the receiver is called directly.
        val result = ActivityRecognitionResult(arrayListOf(DetectedActivity(DetectedActivity.WALKING, 90)), System.currentTimeMillis(), SystemClock.elapsedRealtime())
        DetectedActivitiesReceiver().onReceive(app, Intent().putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", result))
        // with Play services installed, its location clients bind to the Play services app too
        val daily = generateSequence { shadowOf(app).nextStartedService }.first { it.component != null }
        assertEquals(DailyActivityService::class.java.name, daily.component!!.className)
        Robolectric.buildService(DailyActivityService::class.java, daily).create().startCommand(0, 1)

        // Each call reads, on a background thread, the last segment of today's last tracked
        // session; it is null when there is no session or segment.
        val segment = { background { DaysActivityManager.getInstance().today!!.trackedSessions.lastOrNull()?.segments?.lastOrNull() } }
        // the step counter has the walking segment once the walk's first update is out
        await("a walking segment's first update") { updates > 0 && segment()?.activity_type == ActivityType.WALK.value }
        // Sends two cumulative counter readings to the sensor's registered listeners.
        for (count in listOf(5000f, 5012f)) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepCounter, floatArrayOf(count)).build())
        }
        // Read right after the readings, with no wait, so the steps must already be stored on the
        // segment.
        assertEquals(13, segment()!!.steps)
    }

    @Test
    fun recognitionStartsAgainWhenTheUserLogsBackInAfterItWasStopped() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.FOREGROUND_SERVICE_HEALTH)
        // Drains every started intent, keeps those for ActivityRecognitionService and returns
        // their actions in order; each call empties the queue.
        val recognitionActions = {
            generateSequence { shadowOf(app).nextStartedService }
                .filter { it.component?.className == ActivityRecognitionService::class.java.name }.map { it.action }.toList()
        }
        ActivityManager.getInstance().startActivityRecognition(app, false)
        // the user logs out: DailyActivityService, finding no user, stops recognition
        ActivityManager.getInstance().stopActivityRecognition(app, false)
        // Drains the first start and the stop, so the next check sees only what the second start
        // sends.
        recognitionActions()

        // and logs in again in the same process
        ActivityManager.getInstance().startActivityRecognition(app, false)
        // The restart must send exactly one intent to the service, with the action START.
        assertEquals(listOf("START"), recognitionActions())
    }
}

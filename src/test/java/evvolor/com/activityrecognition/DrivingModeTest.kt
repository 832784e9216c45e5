/*
 * Feeds built activity-recognition results into DetectedActivitiesReceiver. Driving mode must turn
 * on for an in-vehicle result, stay on after a tilting one and turn off on walking.
 */
package evvolor.com.activityrecognition

import android.content.Intent
import android.os.SystemClock
import com.evvolor.activityrecognition.activityDetection.DetectedActivitiesReceiver
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.DetectedActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DrivingModeTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun detect(type: Int, time: Long) {
        // Each result holds one activity at confidence 90, with the given wall-clock time and the
        // current elapsed realtime.
        val result = ActivityRecognitionResult(arrayListOf(DetectedActivity(type, 90)), time, SystemClock.elapsedRealtime())
        // The result goes under the extra key that ActivityRecognitionResult.extractResult looks
        // up, so the receiver takes it as a real detection.
        DetectedActivitiesReceiver().onReceive(app, Intent().putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", result))
    }

    @Test
    fun aVehicleResultStartsDrivingModeAndWalkingEndsIt() {
        val now = System.currentTimeMillis()
        // The times are one minute ago, half a minute ago and now, so the results arrive in time
        // order.
        detect(DetectedActivity.IN_VEHICLE, now - 60_000)
        assertTrue(DrivingModeHandler.isDrivingMode(app))
        detect(DetectedActivity.TILTING, now - 30_000) // keeps the drive alive
        assertTrue(DrivingModeHandler.isDrivingMode(app))
        detect(DetectedActivity.WALKING, now)
        assertFalse(DrivingModeHandler.isDrivingMode(app))
    }
}

/*
 * Tracks whether the user is driving from a stream of detected activities, keeping two
 * epoch-millisecond timestamps in the default shared preferences. updateDrivingMode reads both,
 * moves or clears them by activity type and writes them back. isDrivingMode rereads them and turns
 * their ages into whole minutes. Driving mode holds while the last vehicle detection is under
 * seven minutes old and the last vehicle or uncertain reading is under two minutes old, so UNKNOWN
 * and TILTING readings can extend an existing drive only until the seven-minute limit.
 */
package evvolor.com.activityrecognition

import android.content.Context
import android.preference.PreferenceManager

import com.google.android.gms.location.DetectedActivity
import com.evvolor.logger.Logger

import java.util.concurrent.TimeUnit

object DrivingModeHandler {

    private const val TAG = "DrivingModeHandler"
    /**
     * Time of the last IN_VEHICLE reading; 0 means no drive is recorded.
     */
    private const val LAST_CONFIRMED_DRIVE_PREFERENCES_KEY = "LastConfirmedDrive"
    /**
     * Time of the last reading that kept the drive alive, IN_VEHICLE readings included.
     */
    private const val LAST_UNCONFIRMED_DRIVE_PREFERENCES_KEY = "LastUnconfirmedDrive"
    private const val CONFIRMED_DRIVE_WINDOW_MINUTES = 7L
    private const val UNCONFIRMED_DRIVE_WINDOW_MINUTES = 2L

    @JvmStatic
    fun updateDrivingMode(mostProbableActivity: DetectedActivity, timestamp: Long, context: Context) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // A missing key reads as 0, which isDrivingMode treats as far outside both windows.
        var lastConfirmedDriveTimestamp = sharedPreferences.getLong(LAST_CONFIRMED_DRIVE_PREFERENCES_KEY, 0L)
        var lastUnConfirmedDriveTimestamp = sharedPreferences.getLong(LAST_UNCONFIRMED_DRIVE_PREFERENCES_KEY, 0L)

        Logger.d(TAG, "Pre: lastConfirmed = $lastConfirmedDriveTimestamp -> lastUnconfirmed = $lastUnConfirmedDriveTimestamp")
        Logger.d(TAG, "mostProbableActivity = $mostProbableActivity")

        // A vehicle detection confirms the drive; other activities keep the drive alive only while
        // driving mode is active and reset both timestamps otherwise.
        when (mostProbableActivity.type) {
            DetectedActivity.IN_VEHICLE -> {
                lastConfirmedDriveTimestamp = timestamp
                lastUnConfirmedDriveTimestamp = timestamp
            }
            DetectedActivity.STILL -> {
                // Checks the state saved before this reading. STILL during a drive leaves both
                // timestamps as they are, so the unconfirmed one ages out two minutes after its
                // last refresh.
                if (!isDrivingMode(context)) {
                    lastConfirmedDriveTimestamp = 0L
                    lastUnConfirmedDriveTimestamp = 0L
                }
            }
            DetectedActivity.UNKNOWN, DetectedActivity.TILTING -> {
                if (isDrivingMode(context)) {
                    lastUnConfirmedDriveTimestamp = timestamp
                } else {
                    lastConfirmedDriveTimestamp = 0L
                    lastUnConfirmedDriveTimestamp = 0L
                }
            }
            else -> {
                lastConfirmedDriveTimestamp = 0L
                lastUnConfirmedDriveTimestamp = 0L
            }
        }

        Logger.d(TAG, "Post: lastConfirmed = $lastConfirmedDriveTimestamp -> lastUnconfirmed = $lastUnConfirmedDriveTimestamp")

        // apply writes to disk asynchronously but updates the in-memory values at once, so a
        // following isDrivingMode call already sees them.
        sharedPreferences
                .edit()
                .putLong(LAST_CONFIRMED_DRIVE_PREFERENCES_KEY, lastConfirmedDriveTimestamp)
                .putLong(LAST_UNCONFIRMED_DRIVE_PREFERENCES_KEY, lastUnConfirmedDriveTimestamp)
                .apply()
    }

    @JvmStatic
    fun isDrivingMode(context: Context): Boolean {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val lastConfirmedDriveTimestamp = sharedPreferences.getLong(LAST_CONFIRMED_DRIVE_PREFERENCES_KEY, 0L)
        val lastUnConfirmedDriveTimestamp = sharedPreferences.getLong(LAST_UNCONFIRMED_DRIVE_PREFERENCES_KEY, 0L)

        val timePassedSinceConfirmed = calculateMinutesPassed(lastConfirmedDriveTimestamp)
        val timePassedSinceUnconfirmed = calculateMinutesPassed(lastUnConfirmedDriveTimestamp)

        Logger.d(TAG, "isDriving: timePassedSinceConfirmed = $timePassedSinceConfirmed -> timePassedSinceUnconfirmed = $timePassedSinceUnconfirmed")

        // Both ages are truncated to whole minutes. 119999 ms counts as 1 and still passes the
        // two-minute check, while 120000 ms counts as 2 and fails it.
        return timePassedSinceConfirmed < CONFIRMED_DRIVE_WINDOW_MINUTES &&
                timePassedSinceUnconfirmed < UNCONFIRMED_DRIVE_WINDOW_MINUTES
    }

    /**
     * Expects lastDriveTime on the System.currentTimeMillis clock, since the age is taken against
     * it.
     */
    private fun calculateMinutesPassed(lastDriveTime: Long): Long {
        val timePassedMillis = System.currentTimeMillis() - lastDriveTime
        return TimeUnit.MILLISECONDS.toMinutes(timePassedMillis)
    }
}

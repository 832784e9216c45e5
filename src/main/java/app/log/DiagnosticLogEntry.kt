/*
 * Holds one diagnostic snapshot of location, battery, motion and stop-detection settings, and
 * renders it as readable text. Callers fill it through setLocationInfo, setBatteryLevel and
 * setMotionStatus, and add free-form notes with addNote. They read it back through toString or the
 * getters. The creation time is fixed when the object is built, and hasLocation decides whether
 * toString prints the detail block or only the notes.
 */
package app.log

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.pilgrim.ConfigChangeDetector
import com.ixtaren.pilgrim.PilgrimLogEntry
import java.text.DateFormat
import java.text.DecimalFormat

/**
 * The diagnostic entry logged that includes information about the configuration and location
 * at the time of the observation.
 */
internal class DiagnosticLogEntry(private val settings: ConfigChangeDetector) : PilgrimLogEntry {
    /**
     * Captured once at construction and printed as the entry's Time, separate from the location's
     * own timestamp.
     */
    private val createdAtMillis = System.currentTimeMillis()
    /**
     * Set only by setLocationInfo; until then toString prints the notes alone.
     */
    private var hasLocation: Boolean = false
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var accuracy: Double = 0.0
    private var locationTime: Long = 0
    private var batteryLevel: Int = 0
    private var speed: Double = 0.0
    private var pollingIntervalSeconds: Long = 0
    private var motion: String? = null
    private var trigger: String? = null
    private var lowSpeedThreshold: Double = 0.0
    private var highSpeedThreshold: Double = 0.0
    private var stopAlgorithm: String? = null
    private val speedIncluded: Boolean = true

    private var notes: String? = null

    init {
        resetTrigger(null)
        resetMotion(null)
        hasLocation = false
    }

    // Always clears the motion; the argument is not used
    fun resetMotion(motion: String?) {
        this.motion = null
    }

    override fun setDidPingServer(didPingServer: Boolean) {}

    override fun addNote(note: String?) {
        // The first non-empty note is stored as is, and later ones go after a newline and a space,
        // so adding A then B gives A, a line break, then " B". A null first note leaves notes
        // empty, so the next note replaces it.
        if (notes.isNullOrEmpty()) {
            notes = note
        } else {
            notes += "\n $note"
        }
    }

    /**
     * Like resetMotion, this clears the trigger whatever argument is passed.
     */
    fun resetTrigger(trigger: String?) {
        this.trigger = null
    }

    /**
     * Built from the coordinates and time only, so accuracy is not carried over. Before
     * setLocationInfo this returns (0.0, 0.0) at time 0.
     */
    override fun getLocation(): FoursquareLocation = FoursquareLocation(latitude, longitude).time(locationTime)

    override fun getMotion() = motion

    override fun getTrigger() = trigger

    override fun setBatteryLevel(batteryLevel: Int) {
        this.batteryLevel = batteryLevel
    }

    override fun setLocationInfo(location: FoursquareLocation) {
        // The non-null assertions throw if accuracy, latitude or longitude is null.
        accuracy = location.accuracy!!
        latitude = location.lat!!
        longitude = location.lng!!
        locationTime = location.time
        hasLocation = true
    }

    override fun setMotionStatus(trigger: String?, speed: Double, motion: String?, stopAlgorithm: String?) {
        // Settings are read at call time, so the entry records the polling interval and thresholds
        // in force when the motion status was set. With no stop-detect config, both thresholds
        // become 0.0.
        pollingIntervalSeconds = settings.pollingIntervalSeconds()

        lowSpeedThreshold = settings.stopDetect()?.lowThres ?: 0.0
        highSpeedThreshold = settings.stopDetect()?.highThres ?: 0.0
        this.trigger = trigger
        this.speed = speed
        this.motion = motion
        this.stopAlgorithm = stopAlgorithm
    }

    override fun toString(): String {
        val builder = StringBuilder()
        if (hasLocation) {
            // Shows up to six decimals without trailing zeros: 12.5 prints as 12.5, and 40.1234567
            // prints as 40.123457.
            val df = DecimalFormat("#.######")
            builder.append("Time: ").append(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(createdAtMillis)).append("\n")
            // A location time of zero, the default, leaves this line out.
            if (locationTime > 0) {
                builder.append("Location Time: ").append(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(locationTime)).append("\n")
            }
            builder.append("Accuracy: ").append(df.format(accuracy)).append(" meters\n")
            builder.append("Battery Level: ").append(batteryLevel).append("%\n")
            builder.append("Location: (").append(df.format(latitude)).append(", ").append(df.format(longitude)).append(")\n")
            builder.append("Speed: ").append(df.format(speed)).append("\n")
            builder.append("LowSpeedThres: ").append(df.format(lowSpeedThreshold)).append("\n")
            builder.append("HighSpeedThres: ").append(df.format(highSpeedThreshold)).append("\n")
            builder.append("Polling interval in seconds: ").append(pollingIntervalSeconds).append("\n")
            builder.append("Motion state: ").append(motion).append("\n")
            builder.append("Trigger: ").append(trigger).append("\n")
            builder.append("Stop algo: ").append(stopAlgorithm).append("\n")
            if (!speedIncluded) {
                builder.append("Ignored this location in the speed calculations.")
            }
        }
        if (!notes.isNullOrEmpty()) {
            // The Notes header appears only after the detail block; an entry without a location
            // prints the note text alone.
            if (hasLocation) {
                builder.append("Notes:\n")
            }
            builder.append(notes)
        }
        return builder.toString()
    }
}

/*
 * Base activity for the app's screens. It logs each lifecycle callback under the subclass's TAG,
 * reads preferences from Core's shared instance and sets the font scale to 1.0 before the context
 * is attached. While the activity is resumed it listens to the accelerometer and smooths each
 * reading into a shake score. When that score passes 20, a debug bottom sheet opens, and the
 * isOpen flag stops a second sheet from opening until the first is dismissed.
 */
package com.evvolor.app

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener2
import android.hardware.SensorManager
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.LayoutRes
import com.evvolor.app.deeplink.DeepLinkHandler
import com.evvolor.app.lib.DebugBottomSheet
import com.evvolor.app.permission.IPreferences
import com.evvolor.core.Core
import com.evvolor.logger.Logger
import kotlin.math.sqrt

abstract class EvvolorActivity(@LayoutRes layoutId: Int) : LocalizationActivity(layoutId),
    IPreferences, DeepLinkHandler {

    /**
     * Each subclass supplies this, and every lifecycle log line in this class is tagged with it.
     */
    abstract val TAG: String

    override fun getSharedPreferences(): SharedPreferences =
        Core.getInstance().sharedPreferences

    var successfulResultLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Set by openDebugSheet and cleared only by the sheet's dismiss listener; the sensor listener
     * checks it so that one shake cannot stack several sheets.
     */
    private var isOpen: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.i(TAG, "OnCreate")
    }

    override fun onStart() {
        super.onStart()
        Logger.i(TAG, "OnStart")
    }

    override fun onPause() {
        Logger.i(TAG, "OnPause")
        // Unregistering here pairs with the registration in onResume, so shake events arrive only
        // while the activity is resumed.
        sensorManager.unregisterListener(sensorListener)
        super.onPause()
    }

    override fun onResume() {
        Logger.i(TAG, "OnResume")
        super.onResume()
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.i(TAG, "OnDestroy")
    }

    override fun attachBaseContext(newBase: Context?) {
        // fontScale is set to 1.0 on the incoming context's configuration before super attaches
        // it, so this runs ahead of any resource lookup by the activity.
        newBase?.resources?.configuration?.apply { fontScale = 1.0f }
        super.attachBaseContext(newBase)
    }

    private val sensorManager by lazy { getSystemService(Context.SENSOR_SERVICE) as SensorManager }
    /**
     * The shake score starts at 10, so with the device at rest it first decays toward zero (10, 9,
     * 8.1, and so on).
     */
    private var acceleration = 10f
    private var currentAcceleration = SensorManager.GRAVITY_EARTH
    private var lastAcceleration = SensorManager.GRAVITY_EARTH

    // Shake detection: a smoothed acceleration spike opens the debug sheet
    private val sensorListener = object : SensorEventListener2 {
        override fun onSensorChanged(se: SensorEvent) {
            // The three accelerometer axes; their vector length is the total acceleration, which
            // is about 9.81 when the device is still.
            val (x, y, z) = se.values
            lastAcceleration = currentAcceleration
            currentAcceleration = sqrt((x * x + y * y + z * z))
            val delta: Float = currentAcceleration - lastAcceleration
            // The score is smoothed by keeping 90% of its previous value and adding the change in
            // magnitude. For example, a score of 9 with the magnitude jumping from 9.81 to 30
            // gives 9 × 0.9 + 20.19 = 28.29, which is above 20.
            acceleration = acceleration * 0.9f + delta
            // isFinishing keeps a sheet from being shown on an activity that is already closing.
            if (acceleration > 20 && !isFinishing && !isOpen) {
                openDebugSheet()
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit
        override fun onFlushCompleted(sensor: Sensor?) = Unit
    }

    fun openDebugSheet() {
        isOpen = true
        val debugBottomSheet = DebugBottomSheet()
        debugBottomSheet.show(supportFragmentManager, "bla")
        // The listener resets isOpen, so the next shake can open a new sheet.
        debugBottomSheet.onDismissListener = {
            isOpen = false
        }
    }
}

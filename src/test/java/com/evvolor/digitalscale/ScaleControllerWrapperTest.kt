/*
 * Drives ScaleControllerWrapper against StandInScale for each vendor kind and checks the reported
 * weight, the scale generation and the body figures worked out from weight, impedance and the
 * Weighing profile. Two tests check that a frame failing its check, or a silent scale, ends in
 * onScaleFailed after a timeout measured on the main looper. Another checks that the scale SDK
 * refuses a second scan while the wrapper's scan runs. Each StandInScale is made before its
 * Weighing, because it resets the SDKs and prepares the phone the wrapper starts from.
 */
package com.evvolor.digitalscale

import android.bluetooth.BluetoothAdapter
import com.drarebex.ssble.model.BleDevice
import com.drarebex.ssble.scale.ScaleManager
import com.drarebex.ssble.scan.SSBleScanCallback
import com.evvolor.await
import com.evvolor.digitalscale.StandInScale.Kind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A 72.5 kg man of 500 ohm on each kind of scale; the wrapper finds the vendor's path by the advertised name. */
@RunWith(RobolectricTestRunner::class)
class ScaleControllerWrapperTest {

    /**
     * Builds the scale before the wrapper, connects, sends the frames for 72.5 kg and 500 ohm, and
     * waits until onResult has stored a result.
     */
    private fun weigh(kind: Kind): Pair<StandInScale, Weighing> {
        val scale = StandInScale(kind)
        val weighing = Weighing()
        weighing.wrapper.connect()
        scale.weigh(72.5, 500)
        await("the result from ${scale.name}") { weighing.result != null }
        return scale to weighing
    }

    @Test
    fun hetaiScaleGetsTheProfileAndReportsWeightWithBodyFigures() {
        val (scale, weighing) = weigh(Kind.HETAI)
        // These are the bytes the wrapper wrote last on the scale's write characteristic, the
        // profile that accept waits for.
        assertEquals("FE 01 01 00 AF 1E 01 B0", scale.written)
        val result = weighing.result!!
        assertEquals(72.5, result.weight, 0.001)
        // Body fat and BMR are not in the frames. They are worked out from the weight, the 500 ohm
        // impedance and the 175 cm, 30-year-old male profile.
        assertEquals(20.0, result.bodyFat, 0.1)
        assertEquals(1622L, result.bmr)
    }

    @Test
    fun galvilioScaleReportsWeightWithBodyFigures() {
        val result = weigh(Kind.GALVILIO).second.result!!
        assertEquals(72.5, result.weight, 0.001)
        assertEquals(3, result.scaleGeneration)
        assertEquals(20.0, result.bodyFat, 0.1)
        assertEquals(74.5, result.muscle, 0.1)
        assertEquals(3.9, result.bone, 0.1)
        assertEquals(1622L, result.bmr)
        assertEquals(5.0, result.visceralFat, 0.001)
    }

    @Test
    fun galvilioScaleInBroadcastModeReportsItsAdvertisedWeight() {
        val result = weigh(Kind.GALVILIO_BROADCAST).second.result!!
        assertEquals(72.5, result.weight, 0.001)
        assertEquals(3, result.scaleGeneration)
    }

    @Test
    fun bendaScaleReportsItsAdvertisedWeightWithBodyFigures() {
        val result = weigh(Kind.BENDA).second.result!!
        assertEquals(72.5, result.weight, 0.001)
        assertEquals(6, result.scaleGeneration)
        assertEquals(20.0, result.bodyFat, 0.1)
        assertEquals(57.7, result.bodyWater, 0.1)
    }

    @Test
    @Config(qualifiers = "de")
    fun bendaScaleInTenthsOfAKilogramReportsItsWeightOnAPhoneInGerman() {
        val scale = StandInScale(Kind.BENDA)
        val weighing = Weighing()
        weighing.wrapper.connect()
        // division 1: the weight is shown with one decimal, which German writes with a comma
        scale.send("00".repeat(11) + "01 1C52 01F4 A1 00 05")
        await("the result from ${scale.name}") { weighing.result != null }
        assertEquals(72.5, weighing.result!!.weight, 0.001)
    }

    @Test
    fun hetaiFrameWithABadCheckByteEndsInFailureAfter20Seconds() {
        val scale = StandInScale(Kind.HETAI)
        val weighing = Weighing()
        weighing.wrapper.connect()
        // The last byte is 00 instead of the XOR of the payload that xorFramed would append.
        scale.send("03 06 1C 52 01 F4 01 00 00")
        // After 19 seconds the wrapper has not given up. The next second crosses its 20-second
        // limit.
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS)
        assertFalse(weighing.failed)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(weighing.failed)
        // The frame fails its check, so no result is reported.
        assertNull(weighing.result)
    }

    @Test
    fun silentGalvilioScaleEndsInFailureAfter15Seconds() {
        val scale = StandInScale(Kind.GALVILIO)
        val weighing = Weighing()
        weighing.wrapper.connect()
        // accept() connects and waits for the profile write, then nothing is sent, so only the
        // 15-second timeout can end the weighing.
        scale.accept()
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS)
        assertTrue(weighing.failed)
    }

    @Test
    fun aScanAskedForWhileABendaScaleWeighsIsRefusedAndTheWeighingKeepsItsResult() {
        val scale = StandInScale(Kind.BENDA)
        val weighing = Weighing()
        weighing.wrapper.connect()
        // The wrapper's legacy LE scan must be registered first. Otherwise the SDK scan below
        // would not overlap it.
        await("the app's LE scan") { shadowOf(BluetoothAdapter.getDefaultAdapter()).leScanCallbacks.isNotEmpty() }
        var failure = 0
        ScaleManager.getInstance().scan(10000, object : SSBleScanCallback() {
            override fun onScanResult(bleDevice: BleDevice) {}
            override fun onScanFail(errorCode: Int) { failure = errorCode }
        })
        // The second scan is refused as already running and does not disturb the weighing's scan.
        assertEquals(SSBleScanCallback.ERROR_TYPE_ALREADY, failure)
        scale.weigh(72.5, 500)
        await("the result from ${scale.name}") { weighing.result != null }
        assertEquals(72.5, weighing.result!!.weight, 0.001)
    }

    @Test
    fun bendaAdvertisementWithABadChecksumEndsInFailure() {
        val scale = StandInScale(Kind.BENDA)
        val weighing = Weighing()
        weighing.wrapper.connect()
        // The closing byte is 00 instead of the sum that sum() would append, so the advertisement
        // is rejected and the weighing times out.
        scale.send("00".repeat(11) + "02 1C52 01F4 A1 00 00")
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS)
        assertTrue(weighing.failed)
        assertNull(weighing.result)
    }
}

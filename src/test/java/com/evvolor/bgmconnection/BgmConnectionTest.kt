/*
 * Imports readings from a StandInMeter through BgmConnectionNewViewModel and checks which records
 * are asked for. After a saved sequence number only newer records are requested, and none come
 * back when nothing is newer. A meter with no system id, or one that disconnects with an unusual
 * status, is still imported in full.
 */
package com.evvolor.bgmconnection

import com.evvolor.bgmconnection.models.SerializableDevice
import com.evvolor.bgmconnection.viewmodel.BgmConnectionNewViewModel
import com.meldalio.bluecandy.api.BluetoothDeviceInfo
import com.meldalio.bluecandy.glucometer.sdk.connection.BloodGlucoseMeasurement
import com.meldalio.bluecandy.service.glucose.glucosemeassurement.GlucoseMeasurementContext.Meal
import java.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BgmConnectionTest {
    /**
     * Persists the meter as a paired device under its advertised name and address, so connect()
     * has a device to reach.
     */
    private fun pairedMeter(vararg records: StandInMeter.Record) = StandInMeter().also {
        it.records += records
        SharedPreferencesHelper(RuntimeEnvironment.getApplication())
            .persistDevice(SerializableDevice(it.name, BluetoothDeviceInfo("AccuChekGuide", it.device.address)))
    }

    /**
     * Runs the meter's loop until connect() delivers a list; runUntil throws once its time is up,
     * so the !! below only follows a delivery.
     */
    private fun import(meter: StandInMeter): List<BloodGlucoseMeasurement> {
        var readings: List<BloodGlucoseMeasurement>? = null
        BgmConnectionNewViewModel().connect { readings = it }
        meter.runUntil { readings != null }
        return readings!!
    }

    @Test
    fun aLaterImportStartsAfterTheLastSequenceNumberSaved() {
        val meter = pairedMeter(
            StandInMeter.Record(7, 101, LocalDateTime.of(2024, 6, 1, 8, 0)),
            StandInMeter.Record(8, 133, LocalDateTime.of(2024, 6, 1, 19, 0), meal = 1))
        BgmConnectionNewViewModel.saveLatestSequence(7, meter.serial)

        val readings = import(meter)
        // Saved sequence 7 leads to a request whose last two bytes give 8, low byte first, so only
        // record 8 comes back, with meal code 1 read as BEFORE_MEAL.
        assertEquals(listOf(1, 3, 1, 8, 0), meter.racpRequests.single())
        assertEquals(listOf(8), readings.map { it.sequenceNumber.toInt() })
        assertEquals(Meal.BEFORE_MEAL, readings.single().context?.meal)

        BgmConnectionNewViewModel.saveLatestSequence(8, meter.serial)
        assertEquals(emptyList<BloodGlucoseMeasurement>(), import(meter))
        // After 8 is saved, the request starts at 9 and the meter has nothing to send.
        assertEquals(listOf(1, 3, 1, 9, 0), meter.racpRequests.last())
    }

    @Test
    fun aMeterWithoutASystemIdIsStillImported() {
        val meter = pairedMeter(StandInMeter.Record(3, 120, LocalDateTime.of(2024, 6, 1, 8, 0))).apply { hasSystemId = false }
        assertEquals(listOf(3), import(meter).map { it.sequenceNumber.toInt() })
    }

    @Test
    fun aMeterThatDisconnectsWithAnUnlistedStatusIsImportedAgain() {
        val meter = pairedMeter(StandInMeter.Record(3, 120, LocalDateTime.of(2024, 6, 1, 8, 0))).apply { disconnectStatus = 62 }
        assertEquals(listOf(3), import(meter).map { it.sequenceNumber.toInt() })
        assertEquals(listOf(3), import(meter).map { it.sequenceNumber.toInt() })
    }
}

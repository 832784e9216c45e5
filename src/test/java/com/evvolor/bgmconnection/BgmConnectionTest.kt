package com.evvolor.bgmconnection

import com.evvolor.bgmconnection.models.SerializableDevice
import com.evvolor.bgmconnection.viewmodel.BgmConnectionNewViewModel
import com.evvolor.bgmconnection.viewmodel.BgmConnectionNewViewModel.ProgressStatus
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
    private fun pairedMeter(vararg records: StandInMeter.Record) = StandInMeter().also {
        it.records += records
        SharedPreferencesHelper(RuntimeEnvironment.getApplication())
            .persistDevice(SerializableDevice(it.name, BluetoothDeviceInfo("AccuChekGuide", it.device.address)))
    }

    private fun import(meter: StandInMeter): List<BloodGlucoseMeasurement> {
        var readings: List<BloodGlucoseMeasurement>? = null
        BgmConnectionNewViewModel().connect { readings = it }
        meter.runUntil { readings != null }
        return readings!!
    }

    @Test
    fun theScanListsOnlyMetersAndPairingSavesTheMeter() {
        val meter = StandInMeter()
        val viewModel = BgmConnectionNewViewModel()
        viewModel.scanForResults()
        StandInMeter(name = "Kitchen scale", address = "C0:FF:EE:00:00:07").advertise()
        meter.advertise()
        val found = viewModel.scanResults.value!!.single()
        assertEquals(meter.name, found.name)

        viewModel.pair(found)
        meter.acceptBond()
        meter.runUntil { viewModel.pairProgressStatus.value != null }
        assertEquals(ProgressStatus.Success, viewModel.pairProgressStatus.value)
        assertEquals(meter.device.address, BgmControllerNew.getKnownDevice()?.deviceInfo?.address)
    }

    @Test
    fun theMetersReadingsAreImportedWithTheirTimesAndMeals() {
        val meter = pairedMeter(
            StandInMeter.Record(1, 96, LocalDateTime.of(2024, 5, 2, 7, 30), meal = 3),
            StandInMeter.Record(2, 142, LocalDateTime.of(2024, 5, 2, 13, 5), meal = 2),
            StandInMeter.Record(3, 118, LocalDateTime.of(2024, 5, 3, 22, 45)))

        val readings = import(meter)
        assertEquals(listOf(1, 1), meter.racpRequests.single())
        assertEquals(listOf(1, 2, 3), readings.map { it.sequenceNumber.toInt() })
        assertEquals(listOf(96.0, 142.0, 118.0), readings.map { Math.round(it.value!!.toMgDL()).toDouble() })
        with(readings[1].baseTime) { assertEquals("2024-5-2 13:5", "$year-$month-$day $hours:$minutes") }
        assertEquals(listOf(Meal.FASTING, Meal.AFTER_MEAL, null), readings.map { it.context?.meal })
        assertEquals(meter.serial, BgmConnectionNewViewModel.getDeviceSerial())
        assertEquals(10, meter.currentTime?.size)
    }

    @Test
    fun aLaterImportStartsAfterTheLastSequenceNumberSaved() {
        val meter = pairedMeter(
            StandInMeter.Record(7, 101, LocalDateTime.of(2024, 6, 1, 8, 0)),
            StandInMeter.Record(8, 133, LocalDateTime.of(2024, 6, 1, 19, 0), meal = 1))
        BgmConnectionNewViewModel.saveLatestSequence(7, meter.serial)

        val readings = import(meter)
        assertEquals(listOf(1, 3, 1, 8, 0), meter.racpRequests.single())
        assertEquals(listOf(8), readings.map { it.sequenceNumber.toInt() })
        assertEquals(Meal.BEFORE_MEAL, readings.single().context?.meal)

        BgmConnectionNewViewModel.saveLatestSequence(8, meter.serial)
        assertEquals(emptyList<BloodGlucoseMeasurement>(), import(meter))
        assertEquals(listOf(1, 3, 1, 9, 0), meter.racpRequests.last())
    }
}

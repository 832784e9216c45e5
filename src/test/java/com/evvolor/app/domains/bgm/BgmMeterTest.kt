/*
 * Tests the meter pairing and sync flows of the BGM report sheet using StandInMeter devices.
 * openSheet logs in with the BGM feature and shows ReportBgmMenuBottomSheet at a chosen stage, and
 * step reads whichever fragment fills the sheet's container. Pairing tests walk from the intro to
 * the scan, let meters advertise, and check the listed, paired, failing or empty outcome. Sync
 * tests store a known device first and check the imported readings sent to the fake backend. The
 * last test shows a pairing step surviving the activity being recreated.
 */
package com.evvolor.app.domains.bgm

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.bgm.ui.bottomsheet.BgmPairDoneFragment
import com.evvolor.app.domains.bgm.ui.bottomsheet.BgmPairingDevices
import com.evvolor.app.domains.bgm.ui.bottomsheet.BgmPairingLoading
import com.evvolor.app.domains.bgm.ui.bottomsheet.BgmPairingNoDevices
import com.evvolor.app.domains.bgm.ui.bottomsheet.ReportBgmMenuBottomSheet
import com.evvolor.app.domains.bgm.ui.bottomsheet.ReportBgmMenuBottomSheet.Stage
import com.evvolor.app.ErrorDialog
import com.evvolor.app.hp.HomePageActivity
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.evvolor.app.domains.bgm.ui.bottomsheet.BgmSyncFailed
import com.evvolor.app.domains.bgm.ui.bottomsheet.ReportBgmDoneFragment
import com.evvolor.await
import com.evvolor.bgm.models.MeasureType
import com.evvolor.bgmconnection.SharedPreferencesHelper
import com.evvolor.bgmconnection.models.SerializableDevice
import com.meldalio.bluecandy.api.BluetoothDeviceInfo
import java.time.LocalDateTime
import org.robolectric.RuntimeEnvironment
import com.evvolor.bgmconnection.BgmControllerNew
import com.evvolor.bgmconnection.StandInMeter
import com.evvolor.useBackend
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BgmMeterTest {
    private fun openSheet(stage: Stage): ReportBgmMenuBottomSheet {
        useBackend()
        logInWithBgm()
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        // The stage goes into the arguments before show, so the sheet opens at that step; idling
        // the looper lets it attach.
        return ReportBgmMenuBottomSheet().apply { arguments = bundleOf("BGM_INITIAL_STAGE" to stage); show(home.supportFragmentManager, "ReportBgm") }
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /** From the pairing intro, "next" through the steps until the last one starts the scan. */
    private fun scanFromTheIntro(meters: List<StandInMeter>): ReportBgmMenuBottomSheet {
        val sheet = openSheet(Stage.PairIntro)
        // At most seven clicks get past the intro steps. Once BgmPairingLoading is current, the
        // loop only idles, and the assertion after it checks that the scan step was reached.
        repeat(7) {
            if (step(sheet) !is BgmPairingLoading) step(sheet).requireView().findViewById<View>(R.id.confirmBtn).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(BgmPairingLoading::class.java, step(sheet).javaClass)
        // Meters advertise only after the scan step is showing. The 8 seconds of looper time let
        // the scan's timed work run.
        meters.forEach { it.advertise() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        return sheet
    }

    private fun step(sheet: ReportBgmMenuBottomSheet): Fragment = sheet.childFragmentManager.findFragmentById(R.id.fragment_container)!!

    @Test
    fun theScanListsTheMeterWhichIsPairedAndSaved() {
        val meter = StandInMeter()
        val sheet = scanFromTheIntro(listOf(meter, StandInMeter(name = "Kitchen scale", address = "C0:FF:EE:00:00:07")))
        val devices = step(sheet) as BgmPairingDevices
        // Two devices advertise but only one of them is listed.
        assertEquals(1, devices.requireView().findViewById<RecyclerView>(R.id.metersList).adapter!!.itemCount)
        devices.requireView().findViewById<View>(R.id.confirmBtn).performClick()
        // The confirm starts pairing; the meter then accepts the bond, and runUntil is given the
        // done step as its condition.
        meter.acceptBond()
        meter.runUntil { step(sheet) is BgmPairDoneFragment }
        // The paired meter's address is what BgmControllerNew now reports for its known device.
        assertEquals(meter.device.address, BgmControllerNew.getKnownDevice()?.deviceInfo?.address)
    }

    @Test
    fun turningBluetoothOffWhilePairingShowsTheError() {
        val meter = StandInMeter()
        val sheet = scanFromTheIntro(listOf(meter))
        step(sheet).requireView().findViewById<View>(R.id.confirmBtn).performClick()
        // Bluetooth is switched off only after bonding has completed.
        meter.runUntil { meter.device.bondState == BluetoothDevice.BOND_BONDED }
        val app = RuntimeEnvironment.getApplication()
        // Bluetooth is turned off both in the shadow adapter and by the state-changed broadcast,
        // which is what receivers get.
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(false)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        meter.runUntil { ShadowDialog.getLatestDialog() is ErrorDialog }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun noMeterFoundTakesTheNoDevicesScreen() {
        // Only inRange is set on this meter, and no meters advertise, so the scan must end on the
        // no-devices step.
        StandInMeter().inRange = false // Bluetooth on and allowed, no meter in reach
        val sheet = scanFromTheIntro(emptyList())
        assertEquals(BgmPairingNoDevices::class.java, step(sheet).javaClass)
    }

    /** The day page's sync button with a paired meter: the instructions, then "next" imports. */
    private fun syncWith(meter: StandInMeter): ReportBgmMenuBottomSheet {
        // Stores the meter as the known device, by name and address, so the sync path can find it
        // without pairing.
        SharedPreferencesHelper(RuntimeEnvironment.getApplication())
            .persistDevice(SerializableDevice(meter.name, BluetoothDeviceInfo("AccuChekGuide", meter.device.address)))
        val sheet = openSheet(Stage.SyncInstructions)
        // The instructions step's confirm starts the import.
        step(sheet).requireView().findViewById<View>(R.id.confirmBtn).performClick()
        return sheet
    }

    @Test
    fun theMetersReadingsAreImportedShownAndReported() {
        val meter = StandInMeter().apply {
            // Two records: 96 at 07:30 with meal 3, and 142 at 13:05 with meal 2. They are
            // expected back as fasting and after-meal readings.
            records += StandInMeter.Record(1, 96, LocalDateTime.of(2024, 5, 2, 7, 30), meal = 3)
            records += StandInMeter.Record(2, 142, LocalDateTime.of(2024, 5, 2, 13, 5), meal = 2)
        }
        val sheet = syncWith(meter)
        meter.runUntil { step(sheet) is ReportBgmDoneFragment }
        await("the report") { Backend.received("/medication/bgm-measurements/store").isNotEmpty() }
        val sent = Backend.received("/medication/bgm-measurements/store").single().getJSONArray("measurements")
        // Values are rounded with rint before comparing, so only whole values are checked.
        assertEquals(listOf(96.0, 142.0), List(sent.length()) { Math.rint(sent.getJSONObject(it).getDouble("bgm_measure")) })
        // all the meter's records were asked for, and each keeps its time and meal
        assertEquals(listOf(1, 1), meter.racpRequests.single())
        // measure_time is each record's time formatted as yyyy-MM-dd HH:mm:ss.
        assertEquals(listOf("2024-05-02 07:30:00", "2024-05-02 13:05:00"), List(sent.length()) { sent.getJSONObject(it).getString("measure_time") })
        assertEquals(listOf(MeasureType.fasting.value, MeasureType.afterMeal.value), List(sent.length()) { sent.getJSONObject(it).getInt("measure_type") })
        // Sent readings name the meter's serial as paired_device; the first one is checked.
        assertEquals(meter.serial, sent.getJSONObject(0).getString("paired_device"))
        // The done step's list is expected to hold three items after the two readings are
        // imported.
        assertEquals(3, step(sheet).requireView().findViewById<RecyclerView>(R.id.bgmMeasurements).adapter!!.itemCount)
    }

    @Test
    fun aMeterThatDoesNotAnswerShowsTheFailureScreen() {
        val meter = StandInMeter().apply { inRange = false }
        val sheet = syncWith(meter)
        // An out-of-range meter never answers, and 36 seconds of looper time must bring the sheet
        // to BgmSyncFailed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36))
        assertEquals(BgmSyncFailed::class.java, step(sheet).javaClass)
    }

    @Test
    fun aPairingStepShowsAgainAfterARotation() {
        useBackend()
        logInWithBgm()
        // A plain AppCompatActivity holds the sheet here, so no home page is involved.
        val page = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        ReportBgmMenuBottomSheet().apply { arguments = bundleOf("BGM_INITIAL_STAGE" to Stage.Pair2) }.show(page.get().supportFragmentManager, "ReportBgm")
        shadowOf(Looper.getMainLooper()).idle()
        // recreate destroys and rebuilds the activity. The sheet is then found again by its tag
        // and must still show instruction step 2.
        page.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = page.get().supportFragmentManager.findFragmentByTag("ReportBgm") as ReportBgmMenuBottomSheet
        assertEquals("2", step(sheet).requireView().findViewById<TextView>(R.id.instructionStepNum).text.toString())
    }
}

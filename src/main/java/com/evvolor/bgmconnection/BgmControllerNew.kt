/*
 * Wraps a Bluetooth glucometer SDK in a lazily created singleton that scans for meters, pairs one,
 * connects to it and imports its glucose readings. A caller usually runs scan, then pair on a
 * chosen result; pair saves the device to shared preferences and stops the scanner. Later, connect
 * reads the meter's serial number, picks where the import should start and hands the readings to
 * the stored listener. The listener and the connection controller are state shared by connect,
 * readGlucoseMeasurements and disconnect. Each reading or device-info callback ends by calling
 * disconnect.
 */
package com.evvolor.bgmconnection

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import com.meldalio.bluecandy.api.BluetoothDeviceInfo
import com.meldalio.bluecandy.glucometer.sdk.InitializationManager
import com.meldalio.bluecandy.glucometer.sdk.connection.BloodGlucoseMeasurement
import com.meldalio.bluecandy.glucometer.sdk.connection.DeviceConnectionController
import com.meldalio.bluecandy.glucometer.sdk.connection.GlucometerController
import com.meldalio.bluecandy.glucometer.sdk.pairing.GlucometerDeviceFilter
import com.meldalio.bluecandy.glucometer.sdk.pairing.LeScanningManager
import com.meldalio.bluecandy.glucometer.sdk.pairing.ScanResultItem
import com.evvolor.bgmconnection.extensions.asSerializableDevice
import com.evvolor.bgmconnection.models.SerializableDevice
import com.evvolor.core.Core
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import java.util.Calendar
import java.util.Date

@SuppressLint("MissingPermission")
class BgmControllerNew private constructor() {

    internal val TAG = "BgmController"
    /**
     * Captured once when the singleton is built, then used by init and
     * saveDeviceToSharedPreferences.
     */
    private var context: Context = Core.getInstance().context

    companion object {


        /**
         * Reads the device that pair persisted through a new SharedPreferencesHelper, so it works
         * without creating the singleton.
         */
        fun getKnownDevice(): SerializableDevice? {
            val context = Core.getInstance().context
            return SharedPreferencesHelper(context).getBluetoothDevice();
        }


        @Volatile
        private var INSTANCE: BgmControllerNew? = null


        /**
         * Double-checked locking: the first read skips the lock once an instance exists, and the
         * second read inside synchronized stops two threads from each building one. Because bcn is
         * assigned on every path, the final !! cannot fail.
         */
        fun getInstance(): BgmControllerNew {
            var bcn = INSTANCE
            if (bcn == null) {
                synchronized(this) {
                    bcn = INSTANCE
                    if (bcn == null) {
                        bcn = BgmControllerNew()
                        INSTANCE = bcn
                    }
                }
            }
            return bcn!!
        }


        /**
         * Shifts baseTime by minutes before formatting. A base of 10:00 with minutes = 5 gives 10:05,
         * and a negative minutes moves earlier.
         */
        fun measureTime(baseTime: Date, minutes: Int): String {
            val cal = Calendar.getInstance()
            cal.time = baseTime
            // Calendar.add carries across the date, so 23:58 with minutes = 5 becomes 00:03 on the
            // next day.
            cal.add(Calendar.MINUTE, minutes)
            return Utils.longDateFormatterServer.format(cal.time)
        }
    }


    /**
     * Assigned only in scan, so calling stop or pair before any scan throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var scanner: LeScanningManager
    private var deviceConnectionController: DeviceConnectionController? = null
    /**
     * Set by connect; a null argument tells the caller that reading the device info or the sync
     * failed.
     */
    var listener: ((List<BloodGlucoseMeasurement>?) -> Unit)? = null
        private set
    private var permissionsToRequest: Array<String>

    init {
        Logger.d("BGM-NEW", "INIT CALLED")
        InitializationManager(Core.getInstance().context)
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // On Android 12 and later, enabling the adapter needs BLUETOOTH_CONNECT, so it is only
        // attempted once the permission check passes.
        if (hasBluetoothPermission() && !manager.adapter.isEnabled) {
            manager.adapter.enable();
        }
        // Fine location is always included, and background location is added from Android 10 (Q)
        // on.
        permissionsToRequest =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                )
            } else {
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            }
    }

    // Runtime Bluetooth permissions only need checking from Android 12 on
    private fun hasBluetoothPermission() = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            (ContextCompat.checkSelfPermission(
                Core.getInstance().context,
                Manifest.permission.BLUETOOTH_SCAN
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                Core.getInstance().context,
                Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED)

    fun scan(
        scanResultListener: (ArrayList<ScanResultItem>) -> Unit,
        progressStatus: (Int) -> Unit
    ) {
        Log.d(TAG, "init scanner")
        // Each scan builds a new scanner and an empty result list, which replaces the reference an
        // earlier scan held.
        scanner = LeScanningManager()
        val foundDevices = arrayListOf<ScanResultItem>()
        GlucometerDeviceFilter.getSupportedGlucometerTypes()

        // Duplicates are dropped through equals on ScanResultItem. The callback gets the same
        // growing list object each time, not a copy.
        scanner.onDeviceFound = { scanResultItem ->
            Log.d(TAG, "scanResult Found: $scanResultItem")
            if (!foundDevices.contains(scanResultItem)) {
                foundDevices.add(scanResultItem)
                Logger.d(TAG, "Adding : $scanResultItem")
                scanResultListener.invoke(foundDevices)
            }
        }
        // progressStatus uses 1 for started, 0 for stopped and -1 for error.
        scanner.onScanStarted = {
            Log.d(TAG, "scan started")
            progressStatus.invoke(1)
        }
        scanner.onScanError = {
            progressStatus.invoke(-1)
            printError("onScanError", it)
        }
        scanner.onScanStopped = {
            progressStatus.invoke(0)
        }
        scanner.start()
    }

    fun pair(scanResultItem: ScanResultItem, onPairingSuccessful: (Boolean) -> Unit) {
        Log.d(TAG, "Start pairing")
        // On success the device is saved before the scanner is stopped and true is reported. On
        // failure the error is logged and false is reported.
        scanResultItem.pairLe(
            { scanResultItem ->
                Log.d(TAG, "Pairing Success")
                val device = scanResultItem.device.asSerializableDevice()
                saveDeviceToSharedPreferences(device)
                stop()
                onPairingSuccessful(true)
            }
        ) {
            printError("onPairingFailed", it)
            onPairingSuccessful(false);
        }
    }

    fun connect(deviceInfo: BluetoothDeviceInfo, onSyncSuccess: (List<BloodGlucoseMeasurement>?) -> Unit) {
        Logger.d(TAG, "Connect controller $deviceInfo, instance : $this")
        // Each connect replaces the listener, so only the latest caller gets the results.
        this@BgmControllerNew.listener = onSyncSuccess;

        deviceConnectionController = DeviceConnectionController {
            Logger.d(TAG, "DeviceConnectionController")

            it.onGlucometerReady = {
                Logger.d(TAG, "onGlucometerReady")

                (it.readDeviceInfo({ deviceInfo ->

                    val deviceSerial = deviceInfo.serialNumber
                    Logger.d(TAG, "Serial: $deviceSerial")
                    Logger.d(TAG, "onGlucometerReady-devi")
                    if (deviceSerial != null) saveSerial(deviceSerial)

                    // The last imported sequence is stored under the serial string itself. It is
                    // -1 when the serial is null or no value is stored.
                    var lastSequence = if (deviceSerial !=null) getLatestSequence(deviceSerial) else -1

                    Logger.d(TAG, "Lase Seq: $lastSequence")

                    // A stored sequence of 41 gives StartingFrom(42), so only newer readings are
                    // fetched; -1 gives All.
                    val action =  if (lastSequence!=-1) GlucometerController.ImportAction.StartingFrom(lastSequence+1) else GlucometerController.ImportAction.All
                    readGlucoseMeasurements(
                        it,
                        action
                    )
                }, {
                    Logger.d(TAG, "onGlucometerReady-thow")
                    // A device-info failure sends null to the listener and releases the
                    // connection.
                    listener?.invoke(null)
                    disconnect()
                }))
            }
            it.onGlucometerPaused = {
                Logger.d(TAG, "onGlucometerPaused")
            }
        }
        // Controller errors are only logged; the listener is not told.
        deviceConnectionController?.setOnError {
            Log.d(TAG, "$it")
        }
        deviceConnectionController?.connect(deviceInfo)
    }

    fun stop() {
        Log.d(TAG, "Stopping scanner")
        scanner.stop()
    }

    @SuppressLint("CheckResult")
    internal fun readGlucoseMeasurements(
        controller: GlucometerController,
        action: GlucometerController.ImportAction
    ) {
        // A successful sync passes the list and a failed one passes null. Both then disconnect, so
        // the next connect builds a fresh controller.
        controller.readGlucoseMeasurements(action, onSyncSuccess = {
            Logger.d(TAG, "Sync Success! $it")
            listener?.invoke(it)
            disconnect()
        }, onSyncFailed = {
            printError("onSyncFailed", it)
            listener?.invoke(null);
            disconnect()
        })
    }


    private fun saveDeviceToSharedPreferences(device: SerializableDevice) {
        val helper = SharedPreferencesHelper(context)
        helper.persistDevice(device);
    }

    fun disconnect() {
        // The safe call skips the disconnect when no controller exists. Clearing the reference
        // afterwards means later disconnect calls do nothing.
        deviceConnectionController?.disconnectAll();
        deviceConnectionController = null;
    }

    internal fun printError(message: String, error: Throwable) {
        Logger.e(TAG, message, error);
    }

    fun saveSerial(serialNum: String) {
        // Uses one fixed key, so each new serial overwrites the last one; apply writes
        // asynchronously.
        Core.getInstance().sharedPreferences.edit().putString("KEY_DEVICE_SERIAL", serialNum).apply()
    }
    fun getLatestSequence(device:String):Int{
        // Returns -1 when nothing is stored for this serial, which readDeviceInfo's handler treats
        // as "import everything".
        return Core.getInstance().sharedPreferences.getInt(device, -1)
    }
}

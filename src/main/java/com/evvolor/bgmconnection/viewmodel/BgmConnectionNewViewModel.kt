/*
 * Connects the UI to Bluetooth glucose meter scanning, pairing and connecting by forwarding calls
 * to the shared BgmControllerNew instance. Scan callbacks fill scanResults and scanProgressStatus,
 * pairing fills pairProgressStatus, and connect hands measurements to the most recently stored
 * listener. The companion reads app-wide SharedPreferences and the known device without needing an
 * instance.
 */
package com.evvolor.bgmconnection.viewmodel

import android.util.Log

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

import com.meldalio.bluecandy.api.BluetoothDeviceInfo
import com.meldalio.bluecandy.glucometer.sdk.connection.BloodGlucoseMeasurement
import com.meldalio.bluecandy.glucometer.sdk.pairing.ScanResultItem
import com.evvolor.bgmconnection.BgmControllerNew
import com.evvolor.core.Core
import com.evvolor.logger.Logger

class BgmConnectionNewViewModel : ViewModel() {
    private var bgmController = BgmControllerNew.getInstance()
    private val TAG = "BgmConnectionNewViewModel"
    val scanResults = MediatorLiveData<ArrayList<ScanResultItem>>()
    val scanProgressStatus = MediatorLiveData<ProgressStatus>()
    val pairProgressStatus = MediatorLiveData<ProgressStatus>()
    val pairedDevice = MediatorLiveData<ScanResultItem>()

    var listener: ((List<BloodGlucoseMeasurement>?) -> Unit)? = null
        private set

    fun connect(info: BluetoothDeviceInfo? = null, success: (List<BloodGlucoseMeasurement>?) -> Unit) {
        Logger.d(TAG, "connect : $info")
        // Each connect replaces the listener, so a callback still pending from an earlier connect
        // reports to the newest caller.
        this.listener = success

        val knownDevice = BgmControllerNew.getKnownDevice()
        // An explicit info takes priority, otherwise the saved known device is used. If neither
        // exists, the listener receives null at once.
        val deviceInfo = info ?: knownDevice?.deviceInfo

        if (deviceInfo != null) {
            bgmController.connect(deviceInfo) { list ->
                Log.d(TAG, "success: $list")
                listener?.invoke(list)
            }
        } else {
            listener?.invoke(null)
        }
    }

    fun pair(scanResultItem: ScanResultItem) {
        Log.d(TAG, "Start pairing")
        bgmController.pair(scanResultItem) {
            // postValue lets the pair callback report from any thread. A true result maps to
            // Success and false maps to Error.
            pairProgressStatus.postValue(if(it) ProgressStatus.Success else ProgressStatus.Error)
            Log.d(TAG, "pair status: $it")
        }
    }

    fun disconnect() {
        bgmController.disconnect()
    }

    fun stopScan() {
        bgmController.stop()
    }

    fun scanForResults() {
        Log.d(TAG, "Starting scan")
        bgmController.scan(
            { scanRes ->
                Log.d(TAG, "scanResult: " + scanRes.size)
                // Unlike pairing, the scan callbacks use setValue, which LiveData accepts only on
                // the main thread.
                scanResults.value = scanRes
            },
            { status ->
                Log.d(TAG, "status: $status")
                scanProgressStatus.value = ProgressStatus.getByStatus(status)
            }
        )
    }

    enum class ProgressStatus(val status: Int) {
        Start(1),
        Error(-1),
        Stop(0),
        Success(2);

        companion object {
            /**
             * Maps the controller's integer code to a constant, for example 2 gives Success and -1
             * gives Error. Any other code makes first throw NoSuchElementException.
             */
            fun getByStatus(status: Int): ProgressStatus = values().first { it.status == status }
        }
    }

    companion object {
        // Stores the latest sequence number under the device's key
        fun saveLatestSequence(sequence: Int, device: String) {
            Core.getInstance().sharedPreferences.edit().putInt(device, sequence).apply()
        }

        fun getDeviceSerial(): String? {
            return Core.getInstance().sharedPreferences.getString("KEY_DEVICE_SERIAL", null)
        }

        fun hasPaired(): Boolean {
            // Pairing counts as done exactly when a known device can be read back.
            return BgmControllerNew.getKnownDevice() != null
        }
    }
}

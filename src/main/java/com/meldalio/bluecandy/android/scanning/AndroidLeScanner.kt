/*
 * Turns Android BLE scanning into an Rx Observable of LeScanResult. scanRx checks that Bluetooth
 * is enabled, gets the platform LE scanner and wraps it in a new ScanJob. Subscribing to that
 * job's observable starts the scan and a coroutine that watches the Bluetooth state; unsubscribing
 * stops both. The ScanCallback pushes converted results into a PublishSubject and turns scan
 * failures into onError. A switch to Bluetooth off is sent through the same failure path, so
 * subscribers get a BluetoothOffException.
 */
package com.meldalio.bluecandy.android.scanning

import android.annotation.SuppressLint
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import com.meldalio.async.coroutine.DispatcherProvider
import com.meldalio.bluecandy.android.AndroidBluetoothDevice
import com.meldalio.bluecandy.android.BluetoothProvider
import com.meldalio.bluecandy.api.BluetoothException
import com.meldalio.bluecandy.api.BluetoothOffException
import com.meldalio.bluecandy.api.BluetoothStateChangedPublisher
import com.meldalio.bluecandy.api.scanning.LeScanResult
import com.meldalio.bluecandy.core.scanning.LeScanner
import com.meldalio.monitoring.log.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rx.Observable
import rx.subjects.PublishSubject

class AndroidLeScanner(
    private val bluetoothProvider: BluetoothProvider,
    private val bluetoothStateChangedPublisher: BluetoothStateChangedPublisher,
    private val androidBluetoothDeviceFactory: AndroidBluetoothDevice.Factory,
    private val dispatcherProvider: DispatcherProvider,
) : LeScanner {

    override fun scanRx(): Observable<LeScanResult> {
        bluetoothProvider.assertBluetoothEnabled()
        val scanner = bluetoothProvider.adapter.bluetoothLeScanner
            ?: throw BluetoothException("adapter.bluetoothLeScanner is null")
        // Each call builds its own ScanJob, so separate calls never share a subject, callback or
        // state listener.
        return ScanJob(scanner).observable
    }

    private inner class ScanJob(private val scanner: BluetoothLeScanner) {

        /**
         * Volatile so that the false value written on unsubscribe is seen by the platform callback
         * and coroutine threads.
         */
        @Volatile
        private var isActive: Boolean = true

        // Each scan owns its state listener so concurrent scans do not replace or cancel it.
        private var bluetoothStateJob: Job? = null

        private val callback: ScanCallback = object : ScanCallback() {

            override fun onScanFailed(errorCode: Int) {
                super.onScanFailed(errorCode)
                // Once unsubscribed, failures are dropped instead of being sent to the subject.
                if (isActive) {
                    // BLUETOOTH_OFF is never a platform code here; only the state listener passes
                    // it in.
                    val error = if (errorCode == BLUETOOTH_OFF) {
                        BluetoothOffException()
                    } else {
                        BluetoothException("Scan Error: $errorCode")
                    }
                    subject.onError(error)
                }
            }

            override fun onScanResult(callbackType: Int, result: ScanResult) {
                super.onScanResult(callbackType, result)
                reportResult(result)
            }

            override fun onBatchScanResults(results: List<ScanResult>) {
                super.onBatchScanResults(results)
                results.forEach { result ->
                    reportResult(result)
                }
            }

            // Synchronized on the callback object, so onNext calls from single and batch callbacks
            // never overlap on the subject.
            @SuppressLint("SyntheticAccessor")
            @Synchronized
            private fun reportResult(result: ScanResult) {
                // A result without a device is dropped before the isActive check.
                val device = result.device ?: return
                if (isActive) {
                    // A missing scan record gives an empty UUID list, an empty deviceName and an
                    // empty byte array. name comes from the device, while deviceName comes from
                    // the advertisement.
                    val serviceUuids = result.scanRecord?.serviceUuids?.map { it.uuid }?.toList() ?: emptyList()
                    val name = result.device?.name ?: ""
                    val deviceName = result.scanRecord?.deviceName ?: ""
                    val bluetoothDevice = androidBluetoothDeviceFactory.create(device)
                    val manufacturerSpecificData =
                        result.scanRecord?.getManufacturerSpecificDataEntry() ?: byteArrayOf()
                    val leScanResult = LeScanResult(
                        name,
                        deviceName,
                        serviceUuids,
                        bluetoothDevice,
                        manufacturerSpecificData,
                    )
                    subject.onNext(leScanResult)
                }
            }

            // Keeps only the data; the manufacturer id key is discarded.
            private fun ScanRecord.getManufacturerSpecificDataEntry(): ByteArray {
                val intKeyMap = manufacturerSpecificData ?: return byteArrayOf()
                for (i in 0 until intKeyMap.size()) {
                    // Returns the first non-null value in SparseArray order. With entries for two
                    // ids, only the first one's bytes are reported.
                    return intKeyMap.valueAt(i) ?: continue
                }
                return byteArrayOf()
            }
        }

        /**
         * A PublishSubject does not replay, so a subscriber only gets results emitted after it
         * subscribes.
         */
        val subject = PublishSubject.create<LeScanResult>()
        val observable get() = subject.asObservable().doOnSubscribe {
            // If Bluetooth is off at subscribe time, neither the scan nor the listener starts, and
            // nothing is emitted.
            if (bluetoothProvider.isBluetoothEnabled) {
                Log.d("Start Scan")
                startScanAndListener()
            }
        }.doOnUnsubscribe {
            // Set before stopping, so callbacks that arrive late are ignored. It is never set back
            // to true.
            isActive = false
            if (bluetoothProvider.isBluetoothEnabled) {
                Log.d("Stop Scan")
            }
            stopScanAndListener()
        }

        @SuppressLint("SyntheticAccessor")
        private fun startScanAndListener() {
            // A new scope is created on each start, and only the listener job is kept.
            val scope = CoroutineScope(SupervisorJob() + dispatcherProvider.io)
            bluetoothStateJob?.cancel()
            bluetoothStateJob = bluetoothStateChangedPublisher.state
                .filterNot { enabled -> enabled }
                .onEach {
                    callback.onScanFailed(BLUETOOTH_OFF)
                }
                .launchIn(scope)

            scanner.startScan(callback)
        }

        @SuppressLint("SyntheticAccessor")
        private fun stopScanAndListener() {
            // When Bluetooth is already off, only the listener is cancelled.
            if (bluetoothProvider.isBluetoothEnabled) {
                scanner.stopScan(callback)
            }
            bluetoothStateJob?.cancel()
            bluetoothStateJob = null
        }
    }

    companion object {
        private const val BLUETOOTH_OFF = 1000
    }
}

/*
 * Scans for Bluetooth LE devices, keeps those that look like glucometers and passes each one to
 * caller-set callbacks. start ends any running scan, then chains an optional per-type filter,
 * conversion to ScanResultItem and GlucometerDeviceFilter before subscribing. stop ends the
 * subscription. The injector must be set up before construction.
 */
package com.meldalio.bluecandy.glucometer.sdk.pairing

import com.meldalio.async.coroutine.DispatcherProvider
import com.meldalio.binarydata.DataReaderLittleEndian
import com.meldalio.bluecandy.api.scanning.LeScanResult
import com.meldalio.bluecandy.core.scanning.LeScanner
import com.meldalio.bluecandy.glucometer.sdk.objectgraph.DaggerInjector
import com.meldalio.bluecandy.service.glucose.GlucoseService
import kotlinx.coroutines.CoroutineScope
import rx.Observable
import rx.Subscription
import java.util.regex.Pattern
import javax.inject.Inject

class LeScanningManager {

    @Inject
    lateinit var leScanner: LeScanner

    @Inject
    lateinit var dispatcherProvider: DispatcherProvider

    private var scanSubscription: Subscription? = null

    var onDeviceFound: (ScanResultItem) -> Unit = {}

    var onScanStarted: () -> Unit = {}
    var onScanError: (Throwable) -> Unit = {}
    var onScanStopped: () -> Unit = {}

    /**
     * Construction throws IllegalStateException when DaggerInjector.blueCandyComponent is null, so
     * the injected fields are set before start uses them.
     */
    init {
        DaggerInjector.blueCandyComponent?.inject(this)
            ?: throw IllegalStateException("Connectivity SDK requires initialization call")
    }

    fun start(type: DeviceType? = null) {
        // Ending the previous scan first keeps at most one subscription per manager.
        stop()
        onScanStarted()
        scanSubscription = leScanner.scanRx()
            .shouldFilter(type)
            .map {
                // Each item gets its own CoroutineScope on the io dispatcher, which it later uses
                // for pairing. With no service UUIDs the trailing newline is trimmed, so details
                // ends in "Services:".
                ScanResultItem(
                    device = it.device,
                    name = it.friendlyDeviceName,
                    details = "UserDeviceName: \"${it.userDeviceName}\"\nMAC: ${it.device.address}\n" +
                        ("Services:\n" + it.serviceUuids.joinToString("\n")).trim(),
                    userDeviceName = it.userDeviceName,
                    serviceUuids = it.serviceUuids,
                    scope = CoroutineScope(dispatcherProvider.io)
                )
            }
            .filter { GlucometerDeviceFilter.isGlucometer(it) }
            .doAfterTerminate {
                // doAfterTerminate runs only when the stream completes or errors, so calling
                // stop() does not invoke onScanStopped.
                onScanStopped.invoke()
            }
            .subscribe(
                { onDeviceFound(it) },
                { onScanError(it) }
            )
    }

    /**
     * A null type lets every result through. Otherwise a result must fully match the type's
     * bluetoothId pattern, list the glucose service UUID and pass the model check.
     */
    private fun Observable<LeScanResult>.shouldFilter(deviceType: DeviceType?): Observable<LeScanResult> {
        return if (deviceType != null) {
            this.filter {
                val regex = Pattern.compile(deviceType.bluetoothId)
                it.hasMatchingDeviceName(regex) &&
                    it.providesGlucoseService() &&
                    it.hasValidModelNumber(deviceType.id)
            }
        } else {
            this
        }
    }

    fun stop() {
        scanSubscription?.unsubscribe()
    }
}

fun LeScanResult.hasMatchingDeviceName(regex: Pattern): Boolean {
    // matches() needs the whole friendly name to match, not just part of it.
    return regex.matcher(friendlyDeviceName).matches()
}

fun LeScanResult.providesGlucoseService(): Boolean {
    return serviceUuids.contains(GlucoseService.uuid)
}

// Without manufacturer data the model cannot be checked, so the device is accepted.
fun LeScanResult.hasValidModelNumber(glucometerTypeId: String): Boolean {
    if (manufacturerSpecificData.isEmpty()) {
        return true
    }
    // Each known type id compares the first 16-bit value with one expected identifier, and two ids
    // expect the same value. Any other id is accepted.
    return when (glucometerTypeId) {
        "AccuChekGuide" -> readRocheDeviceIdentifier(manufacturerSpecificData) == 8661.toUShort()
        "AccuChekGuideMe" -> readRocheDeviceIdentifier(manufacturerSpecificData) == 8662.toUShort()
        "AccuChekInstant" -> readRocheDeviceIdentifier(manufacturerSpecificData) == 8663.toUShort()
        "ReliOnPlatinum" -> readRocheDeviceIdentifier(manufacturerSpecificData) == 8664.toUShort()
        "ExactaGlance" -> readRocheDeviceIdentifier(manufacturerSpecificData) == 8664.toUShort()
        else -> true
    }
}

// The device identifier is the first little-endian 16-bit value of the manufacturer data.
private fun readRocheDeviceIdentifier(data: ByteArray): UShort {
    return DataReaderLittleEndian(data).readUInt16()
}

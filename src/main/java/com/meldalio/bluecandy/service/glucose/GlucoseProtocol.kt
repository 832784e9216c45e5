package com.meldalio.bluecandy.service.glucose

import com.meldalio.async.rx.onSuccess
import com.meldalio.binarydata.safeToUInt16
import com.meldalio.bluecandy.api.BluetoothException
import com.meldalio.bluecandy.api.gatt.dataconverters.ClientCharacteristicConfigurationValue
import com.meldalio.bluecandy.core.gatt.protocol.Protocol
import com.meldalio.bluecandy.service.glucose.glucosemeassurement.GlucoseMeasurement
import com.meldalio.bluecandy.service.glucose.glucosemeassurement.GlucoseMeasurementContext
import com.meldalio.bluecandy.service.glucose.glucosemeassurement.GlucoseMeasurementValue
import com.meldalio.bluecandy.service.glucose.racp.RacpOpCode
import com.meldalio.bluecandy.service.glucose.racp.RacpQuery
import com.meldalio.bluecandy.service.glucose.racp.RacpResponseCode
import com.meldalio.bluecandy.service.glucose.racp.RacpValue
import com.meldalio.monitoring.log.Log
import rx.Observable
import rx.subjects.PublishSubject

/**
 * A high level protocol for the Glucose Service.
 *
 * Once connected and started, it automatically performs the following actions:
 * - enable Notifications for GlucoseMeasurement and GlucoseMeasurementContext
 * - enable Indications for RecordAccessControlPoint
 *
 * Import is available via [import] or [importAll]
 */
public class GlucoseProtocol : Protocol<GlucoseServiceDefinition>(GlucoseServiceDefinition) {

    /**
     * Non-null from the moment an import is requested until finishImport runs. isImporting depends
     * only on this.
     */
    private var currentMeasurementImport: PublishSubject<GlucoseMeasurement>? = null

    private val isImporting: Boolean
        get() = currentMeasurementImport != null

    // Glucose Measurement and Glucose Measurement Context are part of the same Atomic operation
    // For this reason the Measurement is cached until the Measurement Context is received
    private var glucoseMeasurementCache: GlucoseMeasurement? = null

    /**
     * Becomes true only after the RACP write succeeds. Until then, measurements go to the live
     * stream even while an import subject exists.
     */
    internal var isImportCommandSent = false

    private val onLiveMeasurementSubject = PublishSubject.create<GlucoseMeasurement>()

    private val onLiveMeasurement: Observable<GlucoseMeasurement> = onLiveMeasurementSubject.asObservable()

    override fun onDisconnected() {
        finishImport()
        // A completed PublishSubject emits nothing more, so no live measurements are delivered
        // after a disconnect.
        onLiveMeasurementSubject.onCompleted()
    }

    override fun onStart() {
        setup()
    }

    private fun setup(): Unit = with(GlucoseServiceDefinition) {
        glucoseMeasurement.observeChangesRx().subscribe(
            { onReceivedGlucoseMeasurement(it) },
            { Log.logNonFatalCrash(it) },
        )
        // The observer is subscribed before notifications are enabled, so values sent right after
        // enabling have a receiver.
        glucoseMeasurement.configuration.writeRx(ClientCharacteristicConfigurationValue(true))

        // Context is optional in the service, so it is only observed and enabled when the device
        // exposes it.
        glucoseMeasurementContext.ifPresentRx {
            observeChangesRx().subscribe(
                { onReceivedGlucoseMeasurementContext(it) },
                { Log.logNonFatalCrash(it) },
            )
            configuration.writeRx(ClientCharacteristicConfigurationValue(true))
        }

        recordAccessControlPoint.observeChangesRx().subscribe(
            { onRecordAccessControlPointResponse(it) },
            { Log.logNonFatalCrash(it) },
        )
        // (false, true) enables indications rather than notifications for the control point.
        recordAccessControlPoint.configuration.writeRx(ClientCharacteristicConfigurationValue(false, true))
    }

    /**
     * Imports all available values starting from the provided [sequenceNumber]
     * @throws [BluetoothException] when import is already happening
     * @return An [Observable] on which the subscriber will keep getting values until the device answers
     * the import request, then it will call onCompleted()
     */
    public fun import(sequenceNumber: Int): Observable<GlucoseMeasurement> {
        // RACP sequence numbers are 16-bit, so the Int is converted to UInt16 here.
        return importRecords(RacpQuery.GreaterThanOrEqualToSequenceNumber(sequenceNumber.safeToUInt16()))
    }

    /**
     * Imports all available values
     * @throws [BluetoothException] when import is already happening
     * @return An [Observable] on which the subscriber will keep getting values until the device answers
     * the import request, then it will call onCompleted()
     */
    public fun importAll(): Observable<GlucoseMeasurement> {
        return importRecords(RacpQuery.AllRecords)
    }

    @Synchronized
    private fun importRecords(query: RacpQuery): Observable<GlucoseMeasurement> {
        // Only one import at a time. Further calls throw until the device answers or the
        // connection drops.
        if (isImporting) {
            throw BluetoothException("Already importing")
        }

        val subject = PublishSubject.create<GlucoseMeasurement>()
        currentMeasurementImport = subject

        // The import slot is taken at call time, but the RACP command is only written when the
        // Observable is subscribed.
        return subject.asObservable()
            .doOnSubscribe {
                GlucoseServiceDefinition.recordAccessControlPoint
                    .writeRx(RacpValue.ReportStoredRecords(query))
                    .doOnError { finishImport() }
                    .onSuccess { isImportCommandSent = true }
            }
    }

    /**
     * Call when import is completed, successfully or with an error
     */
    @Synchronized
    private fun finishImport() {
        // Cleared before completing, so no measurement is routed to the finished import.
        isImportCommandSent = false
        currentMeasurementImport?.onCompleted()
        currentMeasurementImport = null
    }

    @Synchronized
    private fun publishOrBufferMeasurement(publishMeasurement: () -> Unit, glucoseMeasurementValue: GlucoseMeasurementValue) {
        // When context follows, the measurement waits in the cache and publishMeasurement is not
        // called. A newer measurement replaces an older cached one.
        if (!glucoseMeasurementValue.contextInformationFollows) {
            publishMeasurement()
        } else {
            // stay with the measurement Callback until the GlucoseMeasurementContext is received.
            glucoseMeasurementCache = GlucoseMeasurement(glucoseMeasurementValue)
        }
    }

    @Synchronized
    private fun onReceivedGlucoseMeasurement(glucoseMeasurementValue: GlucoseMeasurementValue) {
        val currentImport = currentMeasurementImport
        val glucoseMeasurement = GlucoseMeasurement(glucoseMeasurementValue)

        // Both conditions are needed. Measurements that arrive before the command is confirmed are
        // treated as live.
        if (currentImport != null && isImportCommandSent) {
            publishOrBufferMeasurement({ currentImport.onNext(glucoseMeasurement) }, glucoseMeasurementValue)
        } else {
            publishOrBufferMeasurement({ onLiveMeasurementSubject.onNext(glucoseMeasurement) }, glucoseMeasurementValue)
        }
    }

    @Synchronized
    private fun onReceivedGlucoseMeasurementContext(glucoseMeasurementContext: GlucoseMeasurementContext) {
        val currentImport = currentMeasurementImport
        val cachedMeasurement = glucoseMeasurementCache

        // A context with no cached measurement is logged. One whose sequence number differs from
        // the cached measurement is dropped.
        if (cachedMeasurement == null) {
            // This never should happen
            Log.logNonFatalCrash(Throwable("Unexpected glucose measurement context response in GlucoseProtocol received.\n"))
        } else if (cachedMeasurement.glucoseMeasurementValue.sequenceNumber == glucoseMeasurementContext.sequenceNumber) {
            cachedMeasurement.glucoseMeasurementContext = glucoseMeasurementContext

            // Routing is decided when the context arrives, not when its measurement arrived.
            if (currentImport != null && isImportCommandSent) {
                currentImport.onNext(cachedMeasurement)
            } else {
                onLiveMeasurementSubject.onNext(cachedMeasurement)
            }
        }
    }

    private fun onRecordAccessControlPointResponse(value: RacpValue) {
        // Any ReportStoredRecords response code ends the import, including failures. Every other
        // response, or any response outside an import, is logged.
        if (isImporting && value.isExpectedImportResponse()) {
            // the device answered the import request
            finishImport()
        } else {
            logUnexpectedRacpResponse(
                expected = RacpValue.ResponseCode(
                    requestOpCode = RacpOpCode.ReportStoredRecords,
                    responseCode = RacpResponseCode.Success
                ),
                actual = value,
                activeImport = isImporting,
            )
        }
    }

    public fun logUnexpectedRacpResponse(expected: RacpValue, actual: RacpValue, activeImport: Boolean) {
        Log.logNonFatalCrash(
            Throwable(
                "Unexpected racp response in GlucoseProtocol received.\n" +
                        "activeImport=$activeImport\n" +
                        "expected=$expected\n" +
                        "actual=$actual"
            )
        )
    }
}

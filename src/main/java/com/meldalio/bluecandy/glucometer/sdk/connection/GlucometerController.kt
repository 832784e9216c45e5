/*
 * Drives a connected glucometer. Once the base controller performs its setup, the time sync
 * service starts and onGlucometerReady fires. Callers can then fetch stored records or device
 * information, and each result comes back through callbacks after moving to the UI scheduler. On
 * disconnect, time sync stops, onGlucometerPaused fires and the subscriptions are released. Both
 * protocols are declared through requiredProtocol.
 */
package com.meldalio.bluecandy.glucometer.sdk.connection

import com.meldalio.async.coroutine.DispatcherProvider
import com.meldalio.async.rx.SchedulerProvider
import com.meldalio.bluecandy.api.gatt.controller.DeviceController
import com.meldalio.bluecandy.glucometer.sdk.TimeSyncManager
import com.meldalio.bluecandy.service.deviceinfo.DeviceInformationProtocol
import com.meldalio.bluecandy.service.glucose.GlucoseProtocol
import rx.Single
import rx.Subscription
import rx.subscriptions.CompositeSubscription

class GlucometerController(
    dispatcherProvider: DispatcherProvider,
    private val schedulerProvider: SchedulerProvider,
    private val timeSyncManager: TimeSyncManager
) : DeviceController(dispatcherProvider) {

    /**
     * Selects the import: every stored record, or a call to glucoseProtocol.import with the given
     * sequence number.
     */
    sealed class ImportAction {
        data object All : ImportAction()
        class StartingFrom(val sequenceNumber: Int) : ImportAction()
    }

    /**
     * Holds the subscription of the most recent readGlucoseMeasurements call, replaced on each
     * call.
     */
    private var readMeasurementSubscription: Subscription? = null

    private val deviceInformationProtocol by requiredProtocol(DeviceInformationProtocol())
    private val glucoseProtocol by requiredProtocol(GlucoseProtocol())

    /**
     * Both callbacks default to no-ops, so the owner must assign them before the controller
     * performs or disconnects, or nothing is heard.
     */
    var onGlucometerReady: () -> Unit = {}
    var onGlucometerPaused: () -> Unit = {}

    /**
     * Collects the device info subscriptions so that disconnect can unsubscribe them together;
     * clear leaves it usable afterwards.
     */
    private var compositeSubscription = CompositeSubscription()

    override suspend fun onPerform() {
        timeSyncManager.startService()
        onGlucometerReady()
    }

    fun readGlucoseMeasurements(
        importAction: ImportAction,
        onSyncSuccess: (List<BloodGlucoseMeasurement>) -> Unit,
        onSyncFailed: (Throwable) -> Unit
    ) {

        val fetchRecords = when (importAction) {
            is ImportAction.All -> glucoseProtocol.importAll()
            is ImportAction.StartingFrom -> glucoseProtocol.import(importAction.sequenceNumber)
        }

        fetchRecords
            .buffer(20)
            .observeOn(schedulerProvider.ui)
            .subscribeOn(schedulerProvider.io)
            .flatMapIterable { it }
            .map { it.toBloodGlucoseMeasurement() }
            .toList()
            .subscribe(
                { list -> onSyncSuccess(list) },
                { onSyncFailed(it) })
            .let { readMeasurementSubscription = it }
    }

    override fun onDisconnected() {
        timeSyncManager.stopService()
        onGlucometerPaused()
        disposeSubscriptions()
    }

    fun readDeviceInfo(
        onDeviceInfoReady: (GlucometerDeviceInformation) -> Unit, onReceiveError: (Throwable) -> Unit
    ) {
        Single.zip(
            deviceInformationProtocol.readManufactorerName().onErrorResumeNext { provideNullSingle() },
            deviceInformationProtocol.readFirmwareRevision().onErrorResumeNext { provideNullSingle() },
            deviceInformationProtocol.readModelNumber().onErrorResumeNext { provideNullSingle() },
            deviceInformationProtocol.readSerialNumber().onErrorResumeNext { provideNullSingle() },
            deviceInformationProtocol.readReversedSystemId()
                .onErrorResumeNext { provideNullSingle() }
        ) { manufacturerName, firmwareRevision, modelNumber, serialNumber, systemId ->
            onDeviceInfoReady(
                GlucometerDeviceInformation(
                    manufacturerName,
                    firmwareRevision,
                    modelNumber,
                    serialNumber,
                    systemId
                )
            )
        }
            .observeOn(schedulerProvider.ui)
            .subscribeOn(schedulerProvider.io)
            .onErrorReturn { }
            .subscribe({ }, { onReceiveError(it) })
            .let { compositeSubscription.add(it) }
    }

    private fun disposeSubscriptions() {
        // Drops the measurement subscription reference; clear unsubscribes every device info
        // subscription.
        readMeasurementSubscription = null
        compositeSubscription.clear()

    }

    /**
     * Supplies the null fallback for readDeviceInfo, with T inferred from each read.
     */
    private fun <T> provideNullSingle(): Single<T> = Single.just(null)
}

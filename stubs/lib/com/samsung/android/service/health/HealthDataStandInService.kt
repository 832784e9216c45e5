// Stand-in for the vendor health data service that the health-data client library binds over IPC (no registry
// serves it): it answers the binder calls from the permissions, samples and change requests it holds.
package com.samsung.android.service.health

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.libraries.healthdata.data.*
import com.google.android.libraries.healthdata.device.GetDeviceRequest
import com.google.android.libraries.healthdata.device.RegisterDeviceRequest
import com.google.android.libraries.healthdata.notification.DataChange
import com.google.android.libraries.healthdata.notification.DataChangeNotificationRequest
import com.google.android.libraries.healthdata.permission.AccessType
import com.google.android.libraries.healthdata.permission.Permission
import com.google.android.libraries.healthdata.service.*
import java.util.UUID

class HealthDataStandInService : Service() {
    companion object {
        const val ACTION_REQUEST_PERMISSIONS = "com.samsung.android.service.health.REQUEST_PERMISSIONS"
        /** The permissions the user granted on the provider's screen. */
        val granted: MutableSet<Permission> = java.util.Collections.synchronizedSet(mutableSetOf())
        val samples: MutableList<SampleData> = java.util.Collections.synchronizedList(mutableListOf())
        private val watchers = mutableListOf<DataChangeNotificationRequest>()
        private fun unheld() = ErrorStatus(1, "not held by the stand-in", null)
        private const val WRITE = 1
        /** The refusal of a data type the user didn't grant for this access, which the client fails its call with. */
        private fun refused(types: List<DataType>, accessType: Int): ErrorStatus? =
            types.firstOrNull { Permission.create(it, accessType) !in granted }?.let { ErrorStatus(2, "permission not granted: ${it.name}", null) }
    }

    private val binder = object : IHealthDataService.Stub() {
        override fun getApiVersion() = IHealthDataService.CURRENT_API_VERSION
        override fun getGrantedPermissions(context: RequestContext, permissions: List<Permission>, callback: IGetGrantedPermissionsCallback) =
            callback.onSuccess(permissions.filter { it in granted })
        override fun getRequestPermissionsIntent(context: RequestContext, permissions: List<Permission>, callback: IGetRequestPermissionsIntentCallback) =
            callback.onSuccess(Intent(ACTION_REQUEST_PERMISSIONS).setPackage(packageName).putParcelableArrayListExtra("permissions", ArrayList(permissions)))
        override fun insertData(context: RequestContext, request: InsertDataRequest, callback: IInsertDataCallback) {
            refused(request.sampleDataList.map { it.dataType }, WRITE)?.let { return callback.onError(it) }
            val inserted = request.sampleDataList.map { it.toBuilder().setUid(UUID.randomUUID().toString()).build() }
            samples += inserted
            callback.onSuccess(InsertDataResponse.builder().apply { inserted.forEach { addSampleUid(it.uid) } }.build())
            inserted.groupBy { it.dataType }.forEach { (type, data) ->
                val change = DataChange.builder().setDataChangeType(0).apply { data.forEach { addUid(it.uid) } }.build()
                synchronized(watchers) { watchers.filter { it.dataType == type } }.forEach { it.pendingIntent.send(this@HealthDataStandInService, 0, Intent().putExtra("data_change", change)) }
            }
        }
        override fun readData(context: RequestContext, request: ReadDataRequest, callback: IReadDataCallback) {
            refused(request.sampleReadSpecs.map { it.dataType }, AccessType.READ)?.let { return callback.onError(it) }
            val time = request.timeSpec
            val response = ReadDataResponse.builder()
            request.sampleReadSpecs.forEach { spec ->
                response.addSampleDataSet(SampleDataSet.builder(spec.dataType).setStartTime(time.startTime!!).setEndTime(time.endTime!!).apply {
                    samples.filter { it.dataType == spec.dataType && it.time >= time.startTime && it.time < time.endTime }.forEach { addData(it) }
                }.build())
            }
            callback.onSuccess(response.build())
        }
        override fun requestDataChangeNotification(context: RequestContext, request: DataChangeNotificationRequest, callback: IRequestDataChangeNotificationCallback) {
            synchronized(watchers) { watchers += request }
            callback.onSuccess()
        }
        override fun readSampleData(context: RequestContext, request: ReadSampleDataRequest, callback: IReadSampleDataCallback) = callback.onError(unheld())
        override fun readIntervalData(context: RequestContext, request: ReadIntervalDataRequest, callback: IReadIntervalDataCallback) = callback.onError(unheld())
        override fun readSeriesData(context: RequestContext, request: ReadSeriesDataRequest, callback: IReadSeriesDataCallback) = callback.onError(unheld())
        override fun readAggregatedData(context: RequestContext, request: ReadAggregatedDataRequest, callback: IReadAggregatedDataCallback) = callback.onError(unheld())
        override fun readTimeGroupAggregatedData(context: RequestContext, request: ReadTimeGroupAggregatedDataRequest, callback: IReadGroupAggregatedDataCallback) = callback.onError(unheld())
        override fun readAssociatedData(context: RequestContext, request: ReadAssociatedDataRequest, callback: IReadAssociatedDataCallback) = callback.onError(unheld())
        override fun deleteData(context: RequestContext, request: DeleteDataRequest, callback: IDeleteDataCallback) = callback.onError(unheld())
        override fun deleteDataRange(context: RequestContext, request: DeleteDataRangeRequest, callback: IDeleteDataCallback) = callback.onError(unheld())
        override fun updateData(context: RequestContext, request: UpdateDataRequest, callback: IUpdateDataCallback) = callback.onError(unheld())
        override fun getDevice(context: RequestContext, request: GetDeviceRequest, callback: IGetDeviceCallback) = callback.onError(unheld())
        override fun registerDevice(context: RequestContext, request: RegisterDeviceRequest, callback: IRegisterDeviceCallback) = callback.onError(unheld())
        override fun getDevices(context: RequestContext, callback: IGetDevicesCallback) = callback.onError(unheld())
        override fun getLocalDevice(context: RequestContext, callback: IGetDeviceCallback) = callback.onError(unheld())
    }

    override fun onBind(intent: Intent): IBinder = binder
}

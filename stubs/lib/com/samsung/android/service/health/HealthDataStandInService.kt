// Stand-in for the vendor health data service that the health-data client library binds over IPC (no registry
// serves it): it answers the binder calls from the permissions and the samples, intervals and series it holds.
package com.samsung.android.service.health

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.libraries.healthdata.data.*
import com.google.android.libraries.healthdata.device.GetDeviceRequest
import com.google.android.libraries.healthdata.device.RegisterDeviceRequest
import com.google.android.libraries.healthdata.notification.DataChangeNotificationRequest
import com.google.android.libraries.healthdata.permission.AccessType
import com.google.android.libraries.healthdata.permission.Permission
import com.google.android.libraries.healthdata.service.*
import java.time.Instant
import kotlin.math.roundToLong

class HealthDataStandInService : Service() {
    /**
     * Grants and data exist only in these in-process static collections, filled by code in the
     * same process and lost with it; the vendor service keeps its own store of the user's records
     * and grants.
     */
    companion object {
        const val ACTION_REQUEST_PERMISSIONS = "com.samsung.android.service.health.REQUEST_PERMISSIONS"
        /** The permissions the user granted on the provider's screen. */
        val granted: MutableSet<Permission> = java.util.Collections.synchronizedSet(mutableSetOf())
        /** What the user's phone and watch recorded: SampleData, IntervalData and SeriesData. */
        val data: MutableList<RawData<*>> = java.util.Collections.synchronizedList(mutableListOf())
        private fun unheld() = ErrorStatus(1, "not held by the stand-in", null)
        /** The refusal of a data type the user didn't grant the app to read, which the client fails its call with. */
        private fun refused(types: List<DataType>): ErrorStatus? =
            types.firstOrNull { Permission.create(it, AccessType.READ) !in granted }?.let { ErrorStatus(2, "permission not granted: ${it.name}", null) }
        private val RawData<*>.start: Instant get() = when (this) { is SampleData -> time; is IntervalData -> startTime; else -> (this as SeriesData).startTime }
        /** The data of the type that starts within the time asked for. */
        private fun held(type: DataType, time: TimeSpec) =
            synchronized(data) { data.filter { it.dataType == type && it.start >= time.startTime && it.start < time.endTime } }
        private fun <B : AbstractDataSetBuilder<B, D, S, T>, D : Data<T>, S : DataSet<T, D>, T : DataType> B.of(type: T, time: TimeSpec): S {
            @Suppress("UNCHECKED_CAST") held(type, time).forEach { addData(it as D) }
            return setStartTime(time.startTime!!).setEndTime(time.endTime!!).build()
        }
        private fun NumericValueHolder.numbers(): Map<String, Number> = longValues.mapKeys { it.key.name } + doubleValues.mapKeys { it.key.name }
        /** Each numeric field of the values, reduced by [of] (a long field's result rounded). */
        private fun value(type: DataType, values: List<NumericValueHolder>, of: (List<Double>) -> Double) = AggregatedValue.builder(type).apply {
            values.flatMap { it.numbers().keys }.distinct().forEach { name ->
                val result = of(values.mapNotNull { it.numbers()[name]?.toDouble() })
                when (val field = type.getFieldFromName(name)) { is LongField -> setLongValue(field, result.roundToLong()); is DoubleField -> setDoubleValue(field, result) }
            }
        }.build()
    }

    private val binder = object : IHealthDataService.Stub() {
        override fun getApiVersion() = IHealthDataService.CURRENT_API_VERSION
        override fun getGrantedPermissions(context: RequestContext, permissions: List<Permission>, callback: IGetGrantedPermissionsCallback) =
            callback.onSuccess(permissions.filter { it in granted })
        override fun getRequestPermissionsIntent(context: RequestContext, permissions: List<Permission>, callback: IGetRequestPermissionsIntentCallback) =
            callback.onSuccess(Intent(ACTION_REQUEST_PERMISSIONS).setPackage(packageName).putParcelableArrayListExtra("permissions", ArrayList(permissions)))
        override fun readData(context: RequestContext, request: ReadDataRequest, callback: IReadDataCallback) {
            refused((request.sampleReadSpecs + request.intervalReadSpecs + request.seriesReadSpecs).map { it.dataType })?.let { return callback.onError(it) }
            val time = request.timeSpec
            val response = ReadDataResponse.builder()
            request.sampleReadSpecs.forEach { response.addSampleDataSet(SampleDataSet.builder(it.dataType).of(it.dataType, time)) }
            request.intervalReadSpecs.forEach { response.addIntervalDataSet(IntervalDataSet.builder(it.dataType).of(it.dataType, time)) }
            request.seriesReadSpecs.forEach { response.addSeriesDataSet(SeriesDataSet.builder(it.dataType).of(it.dataType, time)) }
            callback.onSuccess(response.build())
        }
        /** Totals of the intervals held, and the min, max and average of the samples (and of their series' values). */
        override fun readAggregatedData(context: RequestContext, request: ReadAggregatedDataRequest, callback: IReadAggregatedDataCallback) {
            refused((request.cumulativeAggregationSpecs + request.statisticalAggregationSpecs).map { it.dataType })?.let { return callback.onError(it) }
            val time = request.timeSpec
            val response = ReadAggregatedDataResponse.builder()
            request.cumulativeAggregationSpecs.forEach { spec ->
                val intervals = held(spec.dataType, time).map { it as IntervalData }
                if (intervals.isNotEmpty()) response.addCumulativeData(CumulativeData.builder(spec.dataType).setStartTime(time.startTime!!)
                    .setEndTime(time.endTime!!).setTotal(value(spec.dataType, intervals) { it.sum() }).build())
            }
            request.statisticalAggregationSpecs.forEach { spec ->
                val series = SampleDataTypes.getCorrespondingSeriesDataType(spec.dataType as SampleDataType)
                val values = (if (spec.isSampleDataIncluded) held(spec.dataType, time).map { it as SampleData } else emptyList()) +
                    (if (spec.isSeriesDataIncluded && series != null) held(series, time).flatMap { (it as SeriesData).values } else emptyList())
                if (values.isNotEmpty()) response.addStatisticalData(StatisticalData.builder(spec.dataType).setStartTime(time.startTime!!).setEndTime(time.endTime!!)
                    .setMin(value(spec.dataType, values) { it.min() }).setMax(value(spec.dataType, values) { it.max() })
                    .setAvg(value(spec.dataType, values) { it.average() }).build())
            }
            callback.onSuccess(response.build())
        }
        // Inserting fails here with the not-held error, and so do change notifications, the
        // single-type sample, interval and series reads, time-group and associated reads, deletes,
        // updates and each device call below; the vendor service serves these calls.
        override fun insertData(context: RequestContext, request: InsertDataRequest, callback: IInsertDataCallback) = callback.onError(unheld())
        override fun requestDataChangeNotification(context: RequestContext, request: DataChangeNotificationRequest, callback: IRequestDataChangeNotificationCallback) =
            callback.onError(unheld())
        override fun readSampleData(context: RequestContext, request: ReadSampleDataRequest, callback: IReadSampleDataCallback) = callback.onError(unheld())
        override fun readIntervalData(context: RequestContext, request: ReadIntervalDataRequest, callback: IReadIntervalDataCallback) = callback.onError(unheld())
        override fun readSeriesData(context: RequestContext, request: ReadSeriesDataRequest, callback: IReadSeriesDataCallback) = callback.onError(unheld())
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

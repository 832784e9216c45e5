/*
 * Builds read requests for a HealthDataClient that include only data types the user has granted,
 * and posts the resulting payloads over HTTP. Each builder helper adds its read or aggregation
 * spec only when the caller's granted-permission set holds a READ permission for that spec's data
 * type. searchDataType picks the entry of one type out of a returned list. postData sends a string
 * payload to a hook path keyed by data type and user id. An instance collects READ permissions for
 * every sample, interval and series type; checkPermissionsAcquired reports which are granted, and
 * that set is what the helpers take as grantedPermissions.
 */
package co.dalnorex.terra.samsung

import co.dalnorex.terra.HTTPRequestClient

import com.google.android.libraries.healthdata.HealthDataClient
import com.google.android.libraries.healthdata.data.CumulativeAggregationSpec
import com.google.android.libraries.healthdata.data.Data
import com.google.android.libraries.healthdata.data.DataSet
import com.google.android.libraries.healthdata.data.DataType
import com.google.android.libraries.healthdata.data.IntervalDataTypes
import com.google.android.libraries.healthdata.data.IntervalReadSpec
import com.google.android.libraries.healthdata.data.ReadAggregatedDataRequest
import com.google.android.libraries.healthdata.data.ReadDataRequest
import com.google.android.libraries.healthdata.data.SampleDataTypes
import com.google.android.libraries.healthdata.data.SampleReadSpec
import com.google.android.libraries.healthdata.data.SeriesDataTypes
import com.google.android.libraries.healthdata.data.SeriesReadSpec
import com.google.android.libraries.healthdata.data.StatisticalAggregationSpec
import com.google.android.libraries.healthdata.permission.AccessType
import com.google.android.libraries.healthdata.permission.Permission

import java.time.Instant
import java.util.Date

import kotlinx.coroutines.runBlocking

/**
 * The client is used only by the permission methods; the companion helpers never touch it and work
 * without an instance.
 */
class HealthStoreManager(val healthDataStore: HealthDataClient) {
    companion object {

        /**
         * Returns the same builder either way so calls can be chained. A null spec throws
         * NullPointerException at !!, so callers must pass a real spec.
         */
        fun ReadDataRequest.Builder.addSampleReadSpecIfPermissionsIncluded(
            dataRequest: SampleReadSpec?,
            grantedPermissions: Set<Permission>
        ): ReadDataRequest.Builder {
            if (grantedPermissions.contains(
                    Permission.builder().setAccessType(AccessType.READ).setDataType(dataRequest!!.dataType)
                        .build()
                )
            ) {
                return this.addSampleReadSpec(dataRequest)
            }
            return this
        }

        /**
         * Same gate as the sample variant, applied to series specs, and it likewise throws on a
         * null spec.
         */
        fun ReadDataRequest.Builder.addSeriesReadSpecIfPermissionsIncluded(
            dataRequest: SeriesReadSpec?,
            grantedPermissions: Set<Permission>
        ): ReadDataRequest.Builder {
            if (grantedPermissions.contains(
                    Permission.builder().setAccessType(AccessType.READ).setDataType(dataRequest!!.dataType)
                        .build()
                )
            ) {
                return this.addSeriesReadSpec(dataRequest)
            }
            return this
        }

        /**
         * Aggregation counterpart: when READ on the spec's type is not granted the builder comes
         * back unchanged, so a request can end up with no specs at all.
         */
        fun ReadAggregatedDataRequest.Builder.addCumulativeAggregationSpecIfPermissionsIncluded(
            dataRequest: CumulativeAggregationSpec,
            grantedPermissions: Set<Permission>
        ): ReadAggregatedDataRequest.Builder {
            if (grantedPermissions.contains(
                    Permission.builder().setAccessType(AccessType.READ)
                        .setDataType(dataRequest.dataType).build()
                )
            ) {
                return this.addCumulativeAggregationSpec(dataRequest)
            }
            return this
        }

        fun ReadAggregatedDataRequest.Builder.addStatisticalAggregationSpecIfPermissionsIncluded(
            dataRequest: StatisticalAggregationSpec,
            grantedPermissions: Set<Permission>
        ): ReadAggregatedDataRequest.Builder {
            if (grantedPermissions.contains(
                    Permission.builder().setAccessType(AccessType.READ)
                        .setDataType(dataRequest.dataType).build()
                )
            ) {
                return this.addStatisticalAggregationSpec(dataRequest)
            }
            return this
        }

        fun ReadDataRequest.Builder.addIntervalReadSpecIfPermissionsIncluded(
            dataRequest: IntervalReadSpec,
            grantedPermissions: Set<Permission>
        ): ReadDataRequest.Builder {
            if (grantedPermissions.contains(
                    Permission.builder().setAccessType(AccessType.READ)
                        .setDataType(dataRequest.dataType).build()
                )
            ) {
                return this.addIntervalReadSpec(dataRequest)
            }
            return this
        }

        // Four of these checks with the builder as first argument, as Body and Nutrition call them.
        @JvmName("addSampleReadSpecIfPermissionsIncludedTo")
        fun addSampleReadSpecIfPermissionsIncluded(builder: ReadDataRequest.Builder, dataRequest: SampleReadSpec?, grantedPermissions: Set<Permission>) =
            builder.addSampleReadSpecIfPermissionsIncluded(dataRequest, grantedPermissions)

        @JvmName("addSeriesReadSpecIfPermissionsIncludedTo")
        fun addSeriesReadSpecIfPermissionsIncluded(builder: ReadDataRequest.Builder, dataRequest: SeriesReadSpec?, grantedPermissions: Set<Permission>) =
            builder.addSeriesReadSpecIfPermissionsIncluded(dataRequest, grantedPermissions)

        @JvmName("addCumulativeAggregationSpecIfPermissionsIncludedTo")
        fun addCumulativeAggregationSpecIfPermissionsIncluded(builder: ReadAggregatedDataRequest.Builder, dataRequest: CumulativeAggregationSpec, grantedPermissions: Set<Permission>) =
            builder.addCumulativeAggregationSpecIfPermissionsIncluded(dataRequest, grantedPermissions)

        @JvmName("addIntervalReadSpecIfPermissionsIncludedTo")
        fun addIntervalReadSpecIfPermissionsIncluded(builder: ReadDataRequest.Builder, dataRequest: IntervalReadSpec, grantedPermissions: Set<Permission>) =
            builder.addIntervalReadSpecIfPermissionsIncluded(dataRequest, grantedPermissions)

        /**
         * Linear scan that returns the first element whose dataType equals the given type. Later
         * matches are ignored, and an empty list or no match gives null. The return inside forEach
         * leaves the whole function because forEach is inline.
         */
        fun <T : Data<*>> searchDataType(dataSet: List<T>, dataType: DataType): T? {
            dataSet.forEach { if (it.dataType == dataType) return it }
            return null
        }

        /**
         * The JvmName is required because both generic overloads erase to the same JVM signature
         * taking a List and a DataType.
         */
        @JvmName("searchDataType_2")
        fun <T : DataSet<*, *>> searchDataType(dataSet: List<T>, dataType: DataType): T? {
            dataSet.forEach { if (it.dataType == dataType) return it }
            return null
        }

        // searchDataType called on the list, as Daily and Sleep call it.
        @JvmName("searchDataTypeIn")
        fun <T : Data<*>> List<T>.searchDataType(dataType: DataType): T? = searchDataType(this, dataType)

        /**
         * Renamed for the same erasure clash as the Data list extension above it.
         */
        @JvmName("searchDataTypeIn_2")
        fun <T : DataSet<*, *>> List<T>.searchDataType(dataType: DataType): T? = searchDataType(this, dataType)

        /**
         * Returns nothing, so the caller gets no status back from the request.
         */
        fun postData(data: String, dataType: String, uniqueId: String, devId: String) {

            // The host comes from a JVM system property when it is set, and a fixed default
            // otherwise. dataType becomes a path segment, uniqueId becomes the resource_user_id
            // query value, and devId travels in the dev-id header.
            HTTPRequestClient.Builder()
                .setUrl("${System.getProperty("co.dalnorex.terra.samsung_host") ?: "https://api.wellness.example"}/v2/hooks/samsung/$dataType/push?resource_user_id=${uniqueId}")
                .setHeaders(hashMapOf("dev-id" to devId))
                .method("POST")
                .withOutput(data)
                .build().executeRequest()
        }
    }

    // Yields dates from startDate (inclusive) to endDate (exclusive), spaced by the given number of milliseconds
    fun strideDay(startDate: Date, endDate: Date, by: Long = 24L*60L*60L*1000): Sequence<Date> = sequence {
        val start = startDate.time
        val end = endDate.time
        // Example with the default step: start 0 and end 259200000 (three days) give range values
        // 0, 86400000, 172800000 and 259200000. The last one equals end and is dropped by the
        // check, so three dates come out. If end is before start the range is empty, and a step of
        // zero or less makes step throw IllegalArgumentException.
        for (i in start..end step by) {
            // Needed because the closed range can land exactly on end. With end at 216000000 (2.5
            // days) the range stops at 172800000, which is below end and is kept.
            if (i < end) {
                yield(Date.from(Instant.ofEpochMilli(i)))
            }
        }
    }


    /**
     * Filled once in init with a READ permission for each sample, interval and series data type.
     * It must stay declared above the init block, because property initializers and init blocks
     * run in source order.
     */
    private val permissionsRequired: MutableSet<Permission> = mutableSetOf()

    init {
        SampleDataTypes.getAllDataTypes().forEach {
            permissionsRequired.add(
                Permission.builder().setDataType(it).setAccessType(AccessType.READ).build()
            )
        }

        IntervalDataTypes.getAllDataTypes().forEach {
            permissionsRequired.add(
                Permission.builder().setDataType(it).setAccessType(AccessType.READ).build()
            )
        }

        SeriesDataTypes.getAllDataTypes().forEach {
            permissionsRequired.add(
                Permission.builder().setDataType(it).setAccessType(AccessType.READ).build()
            )
        }
    }

    /**
     * Calls get() on the client's result, which waits on the calling thread for the answer. It
     * returns the part of permissionsRequired that the client reports as granted, which is the set
     * the companion helpers expect.
     */
    fun checkPermissionsAcquired(): Set<Permission> {
        return healthDataStore.getGrantedPermissions(permissionsRequired).get()
    }

    /**
     * runBlocking holds the current thread until the coroutine around requestPermissions finishes.
     * Which permissions to ask for is left to the caller; this method does not consult
     * permissionsRequired.
     */
    fun requestPermission(permissions: Set<Permission>) {
        runBlocking {
            healthDataStore.requestPermissions(permissions)
        }
    }
}

/*
 * Reads body and vital measurements from the health store, one day-sized window at a time, and
 * uploads them all as one JSON array. getBodyData walks the dates from store.strideDay and builds
 * one read request per window from the permissions captured when the object was built. It blocks
 * on each response and maps every returned data set into a set of sample models. Each window
 * becomes one BodyData entry in bodyDataPayloads, which Gson then serialises for a single
 * HealthStoreManager.postData call under "body". Calls on the same instance share bodyDataPayloads
 * and bodyData.
 */
package co.dalnorex.terra.samsung.getters

import android.util.Log
import co.dalnorex.terra.appendWithInitialSet
import co.dalnorex.terra.samsung.HealthStoreManager
import co.dalnorex.terra.samsung.HealthStoreManager.Companion.addSampleReadSpecIfPermissionsIncluded
import co.dalnorex.terra.samsung.HealthStoreManager.Companion.addSeriesReadSpecIfPermissionsIncluded
import co.dalnorex.terra.samsung.HealthStoreManager.Companion.searchDataType
import co.dalnorex.terra.samsung.models.BMRSampleS
import co.dalnorex.terra.samsung.models.BloodGlucoseSampleS
import co.dalnorex.terra.samsung.models.BloodPressureSampleS
import co.dalnorex.terra.samsung.models.BodyData
import co.dalnorex.terra.samsung.models.BodyFatSampleS
import co.dalnorex.terra.samsung.models.BodyTemperatureS
import co.dalnorex.terra.samsung.models.BoneMassSampleS
import co.dalnorex.terra.samsung.models.HRSampleS
import co.dalnorex.terra.samsung.models.HRVSampleS
import co.dalnorex.terra.samsung.models.HeightSampleS
import co.dalnorex.terra.samsung.models.LeanBodySampleS
import co.dalnorex.terra.samsung.models.Spo2SampleS
import co.dalnorex.terra.samsung.models.WeightSampleS
import com.google.android.libraries.healthdata.data.ReadDataRequest
import com.google.android.libraries.healthdata.data.SampleDataTypes
import com.google.android.libraries.healthdata.data.SampleReadSpec
import com.google.android.libraries.healthdata.data.SeriesDataTypes
import com.google.android.libraries.healthdata.data.SeriesReadSpec
import com.google.android.libraries.healthdata.data.TimeSpec
import com.google.gson.Gson
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Date

/**
 * The store supplies the permission check, the day stepping and the data store that is read, while
 * devId and uniqueId are passed through unchanged to the post.
 */
class Body(private val store: HealthStoreManager, private val devId: String, private val uniqueId: String) {
    private val gson = Gson()
    /**
     * Holds the JSON built by the most recent call and is overwritten on every call.
     */
    private var bodyData = ""
    /**
     * Evaluated once at construction, so permissions granted after this object exists are not used
     * by it; a new Body is needed to pick them up.
     */
    private val grantedPermissions = store.checkPermissionsAcquired()
    /**
     * Filled with one entry per day window during a call and then serialised as a whole.
     */
    private val bodyDataPayloads = mutableSetOf<BodyData>()

    /**
     * The callback gets true once the loop completes and the post below succeeds, and false when
     * the post throws. A failure in the loop, such as from readData, leaves this method before the
     * callback runs.
     */
    fun getBodyData(startDate: Date, endDate: Date,  callback: (Boolean) -> Unit = {}) {

        // Without this clear, windows from an earlier call on this instance would be posted again
        // with the new ones.
        bodyDataPayloads.clear()

        // Each date yields one window, and the branches below expect the first date to equal
        // startDate exactly.
        store.strideDay(startDate, endDate).forEach { date ->
            var currentStartDate: Instant
            var currentEndDate: Instant
            // The first window starts at the exact start time. For a start of 10:00 UTC, adding 24
            // hours gives 10:00 the next day, which truncates to the next midnight, so the window
            // runs from 10:00 to midnight.
            if (date == startDate) {
                currentStartDate = date.toInstant()
                // minOf caps the first window at endDate, so a range shorter than one day does not
                // read past its end.
                currentEndDate =
                    minOf(Instant.ofEpochMilli(date.time + (24 * 60 * 60 * 1000)).truncatedTo(ChronoUnit.DAYS), endDate.toInstant())
            } else if (date.time + (24 * 60 * 60 * 1000) > endDate.time) {
                // This is the last window, because a full day from this date would pass endDate.
                // It runs from this date's UTC midnight to the exact endDate.
                currentStartDate = date.toInstant().truncatedTo(ChronoUnit.DAYS)
                currentEndDate = endDate.toInstant()
            } else {
                // Middle windows cover one whole UTC day, from this date's midnight to the
                // following midnight.
                currentStartDate = date.toInstant().truncatedTo(ChronoUnit.DAYS)
                currentEndDate =
                    Instant.ofEpochMilli(date.time + (24 * 60 * 60 * 1000))
                        .truncatedTo(ChronoUnit.DAYS)
            }

            // Each helper call gets the builder from the call nested inside it, one read spec and
            // grantedPermissions. The chain offers eleven sample types and the heart-rate series,
            // and the window's time span is set only after all of them.
            val bodyDataRequest = addSeriesReadSpecIfPermissionsIncluded(
                addSampleReadSpecIfPermissionsIncluded(
                    addSampleReadSpecIfPermissionsIncluded(
                        addSampleReadSpecIfPermissionsIncluded(
                            addSampleReadSpecIfPermissionsIncluded(
                                addSampleReadSpecIfPermissionsIncluded(
                                    addSampleReadSpecIfPermissionsIncluded(
                                        addSampleReadSpecIfPermissionsIncluded(
                                            addSampleReadSpecIfPermissionsIncluded(
                                                addSampleReadSpecIfPermissionsIncluded(
                                                    addSampleReadSpecIfPermissionsIncluded(
                                                        addSampleReadSpecIfPermissionsIncluded(
                                                            ReadDataRequest.builder(),
                                                            SampleReadSpec.builder(
                                                                SampleDataTypes.WEIGHT
                                                            ).build(),
                                                            grantedPermissions
                                                        ),
                                                        SampleReadSpec.builder(
                                                            SampleDataTypes.HEIGHT
                                                        ).build(),
                                                        grantedPermissions
                                                    ),
                                                    SampleReadSpec.builder(
                                                        SampleDataTypes.BLOOD_PRESSURE
                                                    ).build(),
                                                    grantedPermissions
                                                ),
                                                SampleReadSpec.builder(
                                                    SampleDataTypes.BLOOD_GLUCOSE
                                                ).build(),
                                                grantedPermissions
                                            ),
                                            SampleReadSpec.builder(
                                                SampleDataTypes.LEAN_BODY_MASS
                                            ).build(),
                                            grantedPermissions
                                        ),
                                        SampleReadSpec.builder(SampleDataTypes.BODY_FAT)
                                            .build(),
                                        grantedPermissions
                                    ),
                                    SampleReadSpec.builder(
                                        SampleDataTypes.BODY_TEMPERATURE
                                    ).build(),
                                    grantedPermissions
                                ),
                                SampleReadSpec.builder(SampleDataTypes.BONE_MASS).build(),
                                grantedPermissions
                            ),
                            SampleReadSpec.builder(SampleDataTypes.OXYGEN_SATURATION)
                                .build(),
                            grantedPermissions
                        ),
                        SampleReadSpec.builder(SampleDataTypes.BASAL_METABOLIC_RATE)
                            .build(),
                        grantedPermissions
                    ),
                    SampleReadSpec.builder(SampleDataTypes.HRV_RMSSD).build(),
                    grantedPermissions
                ),
                SeriesReadSpec.builder(SeriesDataTypes.HEART_RATE)
                    .build(),
                grantedPermissions
            )
                .setTimeSpec(
                    TimeSpec.builder()
                        .setStartTime(currentStartDate)
                        .setEndTime(currentEndDate)
                        .build()
                )
                .build()

            // get() blocks the calling thread until the store answers, so the windows are read one
            // after another.
            val bodyResponse =
                store.healthDataStore.readData(bodyDataRequest).get()

            // Each block below has the same shape: when searchDataType finds no data set, or the
            // set has no data, the result is an empty set. Every BodyData field is therefore
            // filled, even for a type that was not requested or has no points.
            val bps = searchDataType(
                bodyResponse.sampleDataSets,
                SampleDataTypes.BLOOD_PRESSURE
            )?.data?.stream()?.let { body ->
                appendWithInitialSet(body) {
                    // Systolic and diastolic are read from the same sample and kept as separate
                    // doubles next to the epoch-millisecond time.
                    BloodPressureSampleS(
                        it.time.toEpochMilli(),
                        it.getDoubleValue(SampleDataTypes.BLOOD_PRESSURE.systolic),
                        it.getDoubleValue(SampleDataTypes.BLOOD_PRESSURE.diastolic)
                    )
                }
            } ?: emptySet()

            val glucoses = searchDataType(
                bodyResponse.sampleDataSets,
                SampleDataTypes.BLOOD_GLUCOSE
            )?.data?.stream()?.let { body ->
                appendWithInitialSet(body) {
                    // Only the level field of each glucose sample is kept.
                    BloodGlucoseSampleS(it.time.toEpochMilli(), it.getDoubleValue(SampleDataTypes.BLOOD_GLUCOSE.level))
                }
            } ?: emptySet()

            val height = searchDataType(
                bodyResponse.sampleDataSets,
                SampleDataTypes.HEIGHT
            )?.data?.stream()?.let { body ->
                appendWithInitialSet(body) {
                    HeightSampleS(it.time.toEpochMilli(), it.doubleValue)
                }
            } ?: emptySet()

            val bodyFat = searchDataType(
                bodyResponse.sampleDataSets,
                SampleDataTypes.BODY_FAT
            )?.data?.stream()?.let { body ->
                appendWithInitialSet(body) {
                    BodyFatSampleS(it.time.toEpochMilli(), it.doubleValue)
                }
            } ?: emptySet()

            val lbm = searchDataType(
                bodyResponse.sampleDataSets,
                SampleDataTypes.LEAN_BODY_MASS
            )?.data?.stream()?.let { body ->
                appendWithInitialSet(body) {
                    LeanBodySampleS(it.time.toEpochMilli(), it.doubleValue)
                }
            } ?: emptySet()

            // Heart rate comes from the series data sets, not the sample data sets, because it was
            // requested with a SeriesReadSpec.
            val hrs = searchDataType(
                bodyResponse.seriesDataSets,
                SeriesDataTypes.HEART_RATE
            )?.data?.stream()?.let {
                // Each series record gives its own set of heart-rate points. The outer it is the
                // record, while the inner it in the nested call is one value within it.
                appendWithInitialSet(it) {
                    // A record with two values yields a set of two HRSampleS. reduceOrNull below
                    // then unions the sets of all records into one, and it gives null when there
                    // are no records, which the elvis turns into an empty set.
                    appendWithInitialSet(it.values.stream()) {
                        // The value comes first and the time second here, the reverse of most
                        // sample models in this method, and the value is read as a long.
                        HRSampleS(it.longValue.toLong(), it.time.toEpochMilli())
                    }
                }.reduceOrNull { x, y -> x union y }
            } ?: emptySet()

            val rmssds = searchDataType(
                bodyResponse.sampleDataSets,
                SampleDataTypes.HRV_RMSSD
            )?.data?.stream()?.let {
                appendWithInitialSet(it) {
                    // The value comes before the time, as in Spo2SampleS further down.
                    HRVSampleS(
                        it.doubleValue.toDouble(), it.time.toEpochMilli()
                    )
                }
            } ?: emptySet()

            val bmrs = searchDataType(
                bodyResponse.sampleDataSets,
                SampleDataTypes.BASAL_METABOLIC_RATE
            )?.data?.stream()?.let { body ->
                appendWithInitialSet(body) {
                    BMRSampleS(it.time.toEpochMilli(), it.doubleValue)
                }
            } ?: emptySet()

            val boneMass = searchDataType(
                bodyResponse.sampleDataSets,
                SampleDataTypes.BONE_MASS
            )?.data?.stream()?.let { body ->
                appendWithInitialSet(body) {
                    BoneMassSampleS(it.time.toEpochMilli(), it.doubleValue)
                }
            } ?: emptySet()

            val bodyTemperature = searchDataType(
                bodyResponse.sampleDataSets,
                SampleDataTypes.BODY_TEMPERATURE
            )?.data?.stream()?.let { body ->
                appendWithInitialSet(body) {
                    BodyTemperatureS(it.time.toEpochMilli(), it.doubleValue)
                }
            } ?: emptySet()

            val oxygen = searchDataType(
                bodyResponse.sampleDataSets,
                SampleDataTypes.OXYGEN_SATURATION
            )?.data?.stream()?.let { body ->
                appendWithInitialSet(body) {
                    // The oxygen-saturation value is passed before the time, matching HRVSampleS
                    // rather than the time-first models.
                    Spo2SampleS(it.doubleValue, it.time.toEpochMilli())
                }
            } ?: emptySet()

            val weight = searchDataType(
                bodyResponse.sampleDataSets,
                SampleDataTypes.WEIGHT
            )?.data?.stream()?.let { body ->
                appendWithInitialSet(body) {
                    WeightSampleS(it.time.toEpochMilli(), it.doubleValue)
                }
            } ?: emptySet()

            // The window bounds are stored as epoch milliseconds, so each entry records the exact
            // span it was read for, including a shortened first or last day.
            bodyDataPayloads.add(
                BodyData(
                    currentStartDate.toEpochMilli(),
                    currentEndDate.toEpochMilli(),
                    height,
                    weight,
                    bodyFat,
                    rmssds,
                    hrs,
                    bmrs,
                    oxygen,
                    glucoses,
                    bps,
                    bodyTemperature,
                    boneMass,
                    lbm
                )
            )
        }

        // The whole set of windows is turned into one JSON array, so a single post covers the
        // entire requested range.
        bodyData = gson.toJson(bodyDataPayloads)
        try {
            // The payload is posted under the "body" data type, with uniqueId passed before devId.
            HealthStoreManager.postData(
                bodyData,
                "body",
                uniqueId,
                devId
            )
        } catch (e: Exception) {
            // A failed post is logged and reported to the callback as false.
            Log.e("BodyDataGetter", e.message.toString())
            // Only an exception from the post itself reaches this handler. Failures while reading
            // happen earlier and are not caught here.
            callback(false)
            // Returning here stops the callback from also getting true below.
            return
        }
        // Reached only when postData returns without throwing.
        callback(true)
    }

    companion object
}

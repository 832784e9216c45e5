/*
 * Groups Google Fit data types into four sets, one for each kind of read: activity, body, sleep
 * and daily. The sets overlap. Heart rate, for example, is in all four, so a caller that merges
 * them should drop duplicates.
 */
package co.dalnorex.terra.googlefit.enums

import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.HealthDataTypes

/** The Google Fit data types that each getter reads. */
enum class GoogleFitPermissions(val permissions: Array<DataType>) {
    ACTIVITY(arrayOf(
        DataType.TYPE_ACTIVITY_SEGMENT, DataType.TYPE_BASAL_METABOLIC_RATE, DataType.TYPE_CALORIES_EXPENDED,
        DataType.TYPE_CYCLING_PEDALING_CADENCE, DataType.TYPE_CYCLING_PEDALING_CUMULATIVE, DataType.TYPE_POWER_SAMPLE,
        DataType.TYPE_STEP_COUNT_CADENCE, DataType.TYPE_STEP_COUNT_DELTA, DataType.TYPE_WORKOUT_EXERCISE,
        DataType.TYPE_HEART_RATE_BPM, DataType.TYPE_DISTANCE_DELTA, DataType.TYPE_LOCATION_SAMPLE, DataType.TYPE_SPEED,
        HealthDataTypes.TYPE_OXYGEN_SATURATION,
    )),
    BODY(arrayOf(
        HealthDataTypes.TYPE_OXYGEN_SATURATION, DataType.TYPE_BASAL_METABOLIC_RATE, HealthDataTypes.TYPE_BLOOD_GLUCOSE,
        DataType.TYPE_HEIGHT, DataType.TYPE_HEART_RATE_BPM, DataType.TYPE_BODY_FAT_PERCENTAGE, DataType.TYPE_HYDRATION,
        DataType.TYPE_WEIGHT, HealthDataTypes.TYPE_BODY_TEMPERATURE, HealthDataTypes.TYPE_BLOOD_PRESSURE,
    )),
    SLEEP(arrayOf(DataType.TYPE_SLEEP_SEGMENT, DataType.TYPE_HEART_RATE_BPM, HealthDataTypes.TYPE_OXYGEN_SATURATION)),
    /**
     * DAILY also holds two aggregate types alongside the raw ones.
     */
    DAILY(arrayOf(
        DataType.TYPE_BASAL_METABOLIC_RATE, DataType.TYPE_STEP_COUNT_DELTA, DataType.TYPE_HEART_RATE_BPM,
        DataType.AGGREGATE_ACTIVITY_SUMMARY, DataType.TYPE_DISTANCE_DELTA, DataType.TYPE_LOCATION_SAMPLE,
        DataType.AGGREGATE_CALORIES_EXPENDED,
    )),
}

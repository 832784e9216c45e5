/*
 * Builds one set of read permissions for each of five groups of health data types. The vararg
 * types are each turned into a READ Permission once, when the enum constant is created. The result
 * is kept in permissions_. The constructor parameter itself is not stored.
 */
package co.dalnorex.terra.samsung.enums

import com.google.android.libraries.healthdata.data.DataType
import com.google.android.libraries.healthdata.data.IntervalDataTypes
import com.google.android.libraries.healthdata.data.SampleDataTypes
import com.google.android.libraries.healthdata.data.SeriesDataTypes
import com.google.android.libraries.healthdata.permission.AccessType
import com.google.android.libraries.healthdata.permission.Permission

/** Read permissions for the data types that each getter reads. */
enum class SamsungHealthPermissions(vararg dataTypes: DataType) {
    /**
     * Mixes interval, sample and series types. The same quantity can appear twice, as with heart
     * rate, which is listed as both a sample type and a series type.
     */
    ACTIVITY(
        IntervalDataTypes.ACTIVITY_SESSION, IntervalDataTypes.ACTIVE_ENERGY_BURNED, IntervalDataTypes.ACTIVE_TIME,
        IntervalDataTypes.DISTANCE, IntervalDataTypes.ELEVATION_GAINED, IntervalDataTypes.FLOORS_CLIMBED,
        IntervalDataTypes.STEPS, IntervalDataTypes.SWIMMING_STROKES, IntervalDataTypes.TOTAL_ENERGY_BURNED,
        SampleDataTypes.BASAL_METABOLIC_RATE, SampleDataTypes.HEART_RATE, SampleDataTypes.HRV_RMSSD,
        SampleDataTypes.OXYGEN_SATURATION, SampleDataTypes.PACE, SampleDataTypes.RESTING_HEART_RATE,
        SampleDataTypes.SPEED, SeriesDataTypes.CYCLING_PEDALING_CADENCE, SeriesDataTypes.HEART_RATE,
        SeriesDataTypes.LOCATION, SeriesDataTypes.POWER,
    ),
    BODY(
        SampleDataTypes.BASAL_METABOLIC_RATE, SampleDataTypes.BLOOD_GLUCOSE, SampleDataTypes.BLOOD_PRESSURE,
        SampleDataTypes.BODY_FAT, SampleDataTypes.BODY_TEMPERATURE, SampleDataTypes.BONE_MASS, SampleDataTypes.HEIGHT,
        SampleDataTypes.HRV_RMSSD, SampleDataTypes.LEAN_BODY_MASS, SampleDataTypes.OXYGEN_SATURATION,
        SampleDataTypes.WEIGHT, SeriesDataTypes.HEART_RATE,
    ),
    SLEEP(
        IntervalDataTypes.SLEEP_SESSION, IntervalDataTypes.SLEEP_STAGE, SampleDataTypes.HEART_RATE,
        SampleDataTypes.HRV_RMSSD, SampleDataTypes.OXYGEN_SATURATION, SampleDataTypes.RESPIRATORY_RATE,
        SeriesDataTypes.HEART_RATE,
    ),
    DAILY(
        IntervalDataTypes.ACTIVE_ENERGY_BURNED, IntervalDataTypes.ACTIVE_TIME, IntervalDataTypes.BASAL_ENERGY_BURNED,
        IntervalDataTypes.DISTANCE, IntervalDataTypes.ELEVATION_GAINED, IntervalDataTypes.FLOORS_CLIMBED,
        IntervalDataTypes.STEPS, IntervalDataTypes.SWIMMING_STROKES, IntervalDataTypes.TOTAL_ENERGY_BURNED,
        SampleDataTypes.HEART_RATE, SampleDataTypes.HRV_RMSSD, SampleDataTypes.OXYGEN_SATURATION,
        SampleDataTypes.RESTING_HEART_RATE, SeriesDataTypes.HEART_RATE,
    ),
    /**
     * Covers only meals and fluid intake.
     */
    NUTRITION(IntervalDataTypes.NUTRITION, IntervalDataTypes.HYDRATION);

    /**
     * Each data type maps to exactly one READ permission. Groups share types such as HRV_RMSSD, so
     * the same permission can appear under several constants.
     */
    val permissions_: Set<Permission> =
        dataTypes.map { Permission.builder().setAccessType(AccessType.READ).setDataType(it).build() }.toSet()
}

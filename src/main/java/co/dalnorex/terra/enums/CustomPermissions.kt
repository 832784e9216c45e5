/*
 * Maps each health data category the app can request onto read permissions for two platforms:
 * Samsung Health permission objects and Google Fit data types. The two methods are exhaustive when
 * expressions over the same constants, so each category is translated on its own and the platforms
 * never affect each other's mapping. Every Samsung permission here is built with AccessType.READ,
 * and neither method asks for write access. An empty set means the category has no counterpart on
 * that platform, so it contributes no permission when sets are combined.
 */
package co.dalnorex.terra.enums

import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.HealthDataTypes
import com.google.android.libraries.healthdata.data.IntervalDataTypes
import com.google.android.libraries.healthdata.data.SampleDataTypes
import com.google.android.libraries.healthdata.permission.AccessType
import com.google.android.libraries.healthdata.permission.Permission

/**
 * Constants are declared in the order values() returns them. Every constant needs a branch in both
 * methods, because each when is used as an expression with no else, and a missing branch is a
 * compile error.
 */
enum class CustomPermissions {
    WORKOUT_TYPE,
    ACTIVITY_SUMMARY,
    LOCATION,
    CALORIES,
    STEPS,
    HEART_RATE,
    HEART_RATE_VARIABILITY,
    VO2MAX,
    HEIGHT,
    ACTIVE_DURATIONS,
    WEIGHT,
    FLIGHTS_CLIMBED,
    BMI,
    BODY_FAT,
    EXERCISE_DISTANCE,
    GENDER,
    DATE_OF_BIRTH,
    BASAL_ENERGY_BURNED,
    SWIMMING_SUMMARY,
    RESTING_HEART_RATE,
    BLOOD_PRESSURE,
    BLOOD_GLUCOSE,
    BODY_TEMPERATURE,
    MINDFULNESS,
    LEAN_BODY_MASS,
    OXYGEN_SATURATION,
    SLEEP_ANALYSIS,
    RESPIRATORY_RATE,

    // Nutrition
    NUTRITION_SODIUM,
    NUTRITION_PROTEIN,
    NUTRITION_CARBOHYDRATES,
    NUTRITION_FIBRE,
    NUTRITION_FAT_TOTAL,
    NUTRITION_SUGAR,
    NUTRITION_VITAMIN_C,
    NUTRITION_VITAMIN_A,
    NUTRITION_CALORIES,
    NUTRITION_WATER,
    /**
     * This semicolon ends the constant list and is required because member functions follow it in
     * the enum body.
     */
    NUTRITION_CHOLESTEROL;

    /**
     * Builds new Permission objects through the builder on every call, each with read access and
     * one data type. A caller that merges several categories gets one set per category. For
     * example, STEPS gives 1 permission and SLEEP_ANALYSIS gives 2, so 3 in total. Some categories
     * request the same data type as others, so merged sets can hold repeats of one type.
     */
    fun correspondingSamsungPermissions(): Set<Permission> {
        return when (this) {
            // WORKOUT_TYPE and MINDFULNESS both map only to ACTIVITY_SESSION, so on this platform
            // they ask for exactly the same access.
            WORKOUT_TYPE -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(IntervalDataTypes.ACTIVITY_SESSION)
                .build())
            // Requests 14 read permissions mixing interval and sample types. This covers every
            // type that WORKOUT_TYPE, LOCATION, CALORIES, STEPS, ACTIVE_DURATIONS, FLIGHTS_CLIMBED
            // and EXERCISE_DISTANCE request one by one, plus laps, elevation, power, cadence,
            // speed and pace.
            ACTIVITY_SUMMARY -> setOf(
                Permission.builder()
                    .setAccessType(AccessType.READ)
                    .setDataType(IntervalDataTypes.ACTIVITY_SESSION)
                    .build(),
                Permission.builder()
                    .setAccessType(AccessType.READ)
                    .setDataType(IntervalDataTypes.ACTIVE_ENERGY_BURNED)
                    .build(),
                Permission.builder()
                    .setAccessType(AccessType.READ)
                    .setDataType(IntervalDataTypes.ACTIVE_TIME)
                    .build(),
                Permission.builder()
                    .setAccessType(AccessType.READ)
                    .setDataType(IntervalDataTypes.ACTIVITY_LAP)
                    .build(),
                Permission.builder()
                    .setAccessType(AccessType.READ)
                    .setDataType(IntervalDataTypes.DISTANCE)
                    .build(),
                Permission.builder()
                    .setAccessType(AccessType.READ)
                    .setDataType(IntervalDataTypes.FLOORS_CLIMBED)
                    .build(),
                Permission.builder()
                    .setAccessType(AccessType.READ)
                    .setDataType(IntervalDataTypes.ELEVATION_GAINED)
                    .build(),
                Permission.builder()
                    .setAccessType(AccessType.READ)
                    .setDataType(IntervalDataTypes.STEPS)
                    .build(),
                Permission.builder()
                    .setAccessType(AccessType.READ)
                    .setDataType(IntervalDataTypes.TOTAL_ENERGY_BURNED)
                    .build(),
                Permission.builder()
                    .setAccessType(AccessType.READ)
                    .setDataType(SampleDataTypes.POWER)
                    .build(),
                Permission.builder()
                    .setAccessType(AccessType.READ)
                    .setDataType(SampleDataTypes.CYCLING_PEDALING_CADENCE)
                    .build(),
                Permission.builder()
                    .setAccessType(AccessType.READ)
                    .setDataType(SampleDataTypes.LOCATION)
                    .build(),
                Permission.builder()
                    .setAccessType(AccessType.READ)
                    .setDataType(SampleDataTypes.SPEED)
                    .build(),
                Permission.builder()
                    .setAccessType(AccessType.READ)
                    .setDataType(SampleDataTypes.PACE)
                    .build())
            LOCATION -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(SampleDataTypes.LOCATION)
                .build())
            // Both the total and the active energy types are read here. Both also appear in
            // ACTIVITY_SUMMARY.
            CALORIES -> setOf(
                Permission.builder()
                    .setAccessType(AccessType.READ)
                    .setDataType(IntervalDataTypes.TOTAL_ENERGY_BURNED)
                    .build(),
                Permission.builder()
                    .setAccessType(AccessType.READ)
                    .setDataType(IntervalDataTypes.ACTIVE_ENERGY_BURNED)
                    .build()
            )
            STEPS -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(IntervalDataTypes.STEPS)
                .build())
            // HEART_RATE and RESTING_HEART_RATE both read the HEART_RATE sample type. No separate
            // resting type is requested.
            HEART_RATE -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(SampleDataTypes.HEART_RATE)
                .build())
            HEART_RATE_VARIABILITY -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(SampleDataTypes.HRV_RMSSD)
                .build())
            // Gets an empty set, as BMI does below, so neither category adds any Samsung
            // permission.
            VO2MAX -> setOf()
            HEIGHT -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(SampleDataTypes.HEIGHT)
                .build())
            ACTIVE_DURATIONS -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(IntervalDataTypes.ACTIVE_TIME)
                .build())
            // Alongside WEIGHT this also reads BONE_MASS. The Google Fit mapping for the same
            // category reads only the weight type.
            WEIGHT -> setOf(
                Permission.builder()
                    .setAccessType(AccessType.READ)
                    .setDataType(SampleDataTypes.WEIGHT)
                    .build(),
                Permission.builder()
                    .setAccessType(AccessType.READ)
                    .setDataType(SampleDataTypes.BONE_MASS)
                    .build()
            )
            FLIGHTS_CLIMBED -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(IntervalDataTypes.FLOORS_CLIMBED)
                .build())
            BMI -> setOf()
            BODY_FAT -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(SampleDataTypes.BODY_FAT)
                .build())
            EXERCISE_DISTANCE -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(IntervalDataTypes.DISTANCE)
                .build())
            GENDER -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(SampleDataTypes.GENDER)
                .build())
            DATE_OF_BIRTH -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(SampleDataTypes.DATE_OF_BIRTH)
                .build())
            // The category is served by the basal metabolic rate sample type, not by an
            // energy-burned interval type.
            BASAL_ENERGY_BURNED -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(SampleDataTypes.BASAL_METABOLIC_RATE)
                .build())
            // Only swimming strokes are read here, and the Google Fit mapping for this category is
            // empty.
            SWIMMING_SUMMARY -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(IntervalDataTypes.SWIMMING_STROKES)
                .build())
            // Uses the same HEART_RATE sample type as HEART_RATE.
            RESTING_HEART_RATE -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(SampleDataTypes.HEART_RATE)
                .build())
            BLOOD_PRESSURE -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(SampleDataTypes.BLOOD_PRESSURE)
                .build())
            BLOOD_GLUCOSE -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(SampleDataTypes.BLOOD_GLUCOSE)
                .build())
            BODY_TEMPERATURE -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(SampleDataTypes.BODY_TEMPERATURE)
                .build())
            MINDFULNESS -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(IntervalDataTypes.ACTIVITY_SESSION)
                .build())
            LEAN_BODY_MASS -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(SampleDataTypes.LEAN_BODY_MASS)
                .build())
            OXYGEN_SATURATION -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(SampleDataTypes.OXYGEN_SATURATION)
                .build())
            // Reads both the sleep session and the sleep stage interval types, so the result holds
            // 2 permissions.
            SLEEP_ANALYSIS -> setOf(
                Permission.builder()
                    .setAccessType(AccessType.READ)
                    .setDataType(IntervalDataTypes.SLEEP_SESSION)
                    .build(),
                Permission.builder()
                    .setAccessType(AccessType.READ)
                    .setDataType(IntervalDataTypes.SLEEP_STAGE)
                    .build()
            )
            RESPIRATORY_RATE -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(SampleDataTypes.RESPIRATORY_RATE)
                .build())
            // Every nutrition category except NUTRITION_WATER maps to the one NUTRITION interval
            // type. Granting any of them therefore requests the same access.
            NUTRITION_SODIUM -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(IntervalDataTypes.NUTRITION)
                .build())
            NUTRITION_PROTEIN -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(IntervalDataTypes.NUTRITION)
                .build())
            NUTRITION_CARBOHYDRATES -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(IntervalDataTypes.NUTRITION)
                .build())
            NUTRITION_FIBRE -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(IntervalDataTypes.NUTRITION)
                .build())
            NUTRITION_FAT_TOTAL -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(IntervalDataTypes.NUTRITION)
                .build())
            NUTRITION_SUGAR -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(IntervalDataTypes.NUTRITION)
                .build())
            NUTRITION_VITAMIN_C -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(IntervalDataTypes.NUTRITION)
                .build())
            NUTRITION_VITAMIN_A -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(IntervalDataTypes.NUTRITION)
                .build())
            NUTRITION_CALORIES -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(IntervalDataTypes.NUTRITION)
                .build())
            // Water is the one nutrition category read through HYDRATION rather than NUTRITION.
            NUTRITION_WATER -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(IntervalDataTypes.HYDRATION)
                .build())
            NUTRITION_CHOLESTEROL -> setOf(Permission.builder()
                .setAccessType(AccessType.READ)
                .setDataType(IntervalDataTypes.NUTRITION)
                .build())
        }
    }

    /**
     * Returns Google Fit DataType or HealthDataTypes constants rather than built objects, mixing
     * raw TYPE_ types with AGGREGATE_ summary types. Nine categories return empty sets:
     * HEART_RATE_VARIABILITY, VO2MAX, FLIGHTS_CLIMBED, BMI, GENDER, DATE_OF_BIRTH,
     * SWIMMING_SUMMARY, LEAN_BODY_MASS and RESPIRATORY_RATE. For example, STEPS plus
     * SLEEP_ANALYSIS yields 3 plus 1, so 4 types.
     */
    fun correspondingGoogleFitPermissions(): Set<DataType> {
        return when(this){
            // Pairs the activity segment type with the workout exercise type. MINDFULNESS below
            // reads only the activity segment type.
            WORKOUT_TYPE -> setOf(DataType.TYPE_ACTIVITY_SEGMENT, DataType.TYPE_WORKOUT_EXERCISE)
            // Six types: the activity summary and move minutes aggregates, plus raw speed, wheel
            // RPM, cumulative pedaling and power samples.
            ACTIVITY_SUMMARY -> setOf(
                DataType.AGGREGATE_ACTIVITY_SUMMARY, DataType.TYPE_SPEED, DataType.TYPE_CYCLING_WHEEL_RPM,
                DataType.TYPE_CYCLING_PEDALING_CUMULATIVE, DataType.TYPE_POWER_SAMPLE, DataType.AGGREGATE_MOVE_MINUTES
            )
            LOCATION -> setOf(DataType.TYPE_LOCATION_SAMPLE)
            CALORIES -> setOf(DataType.AGGREGATE_CALORIES_EXPENDED)
            // Requests cadence, cumulative and delta step types together. This differs from the
            // single STEPS type used on Samsung.
            STEPS -> setOf(DataType.TYPE_STEP_COUNT_CADENCE, DataType.TYPE_STEP_COUNT_CUMULATIVE, DataType.TYPE_STEP_COUNT_DELTA)
            HEART_RATE -> setOf(DataType.TYPE_HEART_RATE_BPM)
            // Empty here, although the Samsung mapping reads HRV_RMSSD for this category.
            HEART_RATE_VARIABILITY -> setOf()
            VO2MAX -> setOf()
            HEIGHT -> setOf(DataType.TYPE_HEIGHT)
            ACTIVE_DURATIONS -> setOf(DataType.AGGREGATE_MOVE_MINUTES)
            WEIGHT -> setOf(DataType.TYPE_WEIGHT)
            FLIGHTS_CLIMBED -> setOf()
            BMI -> setOf()
            BODY_FAT -> setOf(DataType.TYPE_BODY_FAT_PERCENTAGE)
            EXERCISE_DISTANCE -> setOf(DataType.TYPE_DISTANCE_DELTA)
            GENDER -> setOf()
            DATE_OF_BIRTH -> setOf()
            BASAL_ENERGY_BURNED -> setOf(DataType.AGGREGATE_BASAL_METABOLIC_RATE_SUMMARY)
            SWIMMING_SUMMARY -> setOf()
            // Shares TYPE_HEART_RATE_BPM with HEART_RATE, so the two categories request identical
            // access.
            RESTING_HEART_RATE -> setOf(DataType.TYPE_HEART_RATE_BPM)
            // Each vital-sign category from HealthDataTypes pairs the raw type with its aggregate
            // summary. This holds for blood pressure, glucose, temperature and oxygen saturation
            // alike.
            BLOOD_PRESSURE -> setOf(HealthDataTypes.TYPE_BLOOD_PRESSURE, HealthDataTypes.AGGREGATE_BLOOD_PRESSURE_SUMMARY)
            BLOOD_GLUCOSE -> setOf(HealthDataTypes.TYPE_BLOOD_GLUCOSE, HealthDataTypes.AGGREGATE_BLOOD_GLUCOSE_SUMMARY)
            BODY_TEMPERATURE -> setOf(HealthDataTypes.TYPE_BODY_TEMPERATURE, HealthDataTypes.AGGREGATE_BODY_TEMPERATURE_SUMMARY)
            MINDFULNESS -> setOf(DataType.TYPE_ACTIVITY_SEGMENT)
            LEAN_BODY_MASS -> setOf()
            OXYGEN_SATURATION -> setOf(HealthDataTypes.TYPE_OXYGEN_SATURATION, HealthDataTypes.AGGREGATE_OXYGEN_SATURATION_SUMMARY)
            // Only the sleep segment type is requested. On Samsung the same category needs 2
            // types.
            SLEEP_ANALYSIS -> setOf(DataType.TYPE_SLEEP_SEGMENT)
            RESPIRATORY_RATE -> setOf()
            // Every nutrition category shares TYPE_NUTRITION, so selecting several adds no new
            // data types.
            NUTRITION_SODIUM -> setOf(DataType.TYPE_NUTRITION)
            NUTRITION_PROTEIN -> setOf(DataType.TYPE_NUTRITION)
            NUTRITION_CARBOHYDRATES -> setOf(DataType.TYPE_NUTRITION)
            NUTRITION_FIBRE -> setOf(DataType.TYPE_NUTRITION)
            NUTRITION_FAT_TOTAL -> setOf(DataType.TYPE_NUTRITION)
            NUTRITION_SUGAR -> setOf(DataType.TYPE_NUTRITION)
            NUTRITION_VITAMIN_C -> setOf(DataType.TYPE_NUTRITION)
            NUTRITION_VITAMIN_A -> setOf(DataType.TYPE_NUTRITION)
            NUTRITION_CALORIES -> setOf(DataType.TYPE_NUTRITION)
            // Water also maps to TYPE_NUTRITION here, unlike the Samsung mapping, which uses
            // HYDRATION.
            NUTRITION_WATER -> setOf(DataType.TYPE_NUTRITION)
            NUTRITION_CHOLESTEROL -> setOf(DataType.TYPE_NUTRITION)
        }
    }

}

/*
 * Defines one shared instance per interval data type and a name-keyed registry of all seventeen,
 * used to turn a type name received from a parcel back into its instance. The static block runs
 * after the constant initialisers above it, so every constant already exists when it is
 * registered. fromName, containsName and getAllDataTypes all read from that one registry, which is
 * built once and not changed afterwards.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

import com.google.android.libraries.healthdata.internal.DataTypeMapBuilder;
import com.google.android.libraries.healthdata.internal.FieldValueMap;
import com.google.android.libraries.healthdata.internal.CollectionSets;

import java.util.Set;

/** The data types which represent something from a start time to an end time. */
public final class IntervalDataTypes {

  @NonNull
  public static final DataType.ActiveEnergyDataType ACTIVE_ENERGY_BURNED =
      new DataType.ActiveEnergyDataType();

  @NonNull
  public static final DataType.ActiveTimeDataType ACTIVE_TIME = new DataType.ActiveTimeDataType();

  @NonNull
  public static final DataType.ActivityEventDataType ACTIVITY_EVENT =
      new DataType.ActivityEventDataType();

  @NonNull
  public static final DataType.ActivityLapDataType ACTIVITY_LAP =
      new DataType.ActivityLapDataType();

  @NonNull
  public static final DataType.ActivitySessionDataType ACTIVITY_SESSION =
      new DataType.ActivitySessionDataType();

  @NonNull
  public static final DataType.BasalEnergyDataType BASAL_ENERGY_BURNED =
      new DataType.BasalEnergyDataType();

  @NonNull
  public static final DataType.DistanceDataType DISTANCE = new DataType.DistanceDataType();

  @NonNull
  public static final DataType.ElevationGainedDataType ELEVATION_GAINED =
      new DataType.ElevationGainedDataType();

  @NonNull
  public static final DataType.FloorsClimbedDataType FLOORS_CLIMBED =
      new DataType.FloorsClimbedDataType();

  @NonNull
  public static final DataType.HydrationDataType HYDRATION = new DataType.HydrationDataType();

  @NonNull
  public static final DataType.NutritionDataType NUTRITION = new DataType.NutritionDataType();

  @NonNull
  public static final DataType.RepetitionsDataType REPETITIONS =
      new DataType.RepetitionsDataType();

  @NonNull
  public static final DataType.SleepSessionDataType SLEEP_SESSION =
      new DataType.SleepSessionDataType();

  @NonNull
  public static final DataType.SleepStageDataType SLEEP_STAGE = new DataType.SleepStageDataType();

  @NonNull
  public static final DataType.StepsDataType STEPS = new DataType.StepsDataType();

  @NonNull
  public static final DataType.SwimmingStrokesDataType SWIMMING_STROKES =
      new DataType.SwimmingStrokesDataType();

  @NonNull
  public static final DataType.TotalEnergyDataType TOTAL_ENERGY_BURNED =
      new DataType.TotalEnergyDataType();

  /**
   * Registry from each type's getName() to its instance, filled once by the static block at the
   * end of the class.
   */
  private static final FieldValueMap dataTypesByName;

  @NonNull
  public static IntervalDataType fromName(@NonNull String dataTypeName) {
    // The cast expects every registered value to be an IntervalDataType, which holds for all the
    // constants put into the map below.
    IntervalDataType dataType = (IntervalDataType) dataTypesByName.get(dataTypeName);
    if (dataType == null) {
      // Thrown for any name not in the registry, which makes both parcel constructors fail on an
      // unknown type name.
      throw new IllegalArgumentException("No IntervalDataType named " + dataTypeName);
    }
    return dataType;
  }

  @NonNull
  public static Set<IntervalDataType> getAllDataTypes() {
    // Builds a new set from the registry values on each call, so the registry itself is not handed
    // out.
    return CollectionSets.copyOf(dataTypesByName.valuesCollection());
  }

  static boolean containsName(String dataTypeName) {
    return dataTypesByName.containsKey(dataTypeName);
  }

  /**
   * Private so the class serves only as a holder of constants and lookups.
   */
  private IntervalDataTypes() {}

  static {
    // Must stay below the constant fields: Java runs static initialisers in text order, and moving
    // this block above them would register null values.
    DataTypeMapBuilder dataTypeMapBuilder = new DataTypeMapBuilder();
    dataTypeMapBuilder.put(ACTIVE_ENERGY_BURNED.getName(), ACTIVE_ENERGY_BURNED);
    dataTypeMapBuilder.put(ACTIVE_TIME.getName(), ACTIVE_TIME);
    dataTypeMapBuilder.put(ACTIVITY_EVENT.getName(), ACTIVITY_EVENT);
    dataTypeMapBuilder.put(ACTIVITY_LAP.getName(), ACTIVITY_LAP);
    dataTypeMapBuilder.put(ACTIVITY_SESSION.getName(), ACTIVITY_SESSION);
    dataTypeMapBuilder.put(BASAL_ENERGY_BURNED.getName(), BASAL_ENERGY_BURNED);
    dataTypeMapBuilder.put(DISTANCE.getName(), DISTANCE);
    dataTypeMapBuilder.put(ELEVATION_GAINED.getName(), ELEVATION_GAINED);
    dataTypeMapBuilder.put(FLOORS_CLIMBED.getName(), FLOORS_CLIMBED);
    dataTypeMapBuilder.put(HYDRATION.getName(), HYDRATION);
    dataTypeMapBuilder.put(NUTRITION.getName(), NUTRITION);
    dataTypeMapBuilder.put(REPETITIONS.getName(), REPETITIONS);
    dataTypeMapBuilder.put(SLEEP_STAGE.getName(), SLEEP_STAGE);
    dataTypeMapBuilder.put(SLEEP_SESSION.getName(), SLEEP_SESSION);
    dataTypeMapBuilder.put(STEPS.getName(), STEPS);
    dataTypeMapBuilder.put(SWIMMING_STROKES.getName(), SWIMMING_STROKES);
    dataTypeMapBuilder.put(TOTAL_ENERGY_BURNED.getName(), TOTAL_ENERGY_BURNED);
    // Assigned once here; after class initialisation fromName and containsName only read it.
    dataTypesByName = dataTypeMapBuilder.build();
  }
}

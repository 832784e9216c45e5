/*
 * Holds one shared instance of each sample data type and a name-to-type table built from those
 * instances when the class loads. fromName resolves names read from parcels, as SampleDataSet's
 * parcel constructor does, and throws for names not in the table. containsName gives a
 * non-throwing check inside the package. getAllDataTypes exposes the table's values, and
 * getCorrespondingSeriesDataType consults a mapping held by SeriesDataTypes instead of this table.
 * The private constructor keeps the class from being instantiated.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.libraries.healthdata.data.DataType.BasalMetabolicRateDataType;
import com.google.android.libraries.healthdata.data.DataType.BloodGlucoseDataType;
import com.google.android.libraries.healthdata.data.DataType.BloodPressureDataType;
import com.google.android.libraries.healthdata.data.DataType.BodyFatDataType;
import com.google.android.libraries.healthdata.data.DataType.BodyTemperatureDataType;
import com.google.android.libraries.healthdata.data.DataType.BoneMassDataType;
import com.google.android.libraries.healthdata.data.DataType.CervicalMucusDataType;
import com.google.android.libraries.healthdata.data.DataType.CervicalPositionDataType;
import com.google.android.libraries.healthdata.data.DataType.CyclingPedalingCadenceDataType;
import com.google.android.libraries.healthdata.data.DataType.DateOfBirthDataType;
import com.google.android.libraries.healthdata.data.DataType.GenderDataType;
import com.google.android.libraries.healthdata.data.DataType.HeartRateDataType;
import com.google.android.libraries.healthdata.data.DataType.HeightDataType;
import com.google.android.libraries.healthdata.data.DataType.HipCircumferenceDataType;
import com.google.android.libraries.healthdata.data.DataType.HrvDifferentialIndexDataType;
import com.google.android.libraries.healthdata.data.DataType.HrvRmssdDataType;
import com.google.android.libraries.healthdata.data.DataType.HrvSDataType;
import com.google.android.libraries.healthdata.data.DataType.HrvSd2DataType;
import com.google.android.libraries.healthdata.data.DataType.HrvSdannDataType;
import com.google.android.libraries.healthdata.data.DataType.HrvSdnnIndexDataType;
import com.google.android.libraries.healthdata.data.DataType.HrvSdnnDataType;
import com.google.android.libraries.healthdata.data.DataType.HrvSdsdDataType;
import com.google.android.libraries.healthdata.data.DataType.HrvTinnDataType;
import com.google.android.libraries.healthdata.data.DataType.LeanBodyMassDataType;
import com.google.android.libraries.healthdata.data.DataType.LocationDataType;
import com.google.android.libraries.healthdata.data.DataType.MenstruationDataType;
import com.google.android.libraries.healthdata.data.DataType.OvulationTestDataType;
import com.google.android.libraries.healthdata.data.DataType.OxygenSaturationDataType;
import com.google.android.libraries.healthdata.data.DataType.PaceDataType;
import com.google.android.libraries.healthdata.data.DataType.PowerDataType;
import com.google.android.libraries.healthdata.data.DataType.RespiratoryRateDataType;
import com.google.android.libraries.healthdata.data.DataType.RestingHeartRateDataType;
import com.google.android.libraries.healthdata.data.DataType.SexualActivityDataType;
import com.google.android.libraries.healthdata.data.DataType.SpeedDataType;
import com.google.android.libraries.healthdata.data.DataType.StepsCadenceDataType;
import com.google.android.libraries.healthdata.data.DataType.Vo2MaxDataType;
import com.google.android.libraries.healthdata.data.DataType.WaistCircumferenceDataType;
import com.google.android.libraries.healthdata.data.DataType.WeightDataType;
import com.google.android.libraries.healthdata.internal.CollectionSets;
import com.google.android.libraries.healthdata.internal.DataTypeMapBuilder;
import com.google.android.libraries.healthdata.internal.FieldValueMap;

import java.util.Set;

/** Data types for instantaneous values taken by sensors. */
public final class SampleDataTypes {
  /**
   * Each constant is the single shared instance of its type; fromName returns these same objects,
   * so a type read from a parcel is the very instance held here.
   */
  public static final @NonNull BasalMetabolicRateDataType BASAL_METABOLIC_RATE =
      new BasalMetabolicRateDataType();
  public static final @NonNull BloodGlucoseDataType BLOOD_GLUCOSE = new BloodGlucoseDataType();
  public static final @NonNull BloodPressureDataType BLOOD_PRESSURE = new BloodPressureDataType();
  public static final @NonNull BodyFatDataType BODY_FAT = new BodyFatDataType();
  public static final @NonNull BodyTemperatureDataType BODY_TEMPERATURE =
      new BodyTemperatureDataType();
  public static final @NonNull BoneMassDataType BONE_MASS = new BoneMassDataType();
  public static final @NonNull CervicalMucusDataType CERVICAL_MUCUS = new CervicalMucusDataType();
  public static final @NonNull CervicalPositionDataType CERVICAL_POSITION =
      new CervicalPositionDataType();
  public static final @NonNull CyclingPedalingCadenceDataType CYCLING_PEDALING_CADENCE =
      new CyclingPedalingCadenceDataType();
  /**
   * Date of birth and gender are registered in the same table as the sensor readings, so fromName
   * resolves them like any other sample type.
   */
  public static final @NonNull DateOfBirthDataType DATE_OF_BIRTH = new DateOfBirthDataType();
  public static final @NonNull GenderDataType GENDER = new GenderDataType();
  public static final @NonNull HeartRateDataType HEART_RATE = new HeartRateDataType();
  public static final @NonNull HeightDataType HEIGHT = new HeightDataType();
  public static final @NonNull HipCircumferenceDataType HIP_CIRCUMFERENCE =
      new HipCircumferenceDataType();
  /**
   * Each HRV constant is a distinct type with its own table entry; adding one needs both a
   * constant here and a matching put in the static block.
   */
  public static final @NonNull HrvDifferentialIndexDataType HRV_DIFFERENTIAL_INDEX =
      new HrvDifferentialIndexDataType();
  public static final @NonNull HrvRmssdDataType HRV_RMSSD = new HrvRmssdDataType();
  public static final @NonNull HrvSDataType HRV_S = new HrvSDataType();
  public static final @NonNull HrvSd2DataType HRV_SD2 = new HrvSd2DataType();
  public static final @NonNull HrvSdannDataType HRV_SDANN = new HrvSdannDataType();
  public static final @NonNull HrvSdnnIndexDataType HRV_SDNN_INDEX = new HrvSdnnIndexDataType();
  public static final @NonNull HrvSdnnDataType HRV_SDNN = new HrvSdnnDataType();
  public static final @NonNull HrvSdsdDataType HRV_SDSD = new HrvSdsdDataType();
  public static final @NonNull HrvTinnDataType HRV_TINN = new HrvTinnDataType();
  public static final @NonNull LeanBodyMassDataType LEAN_BODY_MASS = new LeanBodyMassDataType();
  public static final @NonNull LocationDataType LOCATION = new LocationDataType();
  public static final @NonNull MenstruationDataType MENSTRUATION = new MenstruationDataType();
  public static final @NonNull OvulationTestDataType OVULATION_TEST = new OvulationTestDataType();
  public static final @NonNull OxygenSaturationDataType OXYGEN_SATURATION =
      new OxygenSaturationDataType();
  public static final @NonNull PaceDataType PACE = new PaceDataType();
  public static final @NonNull PowerDataType POWER = new PowerDataType();
  public static final @NonNull RespiratoryRateDataType RESPIRATORY_RATE =
      new RespiratoryRateDataType();
  public static final @NonNull RestingHeartRateDataType RESTING_HEART_RATE =
      new RestingHeartRateDataType();
  public static final @NonNull SexualActivityDataType SEXUAL_ACTIVITY =
      new SexualActivityDataType();
  public static final @NonNull SpeedDataType SPEED = new SpeedDataType();
  public static final @NonNull StepsCadenceDataType STEPS_CADENCE = new StepsCadenceDataType();
  public static final @NonNull Vo2MaxDataType VO2_MAX = new Vo2MaxDataType();
  public static final @NonNull WaistCircumferenceDataType WAIST_CIRCUMFERENCE =
      new WaistCircumferenceDataType();
  /**
   * A new constant must be declared above the static block. Static initializers run in text order,
   * so a constant declared after it would still be null when the block calls getName on it,
   * throwing NullPointerException during class loading.
   */
  public static final @NonNull WeightDataType WEIGHT = new WeightDataType();

  /**
   * Filled once in the static block and never replaced; fromName, getAllDataTypes and containsName
   * all read it.
   */
  private static final FieldValueMap<String, SampleDataType> typesByName;

  static {
    // Keyed by each type's own getName, so the name SampleDataSet writes for a type is the key it
    // is later found under.
    DataTypeMapBuilder<String, SampleDataType> builder = new DataTypeMapBuilder<>();
    // Each type is registered by hand. A constant left out of this list is unreachable through
    // fromName, containsName and getAllDataTypes, and any SampleDataSet parcel naming it fails to
    // read.
    builder.put(BASAL_METABOLIC_RATE.getName(), BASAL_METABOLIC_RATE);
    builder.put(BLOOD_GLUCOSE.getName(), BLOOD_GLUCOSE);
    builder.put(BLOOD_PRESSURE.getName(), BLOOD_PRESSURE);
    builder.put(BODY_FAT.getName(), BODY_FAT);
    builder.put(BODY_TEMPERATURE.getName(), BODY_TEMPERATURE);
    builder.put(BONE_MASS.getName(), BONE_MASS);
    builder.put(CERVICAL_MUCUS.getName(), CERVICAL_MUCUS);
    builder.put(CERVICAL_POSITION.getName(), CERVICAL_POSITION);
    builder.put(CYCLING_PEDALING_CADENCE.getName(), CYCLING_PEDALING_CADENCE);
    builder.put(DATE_OF_BIRTH.getName(), DATE_OF_BIRTH);
    builder.put(GENDER.getName(), GENDER);
    builder.put(HEART_RATE.getName(), HEART_RATE);
    builder.put(HEIGHT.getName(), HEIGHT);
    builder.put(HIP_CIRCUMFERENCE.getName(), HIP_CIRCUMFERENCE);
    builder.put(HRV_DIFFERENTIAL_INDEX.getName(), HRV_DIFFERENTIAL_INDEX);
    builder.put(HRV_RMSSD.getName(), HRV_RMSSD);
    builder.put(HRV_S.getName(), HRV_S);
    builder.put(HRV_SD2.getName(), HRV_SD2);
    builder.put(HRV_SDANN.getName(), HRV_SDANN);
    builder.put(HRV_SDNN_INDEX.getName(), HRV_SDNN_INDEX);
    builder.put(HRV_SDNN.getName(), HRV_SDNN);
    builder.put(HRV_SDSD.getName(), HRV_SDSD);
    builder.put(HRV_TINN.getName(), HRV_TINN);
    builder.put(LEAN_BODY_MASS.getName(), LEAN_BODY_MASS);
    builder.put(LOCATION.getName(), LOCATION);
    builder.put(MENSTRUATION.getName(), MENSTRUATION);
    builder.put(OVULATION_TEST.getName(), OVULATION_TEST);
    builder.put(OXYGEN_SATURATION.getName(), OXYGEN_SATURATION);
    builder.put(PACE.getName(), PACE);
    builder.put(POWER.getName(), POWER);
    builder.put(RESPIRATORY_RATE.getName(), RESPIRATORY_RATE);
    builder.put(RESTING_HEART_RATE.getName(), RESTING_HEART_RATE);
    builder.put(SEXUAL_ACTIVITY.getName(), SEXUAL_ACTIVITY);
    builder.put(SPEED.getName(), SPEED);
    builder.put(STEPS_CADENCE.getName(), STEPS_CADENCE);
    builder.put(VO2_MAX.getName(), VO2_MAX);
    builder.put(WAIST_CIRCUMFERENCE.getName(), WAIST_CIRCUMFERENCE);
    builder.put(WEIGHT.getName(), WEIGHT);
    // Built only after every put above; the result is assigned to the final field exactly once.
    typesByName = builder.build();
  }

  /**
   * Returns the sample data type with the given name.
   *
   * @throws IllegalArgumentException if no sample data type has that name
   */
  public static @NonNull SampleDataType fromName(@NonNull String name) {
    // For example, the name writeToParcel writes for HEART_RATE maps back to the HEART_RATE
    // instance, while a name with no entry yields null here and leads to the exception below.
    SampleDataType type = typesByName.get(name);
    // Turns a missing entry into an exception, so callers of fromName never receive null.
    if (type == null) {
      throw new IllegalArgumentException("No SampleDataType named " + name);
    }
    return type;
  }

  /** Returns an unmodifiable set containing all sample data types. */
  public static @NonNull Set<SampleDataType> getAllDataTypes() {
    // Wraps the table's values in an unmodifiable set, so callers cannot add or remove types
    // through it.
    return CollectionSets.unmodifiableSet(typesByName.allValues());
  }

  /**
   * Returns the {@link SeriesDataType} corresponding to the given {@link SampleDataType}, or
   * {@code null} if there is none.
   */
  public static @Nullable SeriesDataType getCorrespondingSeriesDataType(
      @NonNull SampleDataType dataType) {
    // correspondingTypes is read through get() and then looked up by dataType. A type with no
    // entry gives null, which the cast passes through unchanged, while a value that is not a
    // SeriesDataType would throw ClassCastException.
    return (SeriesDataType) SeriesDataTypes.correspondingTypes.get().get(dataType);
  }

  /** Remove from the package public API scope by having a private constructor. */
  private SampleDataTypes() {}

  /**
   * Unlike fromName, this never throws for an unknown name, so package code can test a name before
   * resolving it.
   */
  static boolean containsName(String typeName) {
    return typesByName.containsKey(typeName);
  }
}

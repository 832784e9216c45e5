/*
 * Defines the contract every health data type meets (its full field set, the required and optional
 * subsets, its name and a lookup of a field by name) and nests one final class per concrete type.
 * Each concrete constructor passes the type's name string to its base class and then passes that
 * type's field objects to initFields. A field object carries its name string, a unit, a required
 * flag and, for numeric fields, a lower and an upper bound. The marker interfaces
 * IntervalDataType, SampleDataType, SeriesDataType and CumulativeDataType place each type in a
 * category. Several sample and series pairs reuse one abstract base, so both members of a pair
 * expose the same field.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

import java.util.Set;

/**
 * Common interface for all of the concrete {@code DataType}s.
 */
public interface DataType {

  /**
   * Returns the fields that the DataType has.
   *
   * @return set of all the fields on the DataType.
   */
  @NonNull
  Set<Field> getAllFields();

  /**
   * Returns all of the required fields for a DataType.
   *
   * @return set of all of the required fields for a DataType.
   */
  @NonNull
  Set<Field> getRequiredFields();

  /**
   * Returns all of the optional fields for a DataType.
   *
   * @return set of all of the optional fields for a DataType.
   */
  @NonNull
  Set<Field> getOptionalFields();

  /**
   * Returns the DataType's name.
   *
   * @return the DataType's name.
   */
  @NonNull
  String getName();

  @NonNull
  Field getFieldFromName(@NonNull String fieldName);

  /**
   * Concrete DataType for active energy.
   */
  final class ActiveEnergyDataType extends AbstractEnergyDataType {

    /**
     * Passes false as the second argument to the energy base class, as TotalEnergyDataType does,
     * while BasalEnergyDataType passes true. Active and Total energy therefore differ here only in
     * their name strings.
     */
    ActiveEnergyDataType() {
      super("ActiveEnergyBurned", false);
      initFields(energy);
    }
  }

  /**
   * Implements both IntervalDataType and CumulativeDataType, like Distance, ElevationGained,
   * FloorsClimbed, Hydration, Nutrition and SwimmingStrokes.
   */
  final class ActiveTimeDataType extends DataTypeImpl
      implements IntervalDataType, CumulativeDataType {

    /**
     * A whole-number duration in milliseconds, marked required.
     */
    @NonNull public final LongField time = new LongField("time", "ms", true, true);

    /**
     * Java runs a subclass's field initializers after super(...) returns and before the rest of
     * the constructor body. Fields declared in this class, such as time, are therefore already
     * non-null when initFields receives them. Every concrete constructor in this interface relies
     * on that order.
     */
    ActiveTimeDataType() {
      super("ActiveTime");
      initFields(time);
    }
  }

  /**
   * An interval type that is not cumulative.
   */
  final class ActivityEventDataType extends DataTypeImpl implements IntervalDataType {

    /**
     * The Java field is called type, but its name string is "eventType". Code that works with
     * field names must use the string, not the Java identifier.
     */
    @NonNull
    public final EnumField type = new EnumField("eventType", ActivityEventType.class, true, false);

    ActivityEventDataType() {
      super("ActivityEvent");
      initFields(type);
    }
  }

  final class ActivityLapDataType extends DataTypeImpl implements IntervalDataType {

    /**
     * Not required, so a lap can omit its length. When present, it is bounded from 0 to 1e6
     * meters.
     */
    @NonNull public final DoubleField length = new DoubleField("length", "meters", false, false, 0, 1e6);

    ActivityLapDataType() {
      super("ActivityLap");
      initFields(length);
    }
  }

  /**
   * Adds a required activityType enum to the clientId, title and notes fields that
   * AbstractSessionDataType provides.
   */
  final class ActivitySessionDataType extends AbstractSessionDataType {

    @NonNull
    public final EnumField type =
        new EnumField("activityType", ActivityType.class, /* isRequired= */ true, false);

    ActivitySessionDataType() {
      super("ActivitySession");
      // Registers the type-specific field first and then the three inherited ones.
      // SleepSessionDataType registers only the inherited three.
      initFields(type, clientId, title, notes);
    }
  }

  /**
   * Concrete DataType for basal energy.
   */
  final class BasalEnergyDataType extends AbstractEnergyDataType {

    /**
     * The only energy type that passes true as the base class's second argument.
     */
    BasalEnergyDataType() {
      super("BasalEnergyBurned", true);
      initFields(energy);
    }
  }

  final class BasalMetabolicRateDataType extends DataTypeImpl implements SampleDataType {

    /**
     * Bounded from 0 to 10000 kcal and marked required.
     */
    @NonNull public final DoubleField bmr = new DoubleField("bmr", "kcal", true, false, 0, 10000);

    BasalMetabolicRateDataType() {
      super("BasalMetabolicRate");
      initFields(bmr);
    }
  }

  final class BloodGlucoseDataType extends DataTypeImpl implements SampleDataType {

    /**
     * Marked required and bounded from 0.0 to 50.0 mmol/L. The three enum fields below are
     * optional qualifiers of this reading.
     */
    @NonNull public final DoubleField level = new DoubleField("level", "mmol/L", true, false, 0.0, 50.0);

    @NonNull
    public final EnumField specimenSource =
        new EnumField(
            "specimenSource", SpecimenSource.class, /* isRequired= */ false, false);

    @NonNull
    public final EnumField mealType =
        new EnumField("mealType", MealType.class, /* isRequired= */ false, false);

    @NonNull
    public final EnumField relationToMeal =
        new EnumField(
            "relationToMeal",
            RelationToMeal.class,
            /* isRequired= */ false,
            false);

    /**
     * Of the four registered fields, level is the only one marked required.
     */
    BloodGlucoseDataType() {
      super("BloodGlucose");
      initFields(level, specimenSource, mealType, relationToMeal);
    }
  }

  final class BloodPressureDataType extends DataTypeImpl implements SampleDataType {

    /**
     * Systolic is bounded from 20 to 200 and diastolic from 10 to 180, both in mmHg. Each bound
     * applies to its own value: a 120/80 reading lies within both ranges, and nothing here
     * compares the two values with each other.
     */
    @NonNull public final DoubleField systolic = new DoubleField("systolic", "mmHg", true, false, 20, 200);
    @NonNull public final DoubleField diastolic = new DoubleField("diastolic", "mmHg", true, false, 10, 180);

    @NonNull
    public final EnumField bodyPosition =
        new EnumField(
            "bodyPosition",
            BodyPosition.class,
            /* isRequired= */ false,
            false);

    @NonNull
    public final EnumField measurementLocation =
        new EnumField(
            "measurementLocation",
            BloodPressureMeasurementLocation.class,
            /* isRequired= */ false,
            false);

    BloodPressureDataType() {
      super("BloodPressure");
      initFields(systolic, diastolic, bodyPosition, measurementLocation);
    }
  }

  /**
   * Shares the percentage field from AbstractPercentageDataType with OxygenSaturationDataType; the
   * two differ only in their name strings.
   */
  final class BodyFatDataType extends AbstractPercentageDataType {

    BodyFatDataType() {
      super("BodyFat");
      initFields(percentage);
    }
  }

  final class BodyTemperatureDataType extends DataTypeImpl implements SampleDataType {

    /**
     * Marked required and bounded from 0 to 100 degrees Celsius. The measurement location below is
     * optional.
     */
    @NonNull public final DoubleField temperature = new DoubleField("temperature", "degrees Celsius", /* isRequired= */ true, false, /* minValue= */ 0, /* maxValue= */ 100);

    @NonNull
    public final EnumField measurementLocation =
        new EnumField(
            "measurementLocation",
            BodyTemperatureMeasurementLocation.class,
            /* isRequired= */ false,
            false);

    BodyTemperatureDataType() {
      super("BodyTemperature");
      initFields(temperature, measurementLocation);
    }
  }

  /**
   * Shares the mass field from AbstractMassDataType with LeanBodyMassDataType; only the name
   * string differs.
   */
  final class BoneMassDataType extends AbstractMassDataType {

    BoneMassDataType() {
      super("BoneMass");
      initFields(mass);
    }
  }

  /**
   * Neither enum field is marked required.
   */
  final class CervicalMucusDataType extends DataTypeImpl implements SampleDataType {

    @NonNull
    public final EnumField texture =
        new EnumField(
            "texture", CervicalMucusTexture.class, /* isRequired= */ false, false);

    @NonNull
    public final EnumField amount =
        new EnumField(
            "amount", CervicalMucusAmount.class, /* isRequired= */ false, false);

    CervicalMucusDataType() {
      super("CervicalMucus");
      initFields(texture, amount);
    }
  }

  /**
   * All three enum fields are marked not required.
   */
  final class CervicalPositionDataType extends DataTypeImpl implements SampleDataType {

    @NonNull
    public final EnumField position =
        new EnumField(
            "position", CervicalPosition.class, /* isRequired= */ false, false);

    @NonNull
    public final EnumField dilation =
        new EnumField(
            "dilation", CervicalDilation.class, /* isRequired= */ false, false);

    @NonNull
    public final EnumField firmness =
        new EnumField(
            "firmness", CervicalFirmness.class, /* isRequired= */ false, false);

    CervicalPositionDataType() {
      super("CervicalPosition");
      initFields(position, dilation, firmness);
    }
  }

  /**
   * The sample member of a pair with CyclingPedalingCadenceSeriesDataType. Both register the rpm
   * field from their shared base and differ in their marker interface and name string.
   */
  final class CyclingPedalingCadenceDataType extends AbstractCyclingPedalingCadenceDataType implements SampleDataType {

    CyclingPedalingCadenceDataType() {
      super("CyclingPedalingCadence");
      initFields(rpm);
    }
  }

  /**
   * The series counterpart of CyclingPedalingCadenceDataType, with the same rpm field.
   */
  final class CyclingPedalingCadenceSeriesDataType extends AbstractCyclingPedalingCadenceDataType
      implements SeriesDataType {

    CyclingPedalingCadenceSeriesDataType() {
      super("CyclingPedalingCadenceSeries");
      initFields(rpm);
    }
  }

  final class DateOfBirthDataType extends DataTypeImpl implements SampleDataType {

    /**
     * The year is the only required part of the date, bounded from 1800 to 3000.
     */
    @NonNull
    public final LongField year =
        new LongField("year", "year", true, true, 1800, 3000);

    /**
     * Optional and bounded from 1 to 12.
     */
    @NonNull public final LongField month = new LongField("month", "month", false, true, 1, 12);

    /**
     * Optional and bounded from 1 to 31 regardless of month. Month 2 with day 31 therefore passes
     * each field's own range, because no cross-field check appears here.
     */
    @NonNull public final LongField day = new LongField("day", "day", false, true, 1, 31);

    DateOfBirthDataType() {
      super("DateOfBirth");

      initFields(year, month, day);
    }
  }

  final class DistanceDataType extends DataTypeImpl
      implements IntervalDataType, CumulativeDataType {

    /**
     * Marked required and bounded from 0 to 1e6 meters per interval.
     */
    @NonNull
    public final DoubleField distance =
        new DoubleField("distance", "meters", /* isRequired= */ true, false, 0, 1e6);

    DistanceDataType() {
      super("Distance");
      initFields(distance);
    }
  }

  final class ElevationGainedDataType extends DataTypeImpl
      implements IntervalDataType, CumulativeDataType {

    /**
     * Uses the same required flag and 0 to 1e6 meter bounds as distance.
     */
    @NonNull
    public final DoubleField elevation =
        new DoubleField("elevation", "meters", /* isRequired= */ true, false, 0, 1e6);

    ElevationGainedDataType() {
      super("ElevationGained");
      initFields(elevation);
    }
  }

  final class FloorsClimbedDataType extends DataTypeImpl
      implements IntervalDataType, CumulativeDataType {

    /**
     * A DoubleField, so fractional floor counts fit. The bounds run from 0 to 10000000.
     */
    @NonNull
    public final DoubleField floors =
        new DoubleField(
            "floors", "floors", /* isRequired= */ true, false, 0, 10000000);

    FloorsClimbedDataType() {
      super("FloorsClimbed");
      initFields(floors);
    }
  }

  final class GenderDataType extends DataTypeImpl implements SampleDataType {
    /**
     * A required enum. The fourth constructor argument is true here, as it is for the LongFields
     * of ActiveTime and DateOfBirth.
     */
    @NonNull
    public final EnumField gender =
        new EnumField("gender", GenderType.class, /* isRequired= */ true, true);

    GenderDataType() {
      super("Gender");
      initFields(gender);
    }

    /**
     * Normalizes a free-form gender string to one of three strings: "male" and "female" pass
     * through unchanged, and any other input becomes "unspecified".
     */
    @NonNull
    public static String stringToGenderType(@NonNull String gender) {
      // A Java String switch compares exact values, so it is case-sensitive: "Male" falls to the
      // default. A null argument makes the switch throw NullPointerException.
      switch (gender) {
        case "male":
          return "male";
        case "female":
          return "female";
        // Catches every unmatched input, including the empty string, so this method never returns
        // anything but the three fixed strings.
        default:
          return "unspecified";
      }
    }
  }

  /**
   * HeartRate, HeartRateSeries and RestingHeartRate all register the bpm field from
   * AbstractHeartRateDataType. They differ in name string, and this one and RestingHeartRate are
   * samples while HeartRateSeries is a series.
   */
  final class HeartRateDataType extends AbstractHeartRateDataType implements SampleDataType {

    HeartRateDataType() {
      super("HeartRate");
      initFields(bpm);
    }
  }

  final class HeartRateSeriesDataType extends AbstractHeartRateDataType implements SeriesDataType {

    HeartRateSeriesDataType() {
      super("HeartRateSeries");
      initFields(bpm);
    }
  }

  final class HeightDataType extends DataTypeImpl implements SampleDataType {

    /**
     * Marked required and bounded from 0 to 3 meters.
     */
    @NonNull
    public final DoubleField height =
        new DoubleField(
            "height", "meters", /* isRequired= */ true, false, 0, 3);

    HeightDataType() {
      super("Height");
      initFields(height);
    }
  }

  /**
   * Shares the circumference field with WaistCircumferenceDataType; only the name string differs.
   */
  final class HipCircumferenceDataType extends AbstractCircumferenceDataType {

    HipCircumferenceDataType() {
      super("HipCircumference");
      initFields(circumference);
    }
  }

  /**
   * One of nine HRV classes that each register the same inherited hrv field and differ only in
   * their name string. None of them names a marker interface directly, so any category comes from
   * AbstractHrvDataType.
   */
  final class HrvDifferentialIndexDataType extends AbstractHrvDataType {

    HrvDifferentialIndexDataType() {
      super("HeartRateVariabilityDifferentialIndex");
      initFields(hrv);
    }
  }

  final class HrvRmssdDataType extends AbstractHrvDataType {

    HrvRmssdDataType() {
      super("HeartRateVariabilityRmssd");
      initFields(hrv);
    }
  }

  final class HrvSDataType extends AbstractHrvDataType {

    HrvSDataType() {
      super("HeartRateVariabilityS");
      initFields(hrv);
    }
  }

  final class HrvSd2DataType extends AbstractHrvDataType {

    HrvSd2DataType() {
      super("HeartRateVariabilitySd2");
      initFields(hrv);
    }
  }

  final class HrvSdannDataType extends AbstractHrvDataType {

    HrvSdannDataType() {
      super("HeartRateVariabilitySdann");
      initFields(hrv);
    }
  }

  final class HrvSdnnDataType extends AbstractHrvDataType {

    HrvSdnnDataType() {
      super("HeartRateVariabilitySdnn");
      initFields(hrv);
    }
  }

  final class HrvSdnnIndexDataType extends AbstractHrvDataType {

    HrvSdnnIndexDataType() {
      super("HeartRateVariabilitySdnnIndex");
      initFields(hrv);
    }
  }

  final class HrvSdsdDataType extends AbstractHrvDataType {

    HrvSdsdDataType() {
      super("HeartRateVariabilitySdsd");
      initFields(hrv);
    }
  }

  final class HrvTinnDataType extends AbstractHrvDataType {

    HrvTinnDataType() {
      super("HeartRateVariabilityTinn");
      initFields(hrv);
    }
  }

  final class HydrationDataType extends DataTypeImpl
      implements IntervalDataType, CumulativeDataType {

    /**
     * Marked required and bounded from 0 to 100 liters per interval.
     */
    @NonNull
    public final DoubleField volume =
        new DoubleField("volume", "liters", /* isRequired= */ true, false, 0, 100);

    HydrationDataType() {
      super("Hydration");
      initFields(volume);
    }
  }

  final class LeanBodyMassDataType extends AbstractMassDataType {

    LeanBodyMassDataType() {
      super("LeanBodyMass");
      initFields(mass);
    }
  }

  /**
   * Registers latitude, longitude, altitude and accuracy from AbstractLocationDataType, in the
   * same order as LocationSeriesDataType.
   */
  final class LocationDataType extends AbstractLocationDataType implements SampleDataType {

    LocationDataType() {
      super("Location");
      initFields(latitude, longitude, altitude, accuracy);
    }
  }

  /**
   * The series counterpart of LocationDataType, with the identical four fields.
   */
  final class LocationSeriesDataType extends AbstractLocationDataType implements SeriesDataType {

    LocationSeriesDataType() {
      super("LocationSeries");
      initFields(latitude, longitude, altitude, accuracy);
    }
  }

  final class MenstruationDataType extends DataTypeImpl implements SampleDataType {

    /**
     * The only field of this type, and it is not marked required.
     */
    @NonNull
    public final EnumField flow =
        new EnumField(
            "flow", MenstruationFlow.class, /* isRequired= */ false, false);

    MenstruationDataType() {
      super("Menstruation");
      initFields(flow);
    }
  }

  /**
   * Every nutrient here is an optional DoubleField. Amounts of fats, carbohydrate, protein, fiber
   * and sugar are bounded from 0 to 100000 grams, the minerals and vitamins from 0 to 100 grams,
   * and calories and caloriesFromFat from 0 to 100000 kcal.
   */
  final class NutritionDataType extends DataTypeImpl
      implements IntervalDataType, CumulativeDataType {

    @NonNull
    public final DoubleField calcium =
        new DoubleField("calcium", "grams", /* isRequired= */ false, false, 0, 100);

    @NonNull
    public final DoubleField caffeine =
        new DoubleField(
            "caffeine", "grams", /* isRequired= */ false, false, 0, 100);

    @NonNull
    public final DoubleField polyunsaturatedFat =
        new DoubleField(
            "polyunsaturatedFat",
            "grams",
            /* isRequired= */ false,
            false,
            /* minValue= */ 0,
            /* maxValue= */ 100000);

    @NonNull
    public final DoubleField sodium =
        new DoubleField("sodium", "grams", false, false, 0, 100);

    @NonNull
    public final DoubleField thiamin =
        new DoubleField(
            "thiamin", "grams", /* isRequired= */ false, false, /* minValue= */ 0, /* maxValue= */ 100);

    @NonNull
    public final DoubleField manganese =
        new DoubleField(
            "manganese", "grams", /* isRequired= */ false, false, 0, 100);

    @NonNull
    public final DoubleField unsaturatedFat =
        new DoubleField(
            "unsaturatedFat",
            "grams",
            /* isRequired= */ false,
            false,
            /* minValue= */ 0,
            /* maxValue= */ 100000);

    @NonNull
    public final DoubleField totalCarbohydrate =
        new DoubleField(
            "totalCarbohydrate",
            "grams",
            /* isRequired= */ false,
            false,
            /* minValue= */ 0,
            /* maxValue= */ 100000);

    @NonNull
    public final DoubleField totalFat =
        new DoubleField(
            "totalFat",
            "grams",
            /* isRequired= */ false,
            false,
            /* minValue= */ 0,
            /* maxValue= */ 100000);

    @NonNull
    public final DoubleField cholesterol =
        new DoubleField(
            "cholesterol",
            "grams",
            /* isRequired= */ false,
            false,
            /* minValue= */ 0,
            /* maxValue= */ 100);

    @NonNull
    public final DoubleField iron =
        new DoubleField(
            "iron",
            "grams",
            /* isRequired= */ false,
            false,
            /* minValue= */ 0,
            /* maxValue= */ 100);

    @NonNull
    public final DoubleField saturatedFat =
        new DoubleField(
            "saturatedFat", "grams", /* isRequired= */ false, false, 0, 100000);

    @NonNull
    public final DoubleField dietaryFiber =
        new DoubleField("dietaryFiber", "grams", false, false, 0, 100000);

    @NonNull
    public final DoubleField molybdenum =
        new DoubleField("molybdenum", "grams", false, false, 0, 100);

    @NonNull
    public final DoubleField protein =
        new DoubleField("protein", "grams", false, false, 0, 100000);

    @NonNull
    public final DoubleField chromium =
        new DoubleField("chromium", "grams", false, false, 0, 100);

    @NonNull
    public final DoubleField vitaminA =
        new DoubleField("vitaminA", "grams", false, false, 0, 100);

    @NonNull
    public final DoubleField vitaminB12 =
        new DoubleField("vitaminB12", "grams", false, false, 0, 100);

    @NonNull
    public final DoubleField vitaminB6 = new DoubleField("vitaminB6", "grams", false, false, 0, 100);

    @NonNull
    public final DoubleField vitaminC = new DoubleField("vitaminC", "grams", false, false, 0, 100);

    @NonNull
    public final DoubleField vitaminD =
        new DoubleField(
            "vitaminD", "grams", /* isRequired= */ false, false, 0, 100);

    @NonNull
    public final DoubleField vitaminE =
        new DoubleField(
            "vitaminE", "grams", /* isRequired= */ false, false, 0, 100);

    @NonNull
    public final DoubleField vitaminK =
        new DoubleField(
            "vitaminK", "grams", /* isRequired= */ false, false, 0, 100);

    @NonNull
    public final DoubleField copper = new DoubleField("copper", "grams", false, false, 0, 100);

    @NonNull
    public final DoubleField chloride =
        new DoubleField(
            "chloride", "grams", /* isRequired= */ false, false, 0, 100);

    @NonNull
    public final DoubleField monounsaturatedFat =
        new DoubleField("monounsaturatedFat", "grams", false, false, 0, 100000);

    @NonNull
    public final DoubleField calories =
        new DoubleField("calories", "kcal", false, false, 0, 100000);

    @NonNull
    public final DoubleField niacin =
        new DoubleField("niacin", "grams", /* isRequired= */ false, false, 0, 100);

    @NonNull
    public final DoubleField caloriesFromFat =
        new DoubleField("caloriesFromFat", "kcal", false, false, 0, 100000);

    @NonNull
    public final DoubleField sugar =
        new DoubleField(
            "sugar", "grams", /* isRequired= */ false, false, 0, 100000);

    @NonNull
    public final DoubleField transFat =
        new DoubleField("transFat", "grams", false, false, 0, 100000);

    @NonNull
    public final DoubleField phosphorus =
        new DoubleField(
            "phosphorus", "grams", /* isRequired= */ false, false, 0, 100);

    @NonNull
    public final DoubleField pantothenicAcid =
        new DoubleField(
            "pantothenicAcid",
            "grams",
            /* isRequired= */ false,
            false,
            0,
            100);

    @NonNull
    public final DoubleField selenium =
        new DoubleField(
            "selenium", "grams", /* isRequired= */ false, false, 0, 100);

    @NonNull
    public final DoubleField iodine =
        new DoubleField(
            "iodine", "grams", /* isRequired= */ false, false, 0, 100);

    @NonNull
    public final DoubleField magnesium =
        new DoubleField(
            "magnesium", "grams", /* isRequired= */ false, false, 0, 100);

    @NonNull
    public final DoubleField zinc =
        new DoubleField("zinc", "grams", /* isRequired= */ false, false, 0, 100);

    @NonNull
    public final DoubleField riboflavin =
        new DoubleField(
            "riboflavin", "grams", /* isRequired= */ false, false, 0, 100);

    @NonNull
    public final DoubleField biotin =
        new DoubleField(
            "biotin", "grams", /* isRequired= */ false, false, 0, 100);

    @NonNull
    public final DoubleField potassium =
        new DoubleField(
            "potassium", "grams", /* isRequired= */ false, false, 0, 100);

    @NonNull
    public final DoubleField folicAcid =
        new DoubleField(
            "folicAcid", "grams", /* isRequired= */ false, false, 0, 100);

    @NonNull
    public final DoubleField folate =
        new DoubleField(
            "folate", "grams", /* isRequired= */ false, false, 0, 100);

    /**
     * A plain StringField without numeric bounds, marked not required.
     */
    @NonNull
    public final StringField clientId =
        new StringField("clientId", "client ID", /* isRequired= */ false, false);

    @NonNull
    public final EnumField mealType =
        new EnumField(
            "mealType", MealType.class, /* isRequired= */ false, false);

    /**
     * Passes all 44 declared fields: the nutrients in alphabetical order, with vitaminB6 ahead of
     * vitaminB12, then clientId and mealType. A new nutrient field must be added to this call as
     * well as declared.
     */
    NutritionDataType() {
      super("Nutrition");
      initFields(
          biotin,
          caffeine,
          calcium,
          calories,
          caloriesFromFat,
          chloride,
          cholesterol,
          chromium,
          copper,
          dietaryFiber,
          folate,
          folicAcid,
          iodine,
          iron,
          magnesium,
          manganese,
          molybdenum,
          monounsaturatedFat,
          niacin,
          pantothenicAcid,
          phosphorus,
          polyunsaturatedFat,
          potassium,
          protein,
          riboflavin,
          saturatedFat,
          selenium,
          sodium,
          sugar,
          thiamin,
          totalCarbohydrate,
          totalFat,
          transFat,
          unsaturatedFat,
          vitaminA,
          vitaminB6,
          vitaminB12,
          vitaminC,
          vitaminD,
          vitaminE,
          vitaminK,
          zinc,
          clientId,
          mealType);
    }
  }

  final class OvulationTestDataType extends DataTypeImpl implements SampleDataType {

    /**
     * The only field of this type, marked required.
     */
    @NonNull
    public final EnumField result =
        new EnumField(
            "result", OvulationTestResult.class, /* isRequired= */ true, false);

    OvulationTestDataType() {
      super("OvulationTest");
      initFields(result);
    }
  }

  /**
   * Uses the same inherited percentage field as BodyFatDataType.
   */
  final class OxygenSaturationDataType extends AbstractPercentageDataType {

    OxygenSaturationDataType() {
      super("OxygenSaturation");
      initFields(percentage);
    }
  }

  /**
   * The sample member of a pair with PaceSeriesDataType; both register the pace field from
   * AbstractPaceDataType.
   */
  final class PaceDataType extends AbstractPaceDataType implements SampleDataType {

    PaceDataType() {
      super("Pace");
      initFields(pace);
    }
  }

  final class PaceSeriesDataType extends AbstractPaceDataType implements SeriesDataType {

    PaceSeriesDataType() {
      super("PaceSeries");
      initFields(pace);
    }
  }

  /**
   * The sample member of a pair with PowerSeriesDataType; both register the power field from
   * AbstractPowerDataType.
   */
  final class PowerDataType extends AbstractPowerDataType implements SampleDataType {

    PowerDataType() {
      super("Power");
      initFields(power);
    }
  }

  final class PowerSeriesDataType extends AbstractPowerDataType implements SeriesDataType {

    PowerSeriesDataType() {
      super("PowerSeries");
      initFields(power);
    }
  }

  /**
   * Shares the count field from AbstractCountDataType with StepsDataType. Neither names a marker
   * interface directly, so their category comes from that base.
   */
  final class RepetitionsDataType extends AbstractCountDataType {

    RepetitionsDataType() {
      super("Repetitions");
      initFields(count);
    }
  }

  final class RespiratoryRateDataType extends DataTypeImpl implements SampleDataType {

    /**
     * Marked required and bounded from 0 to 1000 breaths per minute, written as "count/min".
     */
    @NonNull public final DoubleField rate = new DoubleField("rate", "count/min", true, false, 0, 1000);

    RespiratoryRateDataType() {
      super("RespiratoryRate");
      initFields(rate);
    }
  }

  final class RestingHeartRateDataType extends AbstractHeartRateDataType implements SampleDataType {

    RestingHeartRateDataType() {
      super("RestingHeartRate");
      initFields(bpm);
    }
  }

  final class SexualActivityDataType extends DataTypeImpl implements SampleDataType {

    /**
     * The only field of this type, and it is not marked required.
     */
    @NonNull
    public final EnumField protectionUsed =
        new EnumField(
            "protectionUsed",
            SexualActivityProtection.class,
            /* isRequired= */ false,
            false);

    SexualActivityDataType() {
      super("SexualActivity");
      initFields(protectionUsed);
    }
  }

  final class SleepSessionDataType extends AbstractSessionDataType {

    /**
     * Registers only the clientId, title and notes fields inherited from AbstractSessionDataType,
     * with no type-specific field.
     */
    SleepSessionDataType() {
      super("SleepSession");
      initFields(clientId, title, notes);
    }
  }

  /**
   * An interval type whose single required enum gives the stage for the interval.
   */
  final class SleepStageDataType extends DataTypeImpl implements IntervalDataType {

    @NonNull
    public final EnumField stage =
        new EnumField("stage", SleepStage.class, /* isRequired= */ true, false);

    SleepStageDataType() {
      super("SleepStage");
      initFields(stage);
    }
  }

  /**
   * The sample member of a pair with SpeedSeriesDataType; both register the speed field from
   * AbstractSpeedDataType.
   */
  final class SpeedDataType extends AbstractSpeedDataType implements SampleDataType {

    SpeedDataType() {
      super("Speed");
      initFields(speed);
    }
  }

  final class SpeedSeriesDataType extends AbstractSpeedDataType implements SeriesDataType {

    SpeedSeriesDataType() {
      super("SpeedSeries");
      initFields(speed);
    }
  }

  /**
   * Registers the inherited rate field, which is separate from RespiratoryRateDataType's own rate
   * field despite the shared Java name.
   */
  final class StepsCadenceDataType extends AbstractStepsCadenceDataType implements SampleDataType {

    StepsCadenceDataType() {
      super("StepsCadence");
      initFields(rate);
    }
  }

  final class StepsCadenceSeriesDataType extends AbstractStepsCadenceDataType implements SeriesDataType {

    StepsCadenceSeriesDataType() {
      super("StepsCadenceSeries");
      initFields(rate);
    }
  }

  final class StepsDataType extends AbstractCountDataType {

    StepsDataType() {
      super("Steps");
      initFields(count);
    }
  }

  final class SwimmingStrokesDataType extends DataTypeImpl
      implements IntervalDataType, CumulativeDataType {

    /**
     * Uses a five-argument LongField constructor, unlike DateOfBirth's six-argument form. Its
     * lower bound is 1, so a count of 0 falls outside the range, and the upper bound is 1000000.
     */
    @NonNull public final LongField count = new LongField("count", "count", false, 1, 1000000);

    /**
     * Marked required, while count is not.
     */
    @NonNull
    public final EnumField type =
        new EnumField("type", SwimmingType.class, /* isRequired= */ true, false);

    SwimmingStrokesDataType() {
      super("SwimmingStrokes");
      initFields(count, type);
    }
  }

  final class TotalEnergyDataType extends AbstractEnergyDataType {

    TotalEnergyDataType() {
      super("TotalEnergyBurned", false);
      initFields(energy);
    }
  }

  final class Vo2MaxDataType extends DataTypeImpl implements SampleDataType {

    /**
     * Marked required and bounded from 0 to 100 in "ml". The measurement method below is optional.
     */
    @NonNull
    public final DoubleField vo2 =
        new DoubleField("vo2", "ml", /* isRequired= */ true, false, 0, 100);

    @NonNull
    public final EnumField measurementMethod =
        new EnumField(
            "measurementMethod",
            Vo2MaxMeasurementMethod.class,
            /* isRequired= */ false,
            false);

    Vo2MaxDataType() {
      super("Vo2Max");
      initFields(vo2, measurementMethod);
    }
  }

  final class WaistCircumferenceDataType extends AbstractCircumferenceDataType {

    WaistCircumferenceDataType() {
      super("WaistCircumference");
      initFields(circumference);
    }
  }

  final class WeightDataType extends DataTypeImpl implements SampleDataType {
    /**
     * Marked required and bounded from 0 to 1000 kg.
     */
    @NonNull
    public final DoubleField weight =
        new DoubleField(
            "weight", "kg", /* isRequired= */ true, false, /* minValue= */ 0, /* maxValue= */ 1000);

    WeightDataType() {
      super("Weight");
      initFields(weight);
    }
  }
}

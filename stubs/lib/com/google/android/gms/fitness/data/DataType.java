// Stand-in for com.google.android.gms.fitness.data.DataType of Google Play services Fitness (no registry serves it).
package com.google.android.gms.fitness.data;

/** A kind of fitness data, known by its name. */
public final class DataType {
  public static final DataType AGGREGATE_ACTIVITY_SUMMARY = new DataType("com.google.activity.summary");
  public static final DataType AGGREGATE_BASAL_METABOLIC_RATE_SUMMARY = new DataType("com.google.calories.bmr.summary");
  public static final DataType AGGREGATE_CALORIES_EXPENDED = new DataType("com.google.calories.expended.aggregate");
  public static final DataType AGGREGATE_MOVE_MINUTES = new DataType("com.google.active_minutes.aggregate");
  public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("com.google.activity.segment");
  public static final DataType TYPE_BASAL_METABOLIC_RATE = new DataType("com.google.calories.bmr");
  public static final DataType TYPE_BODY_FAT_PERCENTAGE = new DataType("com.google.body.fat.percentage");
  public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended");
  public static final DataType TYPE_CYCLING_PEDALING_CADENCE = new DataType("com.google.cycling.pedaling.cadence");
  public static final DataType TYPE_CYCLING_PEDALING_CUMULATIVE = new DataType("com.google.cycling.pedaling.cumulative");
  public static final DataType TYPE_CYCLING_WHEEL_RPM = new DataType("com.google.cycling.wheel_revolution.rpm");
  public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta");
  public static final DataType TYPE_HEART_RATE_BPM = new DataType("com.google.heart_rate.bpm");
  public static final DataType TYPE_HEIGHT = new DataType("com.google.height");
  public static final DataType TYPE_HYDRATION = new DataType("com.google.hydration");
  public static final DataType TYPE_LOCATION_SAMPLE = new DataType("com.google.location.sample");
  public static final DataType TYPE_NUTRITION = new DataType("com.google.nutrition");
  public static final DataType TYPE_POWER_SAMPLE = new DataType("com.google.power.sample");
  public static final DataType TYPE_SLEEP_SEGMENT = new DataType("com.google.sleep.segment");
  public static final DataType TYPE_SPEED = new DataType("com.google.speed");
  public static final DataType TYPE_STEP_COUNT_CADENCE = new DataType("com.google.step_count.cadence");
  public static final DataType TYPE_STEP_COUNT_CUMULATIVE = new DataType("com.google.step_count.cumulative");
  public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta");
  public static final DataType TYPE_WEIGHT = new DataType("com.google.weight");
  public static final DataType TYPE_WORKOUT_EXERCISE = new DataType("com.google.activity.exercise");

  private final String name;

  DataType(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return name;
  }
}

// Stand-in for com.google.android.gms.fitness.data.HealthDataTypes of Google Play services Fitness (no registry serves it).
package com.google.android.gms.fitness.data;

/** The health data types. */
public final class HealthDataTypes {
  /**
   * Summary types here list no fields, so getValue throws on every field; the real ones hold
   * average, maximum and minimum.
   */
  public static final DataType AGGREGATE_BLOOD_GLUCOSE_SUMMARY = new DataType("com.google.blood_glucose.summary");
  public static final DataType AGGREGATE_BLOOD_PRESSURE_SUMMARY = new DataType("com.google.blood_pressure.summary");
  public static final DataType AGGREGATE_BODY_TEMPERATURE_SUMMARY = new DataType("com.google.body.temperature.summary");
  public static final DataType AGGREGATE_OXYGEN_SATURATION_SUMMARY = new DataType("com.google.oxygen_saturation.summary");
  public static final DataType TYPE_BLOOD_GLUCOSE = new DataType("com.google.blood_glucose", HealthFields.FIELD_BLOOD_GLUCOSE_LEVEL);
  public static final DataType TYPE_BLOOD_PRESSURE = new DataType("com.google.blood_pressure", HealthFields.FIELD_BLOOD_PRESSURE_SYSTOLIC, HealthFields.FIELD_BLOOD_PRESSURE_DIASTOLIC);
  public static final DataType TYPE_BODY_TEMPERATURE = new DataType("com.google.body.temperature", HealthFields.FIELD_BODY_TEMPERATURE);
  public static final DataType TYPE_OXYGEN_SATURATION = new DataType("com.google.oxygen_saturation", HealthFields.FIELD_OXYGEN_SATURATION);

  private HealthDataTypes() {}
}

// Stand-in for com.google.android.gms.fitness.data.Field of Google Play services Fitness (no registry serves it).
package com.google.android.gms.fitness.data;

/** A named field of a {@link DataType}. */
public class Field {
  public static final int FORMAT_INT32 = 1;
  public static final int FORMAT_FLOAT = 2;

  public static final Field FIELD_ACCURACY = new Field("accuracy");
  public static final Field FIELD_ACTIVITY = new Field("activity", FORMAT_INT32);
  public static final Field FIELD_ALTITUDE = new Field("altitude");
  public static final Field FIELD_BPM = new Field("bpm");
  public static final Field FIELD_CALORIES = new Field("calories");
  public static final Field FIELD_DISTANCE = new Field("distance");
  public static final Field FIELD_DURATION = new Field("duration", FORMAT_INT32);
  /**
   * The real field has a string format; here it gets the float format, and Value holds no text.
   */
  public static final Field FIELD_EXERCISE = new Field("exercise");
  public static final Field FIELD_HEIGHT = new Field("height");
  public static final Field FIELD_LATITUDE = new Field("latitude");
  public static final Field FIELD_LONGITUDE = new Field("longitude");
  public static final Field FIELD_PERCENTAGE = new Field("percentage");
  public static final Field FIELD_REPETITIONS = new Field("repetitions", FORMAT_INT32);
  public static final Field FIELD_RESISTANCE = new Field("resistance");
  public static final Field FIELD_RESISTANCE_TYPE = new Field("resistance_type", FORMAT_INT32);
  public static final Field FIELD_REVOLUTIONS = new Field("revolutions", FORMAT_INT32);
  public static final Field FIELD_RPM = new Field("rpm");
  public static final Field FIELD_SLEEP_SEGMENT_TYPE = new Field("sleep_segment_type", FORMAT_INT32);
  public static final Field FIELD_SPEED = new Field("speed");
  public static final Field FIELD_STEPS = new Field("steps", FORMAT_INT32);
  public static final Field FIELD_VOLUME = new Field("volume");
  public static final Field FIELD_WATTS = new Field("watts");
  public static final Field FIELD_WEIGHT = new Field("weight");

  private final String name;
  /** The format of the values of this field, as the real field has it. */
  final int format;

  Field(String name) {
    this(name, FORMAT_FLOAT);
  }

  Field(String name, int format) {
    this.name = name;
    this.format = format;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return name;
  }
}

// Stand-in for com.google.android.gms.fitness.data.Value of Google Play services Fitness (no registry serves it).
package com.google.android.gms.fitness.data;

/** The value of one field of a {@link DataPoint}. */
public final class Value {
  private final float value;
  /** The format of the field the value is held for; its data point sets it. */
  int format = Field.FORMAT_FLOAT;
  private final boolean set;

  Value(float value) {
    this.value = value;
    this.set = true;
  }

  /** The value of a field that the point has not set. */
  Value() {
    this.value = 0f;
    this.set = false;
  }

  public float asFloat() {
    return value;
  }

  public int asInt() {
    return (int) value;
  }

  /** Values here are held as floats; their format is their field's. */
  public int getFormat() {
    return format;
  }

  public boolean isSet() {
    return set;
  }
}

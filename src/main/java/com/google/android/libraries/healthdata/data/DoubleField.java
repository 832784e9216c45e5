package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.android.libraries.healthdata.internal.Preconditions;

/** A defined field for storing the double value. */
public final class DoubleField extends NumericField<Double> {

  /** Units of the values stored in a {@link DoubleField}. */
  public @interface Type {
    /**
     * Units are plain strings and appear in toString output.
     */
    public static final String COUNT_PER_MIN = "count/min";
    public static final String DEGREES = "degrees";
    public static final String DEGREES_CELSIUS = "degrees Celsius";
    public static final String FLOORS = "floors";
    public static final String GRAMS = "grams";
    public static final String KCAL = "kcal";
    public static final String KG = "kg";
    public static final String LITERS = "liters";
    public static final String METERS = "meters";
    public static final String METERS_PER_SEC = "meters/sec";
    public static final String MILLILITERS = "ml";
    public static final String MMHG = "mmHg";
    public static final String MMOL_PER_L = "mmol/L";
    public static final String MILLISECONDS = "milliseconds";
    public static final String PERCENTAGE = "percentage";
    public static final String WATTS = "watts";
    public static final String MINUTES_PER_KM = "min/km";
  }

  @Type private final String type;

  /**
   * Constructor for field.
   *
   * @param name The name of the field.
   * @param type The {@link Type} of the field.
   */
  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  public DoubleField(@NonNull String name, @Type @NonNull String type, boolean isIdentifying) {
    // The default range is the full finite double range. -Double.MAX_VALUE is used because
    // Double.MIN_VALUE is the smallest positive double. The boolean is passed on as isRequired.
    this(name, type, isIdentifying, /* isKey= */ false, -Double.MAX_VALUE, Double.MAX_VALUE);
  }

  /**
   * Constructor for field.
   *
   * @param name The name of the field.
   * @param type The {@link Type} of the field.
   * @param minValue The minimum value for the field.
   * @param maxValue The maximum value for the field.
   */
  DoubleField(
      String name,
      @Type String type,
      boolean isRequired,
      boolean isKey,
      double minValue,
      double maxValue) {
    super(name, isRequired, isKey, minValue, maxValue);
    // This runs after the super constructor. Equal bounds such as 0 and 0 are rejected, and a NaN
    // bound also fails the comparison.
    Preconditions.checkArgument(minValue < maxValue, "minValue must be less than maxValue");

    this.type = type;
  }

  /** Returns the type of the data values for the field. */
  @NonNull
  @Type
  public String getType() {
    return type;
  }

  @Override
  @NonNull
  public String toString() {
    // Appends the unit, e.g. " (kg)".
    return super.toString() + " (" + type + ")";
  }
}

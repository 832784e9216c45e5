package com.google.android.libraries.healthdata.data;

import com.google.android.libraries.healthdata.internal.Preconditions;

/** Checks of field kinds and value ranges. */
final class FieldTypeChecker {

  /** Checks that the data type has a single field, required and of the given class. */
  static void checkFieldType(DataType dataType, Class<? extends Field> fieldClass) {
    FieldValueStore.findSingleRequiredField(dataType, fieldClass);
  }

  static void checkRange(DoubleField field, double value) {
    Preconditions.checkArgumentWithFormat(
        value >= field.getMinValue() && value <= field.getMaxValue(),
        "Value %s is out of range for %s", value, field);
  }

  static void checkRange(LongField field, long value) {
    Preconditions.checkArgumentWithFormat(
        value >= field.getMinValue() && value <= field.getMaxValue(),
        "Value %s is out of range for %s", value, field);
  }

  private FieldTypeChecker() {}
}

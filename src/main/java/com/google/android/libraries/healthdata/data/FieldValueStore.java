package com.google.android.libraries.healthdata.data;

import com.google.android.libraries.healthdata.internal.Preconditions;
import com.google.common.base.Strings;
import com.google.android.libraries.healthdata.internal.FieldValueMap;
import com.google.android.libraries.healthdata.internal.CollectionHelper;

import java.util.HashMap;
import java.util.Map;

/** Stores the values set for {@link Field}s. */
final class FieldValueStore {

  /**
   * There is one map per field kind, each keyed by the Field. hasValue chooses the map from the
   * field's class.
   */
  private final Map longValues = new HashMap();
  private final Map doubleValues = new HashMap();
  private final Map enumValues = new HashMap();
  private final Map stringValues = new HashMap();

  /**
   * This succeeds only when the data type has exactly one field, that field is required, and its
   * class equals fieldClass exactly. A subclass does not match.
   */
  static Field findSingleRequiredField(DataType dataType, Class fieldClass) {
    long requiredFieldCount = dataType.getRequiredFields().size();
    long optionalFieldCount =
        dataType.getOptionalFields().size();
    boolean hasOnlyOneRequiredField =
        requiredFieldCount == 1L && optionalFieldCount == 0L;
    // Example: one required field plus one optional field fails here even though only one field is
    // required.
    if (!hasOnlyOneRequiredField) {
      throw new IllegalStateException(
          Strings.lenientFormat(
              "Expected single required Field %s, but has %s required Fields and %s optional Fields",
              fieldClass.getSimpleName(),
              requiredFieldCount,
              optionalFieldCount));
    }
    Field requiredField = (Field) CollectionHelper.getOnly(dataType.getRequiredFields());
    Preconditions.checkStateWithFormat(
        requiredField.getClass().equals(fieldClass),
        "The only required Field is not %s, but %s",
        fieldClass.getSimpleName(),
        requiredField.getClass().getSimpleName());
    return (Field) fieldClass.cast(requiredField);
  }

  private static void checkAllowedValue(EnumField field, String value) {
    Preconditions.checkArgumentWithFormat(
        field.getAllowedValues().contains(value),
        "Invalid value: must be one of supported values: %s, but is %s",
        field.getAllowedValues(),
        value);
  }

  /** Gets all {@link DoubleField} values in this store. */
  final FieldValueMap buildDoubleValues() {
    return FieldValueMap.copyOf(doubleValues);
  }

  /** Gets all {@link EnumField} values in this store. */
  final FieldValueMap buildEnumValues() {
    return FieldValueMap.copyOf(enumValues);
  }

  /** Gets all {@link LongField} values in this store. */
  final FieldValueMap buildLongValues() {
    return FieldValueMap.copyOf(longValues);
  }

  /** Gets all {@link StringField} values in this store. */
  final FieldValueMap buildStringValues() {
    return FieldValueMap.copyOf(stringValues);
  }

  /** Sets all {@link DoubleField} values in this store. */
  final void putAllDoubleValues(Map values) {
    // The putAll methods skip the membership, read-only and range checks. They overwrite any value
    // already stored for the same Field.
    doubleValues.putAll(values);
  }

  /** Sets all {@link EnumField} values in this store. */
  final void putAllEnumValues(Map values) {
    enumValues.putAll(values);
  }

  /** Sets all {@link LongField} values in this store. */
  final void putAllLongValues(Map values) {
    longValues.putAll(values);
  }

  /** Sets all {@link StringField} values in this store. */
  final void putAllStringValues(Map values) {
    stringValues.putAll(values);
  }

  /**
   * Checks that all required {@link Field}s of a given {@link
   * DataType} have had values set.
   */
  final void checkRequiredFieldsSet(DataType dataType) {
    // Every required field is checked here, whatever its kind.
    for (Field field : dataType.getRequiredFields()) {
      Preconditions.checkStateWithFormat(hasValue(field), "Required Field %s must be set", field.getName());
    }
  }

  /**
   * Sets a double for the required all-in-one {@link DoubleField} of the given {@link DataType}
   * with range checks.
   */
  final void setRequiredDouble(DataType dataType, double value) {
    // The field is found first, then the read-only and value checks run, and only then is the
    // value stored. A rejected value therefore leaves the store unchanged.
    DoubleField field = (DoubleField) findSingleRequiredField(dataType, DoubleField.class);
    Preconditions.checkArgumentWithFormat(!field.isReadOnly(), "Field %s is read-only", field);
    FieldTypeChecker.checkRange(field, value);

    doubleValues.put(field, Double.valueOf(value));
  }

  /** Sets a non-required double for the {@link DoubleField} with range checks. */
  final void setDouble(DataType dataType, DoubleField field, double value) {
    // The field must belong to this data type, checked against getAllFields, which covers both
    // required and optional fields.
    Preconditions.checkArgumentWithFormat(dataType.getAllFields().contains(field), "Invalid field: %s", field);
    Preconditions.checkArgumentWithFormat(!field.isReadOnly(), "Field %s is read-only", field);
    FieldTypeChecker.checkRange(field, value);
    doubleValues.put(field, Double.valueOf(value));
  }

  /**
   * Sets a double for the required all-in-one {@link DoubleField} of the given {@link DataType}
   * without range checks.
   */
  final void forceSetRequiredDouble(DataType dataType, double value) {
    // The read-only and range checks are skipped, but the data type must still have a single
    // required DoubleField.
    DoubleField field = (DoubleField) findSingleRequiredField(dataType, DoubleField.class);
    doubleValues.put(field, Double.valueOf(value));
  }

  /** Sets a non-required double for the {@link DoubleField} without range checks. */
  final void forceSetDouble(DataType dataType, DoubleField field, double value) {
    // A field outside the data type is still rejected. Only the read-only and range checks are
    // skipped.
    Preconditions.checkArgumentWithFormat(dataType.getAllFields().contains(field), "Invalid field: %s", field);
    doubleValues.put(field, Double.valueOf(value));
  }

  /**
   * Sets an enum value for the required all-in-one {@link EnumField} of the given {@link DataType}
   * with checks that the {@code value} are valid values.
   */
  final void setRequiredEnum(DataType dataType, String value) {
    EnumField field = (EnumField) findSingleRequiredField(dataType, EnumField.class);
    Preconditions.checkArgumentWithFormat(!field.isReadOnly(), "Field %s is read-only", field);
    // The value must be one of the field's allowed values, matched as an exact string.
    checkAllowedValue(field, value);
    enumValues.put(field, value);
  }

  /** Sets a non-required enum value for the {@link EnumField} with checks. */
  final void setEnum(DataType dataType, EnumField field, String value) {
    Preconditions.checkArgumentWithFormat(dataType.getAllFields().contains(field), "Invalid field: %s", field);
    Preconditions.checkArgumentWithFormat(!field.isReadOnly(), "Field %s is read-only", field);
    checkAllowedValue(field, value);
    enumValues.put(field, value);
  }

  /**
   * Sets a non-required enum value for the {@link EnumField} without checks that the {@code value}
   * is a valid value.
   */
  final void forceSetEnum(DataType dataType, EnumField field, String value) {
    // Membership is still checked, but the value may be any string, including one outside the
    // allowed values.
    Preconditions.checkArgumentWithFormat(dataType.getAllFields().contains(field), "Invalid field: %s", field);
    enumValues.put(field, value);
  }

  /**
   * Sets a long value for the required all-in-one {@link LongField} of the given {@link DataType}
   * with range checks.
   */
  final void setRequiredLong(DataType dataType, long value) {
    LongField field = (LongField) findSingleRequiredField(dataType, LongField.class);
    Preconditions.checkArgumentWithFormat(!field.isReadOnly(), "Field %s is read-only", field);
    FieldTypeChecker.checkRange(field, value);
    longValues.put(field, Long.valueOf(value));
  }

  /** Sets a value for the non-required {@link LongField} with range checks. */
  final void setLong(DataType dataType, LongField field, long value) {
    Preconditions.checkArgumentWithFormat(dataType.getAllFields().contains(field), "Invalid field: %s", field);
    Preconditions.checkArgumentWithFormat(!field.isReadOnly(), "Field %s is read-only", field);
    FieldTypeChecker.checkRange(field, value);
    longValues.put(field, Long.valueOf(value));
  }

  /**
   * Sets a long value for the required all-in-one {@link LongField} of the given {@link DataType}
   * without range checks.
   */
  final void forceSetRequiredLong(DataType dataType, long value) {
    LongField field = (LongField) findSingleRequiredField(dataType, LongField.class);
    longValues.put(field, Long.valueOf(value));
  }

  /** Sets a long for the non-required {@link LongField} without range checks. */
  final void forceSetLong(DataType dataType, LongField field, long value) {
    Preconditions.checkArgumentWithFormat(dataType.getAllFields().contains(field), "Invalid field: %s", field);
    longValues.put(field, Long.valueOf(value));
  }

  /**
   * Sets a string value for the required all-in-one {@link StringField} of the given {@link
   * DataType}.
   */
  final void setRequiredString(DataType dataType, String value) {
    StringField field = (StringField) findSingleRequiredField(dataType, StringField.class);
    Preconditions.checkArgumentWithFormat(!field.isReadOnly(), "Field %s is read-only", field);
    stringValues.put(field, value);
  }

  /** Sets a value for the non-required {@link StringField}. */
  final void setString(DataType dataType, StringField field, String value) {
    Preconditions.checkArgumentWithFormat(dataType.getAllFields().contains(field), "Invalid field: %s", field);
    Preconditions.checkArgumentWithFormat(!field.isReadOnly(), "Field %s is read-only", field);
    stringValues.put(field, value);
  }

  /** Sets a value for the non-required {@link StringField} without read-only handling. */
  final void forceSetString(DataType dataType, StringField field, String value) {
    Preconditions.checkArgumentWithFormat(dataType.getAllFields().contains(field), "Invalid field: %s", field);
    stringValues.put(field, value);
  }

  /** Returns whether a value has been set for the specified {@link Field}. */
  final boolean hasValue(Field field) {
    // A field of any other kind reports no value, so checkRequiredFieldsSet would treat it as
    // unset.
    if (field instanceof LongField) {
      return longValues.containsKey(field);
    }
    if (field instanceof DoubleField) {
      return doubleValues.containsKey(field);
    }
    if (field instanceof EnumField) {
      return enumValues.containsKey(field);
    }
    if (field instanceof StringField) {
      return stringValues.containsKey(field);
    }
    return false;
  }
}

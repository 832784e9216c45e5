/*
 * Converts the per-kind value maps of a data point (double, long, enum and string fields, each
 * keyed by its field object) to and from Bundles keyed by field name, and reads single values out
 * of those maps. Each to*Bundle method and its matching parse*Values method are inverses: one
 * writes every entry under field.getName(), and the other looks each name up again through
 * DataType.getFieldFromName. The get*Value methods fail when a field is absent, and the getOnly*
 * methods take the lone value of a map. describeValues renders a numeric holder as text.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.libraries.healthdata.internal.CollectionHelper;
import com.google.android.libraries.healthdata.internal.DataTypeMapBuilder;
import com.google.android.libraries.healthdata.internal.FieldValueMap;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/** Helpers for reading and converting field value maps, for internal use only. */
public final class DataValueHelper {

  /**
   * Re-keys the map by field name through Collectors.toMap, which throws IllegalStateException if
   * two fields share a name and NullPointerException on a null value.
   */
  @NonNull
  public static <F extends Field, T> Map<String, T> transformValueMapToStringKey(
      @NonNull Map<F, T> valueMap) {
    return valueMap.entrySet().stream()
        .collect(Collectors.toMap(entry -> entry.getKey().getName(), Map.Entry::getValue));
  }

  static double getDoubleValue(Map<DoubleField, Double> numericField, DoubleField field) {
    Double value = numericField.get(field);
    // A null result covers both an absent key and a key mapped to null, and either one is reported
    // as a missing field instead of failing later on unboxing.
    if (value == null) {
      throw new IllegalArgumentException("DoubleField " + field.getName() + " does not exist");
    }
    return value;
  }

  /**
   * The map's values go to CollectionHelper.getOnly, and its result is unboxed to a primitive
   * double.
   */
  static double getOnlyDouble(Map<DoubleField, Double> numericField) {
    return CollectionHelper.getOnly(numericField.values());
  }

  static long getLongValue(Map<LongField, Long> numericField, LongField field) {
    Long value = numericField.get(field);
    if (value == null) {
      throw new IllegalArgumentException("LongField " + field.getName() + " does not exist");
    }
    return value;
  }

  static long getOnlyLong(Map<LongField, Long> numericField) {
    return CollectionHelper.getOnly(numericField.values());
  }

  static Bundle toDoubleBundle(Map<DoubleField, Double> doubleValueMap) {
    // The Bundle is presized to the entry count. Each value is unboxed for putDouble, and fields
    // whose names coincide overwrite one another.
    Bundle result = new Bundle(doubleValueMap.size());
    for (Map.Entry<DoubleField, Double> entry : doubleValueMap.entrySet()) {
      result.putDouble(entry.getKey().getName(), entry.getValue());
    }
    return result;
  }

  static Bundle toEnumBundle(Map<EnumField, String> enumValueMap) {
    Bundle result = new Bundle(enumValueMap.size());
    for (Map.Entry<EnumField, String> entry : enumValueMap.entrySet()) {
      result.putString(entry.getKey().getName(), entry.getValue());
    }
    return result;
  }

  static Bundle toLongBundle(Map<LongField, Long> longValueMap) {
    Bundle result = new Bundle(longValueMap.size());
    for (Map.Entry<LongField, Long> entry : longValueMap.entrySet()) {
      result.putLong(entry.getKey().getName(), entry.getValue());
    }
    return result;
  }

  static Bundle toStringBundle(Map<StringField, String> stringValueMap) {
    Bundle result = new Bundle(stringValueMap.size());
    for (Map.Entry<StringField, String> entry : stringValueMap.entrySet()) {
      result.putString(entry.getKey().getName(), entry.getValue());
    }
    return result;
  }

  static FieldValueMap parseDoubleValues(DataType dataType, Bundle fieldNameValueMap) {
    DataTypeMapBuilder result = new DataTypeMapBuilder();
    for (String fieldName : fieldNameValueMap.keySet()) {
      // The cast assumes the name belongs to a DoubleField of dataType, so a name of another field
      // kind fails with ClassCastException. Bundle.getDouble yields 0.0 when the stored value is
      // not a double.
      result.put(
          (DoubleField) dataType.getFieldFromName(fieldName),
          fieldNameValueMap.getDouble(fieldName));
    }
    return result.build();
  }

  static FieldValueMap parseEnumValues(DataType dataType, Bundle fieldNameValueMap) {
    DataTypeMapBuilder result = new DataTypeMapBuilder();
    for (String fieldName : fieldNameValueMap.keySet()) {
      result.put(
          (EnumField) dataType.getFieldFromName(fieldName),
          Objects.requireNonNull(fieldNameValueMap.getString(fieldName)));
    }
    return result.build();
  }

  static FieldValueMap parseLongValues(DataType dataType, Bundle fieldNameValueMap) {
    DataTypeMapBuilder result = new DataTypeMapBuilder();
    for (String fieldName : fieldNameValueMap.keySet()) {
      result.put(
          (LongField) dataType.getFieldFromName(fieldName),
          fieldNameValueMap.getLong(fieldName));
    }
    return result.build();
  }

  static FieldValueMap parseStringValues(DataType dataType, Bundle fieldNameValueMap) {
    DataTypeMapBuilder result = new DataTypeMapBuilder();
    for (String fieldName : fieldNameValueMap.keySet()) {
      result.put(
          (StringField) dataType.getFieldFromName(fieldName),
          Objects.requireNonNull(fieldNameValueMap.getString(fieldName)));
    }
    return result.build();
  }

  static String getEnumValue(Map<EnumField, String> stringValueMap, EnumField field) {
    String value = stringValueMap.get(field);
    if (value == null) {
      throw new IllegalArgumentException("EnumField " + field.getName() + " does not exist");
    }
    return value;
  }

  static String getOnlyEnumValue(Map<EnumField, String> stringValueMap) {
    return CollectionHelper.getOnly(stringValueMap.values());
  }

  static String getOnlyStringValue(Map<StringField, String> stringValueMap) {
    return CollectionHelper.getOnly(stringValueMap.values());
  }

  static String getStringValue(Map<StringField, String> stringValueMap, StringField field) {
    String value = stringValueMap.get(field);
    if (value == null) {
      throw new IllegalArgumentException("StringField " + field.getName() + " does not exist");
    }
    return value;
  }

  static String describeValues(NumericValueHolder valueHolder) {
    Map<LongField, Long> longValues = valueHolder.getLongValues();
    Map<DoubleField, Double> doubleValues = valueHolder.getDoubleValues();
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("(");
    // Long fields are appended before double fields, each as "name = value, ", and the trailing
    // two characters are then cut. For example, long steps 5 and double speed 1.5 give (steps = 5,
    // speed = 1.5).
    longValues.forEach(
        (field, value) -> stringBuilder.append(field.getName()).append(" = ").append(value).append(", "));
    doubleValues.forEach(
        (field, value) -> stringBuilder.append(field.getName()).append(" = ").append(value).append(", "));
    // Delete comma and space from last element
    stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
    stringBuilder.append(")");
    return stringBuilder.toString();
  }

  private DataValueHelper() {}
}

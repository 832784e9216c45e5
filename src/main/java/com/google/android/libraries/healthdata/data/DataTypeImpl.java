package com.google.android.libraries.healthdata.data;

import com.google.android.libraries.healthdata.internal.zzby;
import com.google.android.libraries.healthdata.internal.zzcs;
import com.google.android.libraries.healthdata.internal.zzct;

import java.util.Arrays;
import java.util.Set;

/**
 * Base {@link DataType} whose fields are registered through {@link #initFields}, split into
 * required and optional fields.
 */
class DataTypeImpl implements DataType {
  /**
   * Both sets stay empty until initFields replaces them.
   */
  private zzct requiredFields = zzct.zzo();
  private zzct optionalFields = zzct.zzo();
  private final String name;

  public DataTypeImpl(String name) {
    this.name = name;
  }

  @Override
  public final String getName() {
    return name;
  }

  @Override
  public Set<Field> getAllFields() {
    zzcs fields = new zzcs();
    fields.zzf(requiredFields);
    fields.zzf(optionalFields);
    return fields.zzg();
  }

  @Override
  public Set<Field> getOptionalFields() {
    return optionalFields;
  }

  @Override
  public Set<Field> getRequiredFields() {
    return requiredFields;
  }

  @Override
  public Field getFieldFromName(String name) {
    // Throws NoSuchElementException when no field has the given name. Names are unique, so there
    // is at most one match.
    return getAllFields().stream().filter(field -> (field.getName()).equals(name)).findFirst().get();
  }

  protected void initFields(Field... fields) {
    zzcs required = new zzcs();
    zzcs optional = new zzcs();
    zzcs names = new zzcs();
    Arrays.stream(fields)
        .forEach(
            (field) -> {
              // Fields of type zzt count as required and every other field counts as optional.
              if (field instanceof zzt) {
                required.zze(field);
              } else {
                optional.zze(field);
              }
              names.zze(field.getName());
            });
    // Both sets are replaced before the uniqueness check, so the new fields stay in place even if
    // that check fails.
    requiredFields = required.zzg();
    optionalFields = optional.zzg();

    // Check for duplicate names, sizes should match if none are duplications
    zzby.zzk(
        names.zzg().size() == fields.length, "DataType fields must have unique names");
  }

  @Override
  public String toString() {
    StringBuilder valueContainer = new StringBuilder();
    valueContainer.append("[");
    valueContainer.append(name);
    valueContainer.append("]{");
    // Each field is followed by ", " and the final separator is removed after both loops. Example:
    // name x with fields a and b gives [x]{a, b}.
    requiredFields.stream()
        .forEach(
            field -> valueContainer.append(field.toString()).append(", "));
    optionalFields.stream()
        .forEach(
            field -> valueContainer.append(field.toString()).append(", "));
    // Drops the trailing separator
    valueContainer.delete(valueContainer.length() - 2, valueContainer.length());
    return valueContainer.append("}").toString();
  }
}

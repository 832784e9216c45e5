/*
 * Describes a data type through its name and a fixed set of fields, split into required and
 * optional sets. A subclass passes every field to initFields once, which sorts each field by its
 * isRequired flag and rejects repeated field names. After that, the getters and toString read the
 * two sets: getAllFields joins them, and getFieldFromName searches that joined set.
 */
package com.google.android.libraries.healthdata.data;

import com.google.android.libraries.healthdata.internal.Preconditions;
import com.google.android.libraries.healthdata.internal.CollectionBuilder;
import com.google.android.libraries.healthdata.internal.CollectionSets;

import java.util.Arrays;
import java.util.Set;

/**
 * Base {@link DataType} whose fields are registered through {@link #initFields}, split into
 * required and optional fields.
 */
class DataTypeImpl implements DataType {
  /**
   * Both sets start empty, so until initFields runs every getter sees no fields.
   */
  private CollectionSets requiredFields = CollectionSets.of();
  private CollectionSets optionalFields = CollectionSets.of();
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
    // Builds a new collection on every call, adding the required fields and then the optional
    // ones; callers that look up many fields repeat this work each time.
    CollectionBuilder fields = new CollectionBuilder();
    fields.addAll(requiredFields);
    fields.addAll(optionalFields);
    return fields.build();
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
    // Returns the first field whose name matches exactly. If no field matches, Optional.get throws
    // NoSuchElementException rather than returning null.
    return getAllFields().stream().filter(field -> (field.getName()).equals(name)).findFirst().get();
  }

  protected void initFields(Field... fields) {
    CollectionBuilder required = new CollectionBuilder();
    CollectionBuilder optional = new CollectionBuilder();
    CollectionBuilder names = new CollectionBuilder();
    Arrays.stream(fields)
        .forEach(
            (field) -> {
              // Fields marked required go to the required set and every other field to the optional set.
              if (field.isRequired()) {
                required.add(field);
              } else {
                optional.add(field);
              }
              // Names are gathered from every field, required or optional, so a required and an
              // optional field that share a name also fail the uniqueness check below.
              names.add(field.getName());
            });
    requiredFields = required.build();
    optionalFields = optional.build();

    // Check for duplicate names, sizes should match if none are duplications
    Preconditions.checkState(
        names.build().size() == fields.length, "DataType fields must have unique names");
  }

  @Override
  public String toString() {
    // Renders the name and then each field's own text, required fields first, for example
    // "[name]{req1, opt1}".
    StringBuilder valueContainer = new StringBuilder();
    valueContainer.append("[");
    valueContainer.append(name);
    valueContainer.append("]{");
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

/*
 * Gathers entries in insertion order and builds an unmodifiable FieldValueMap copy of them.
 */
package com.google.android.libraries.healthdata.internal;

import java.util.LinkedHashMap;
import java.util.Map;

/** Collects entries for a {@link FieldValueMap}. */
public final class DataTypeMapBuilder<K, V> {
  private final Map<K, V> entries = new LinkedHashMap<>();

  public DataTypeMapBuilder<K, V> put(K key, V value) {
    // Putting an existing key again replaces its value but keeps the key's first position.
    entries.put(key, value);
    return this;
  }

  public FieldValueMap<K, V> build() {
    return FieldValueMap.copyOf(entries);
  }
}

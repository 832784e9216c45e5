/*
 * Holds an unmodifiable copy of the given map in insertion order; AbstractMap builds the remaining
 * Map methods on entrySet, and put throws UnsupportedOperationException.
 */
package com.google.android.libraries.healthdata.internal;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** An unmodifiable map that keeps the order its entries were put in. */
public final class FieldValueMap<K, V> extends AbstractMap<K, V> {
  private final Map<K, V> entries;

  FieldValueMap(Map<? extends K, ? extends V> entries) {
    // Because of the copy, later changes to the source map don't show in this one.
    this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
  }

  public static <K, V> FieldValueMap<K, V> copyOf(Map<? extends K, ? extends V> map) {
    return new FieldValueMap<>(map);
  }

  @Override
  public Set<Entry<K, V>> entrySet() {
    return entries.entrySet();
  }

  @Override
  public V get(Object key) {
    return entries.get(key);
  }

  @Override
  public boolean containsKey(Object key) {
    return entries.containsKey(key);
  }

  public Collection<V> valuesCollection() {
    // valuesCollection and allValues return the same live, unmodifiable view of the values, in
    // insertion order.
    return entries.values();
  }

  public Collection<V> allValues() {
    return entries.values();
  }
}

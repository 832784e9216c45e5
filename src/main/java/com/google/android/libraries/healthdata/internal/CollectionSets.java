/*
 * Wraps a copy of the given elements in an unmodifiable LinkedHashSet, so later changes to the
 * source don't show, duplicates are dropped and each element keeps the position of its first
 * occurrence. Equality and hash code come from AbstractSet, so it equals any set with the same
 * elements.
 */
package com.google.android.libraries.healthdata.internal;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/** An unmodifiable set that keeps the order its elements were added in. */
public final class CollectionSets<E> extends AbstractSet<E> {
  private final Set<E> elements;

  private CollectionSets(Collection<? extends E> elements) {
    // Inherited mutators such as add throw UnsupportedOperationException, and so does remove
    // through the iterator.
    this.elements = Collections.unmodifiableSet(new LinkedHashSet<>(elements));
  }

  public static <E> CollectionSets<E> of() {
    return new CollectionSets<>(Collections.emptySet());
  }

  public static <E> CollectionSets<E> copyOf(Collection<? extends E> elements) {
    return new CollectionSets<>(elements);
  }

  public static <E> CollectionSets<E> toSet(E[] elements) {
    // For the array {a, b, a} the set holds {a, b}, in that order.
    return new CollectionSets<>(Arrays.asList(elements));
  }

  public static <E> CollectionSets<E> unmodifiableSet(Collection<? extends E> elements) {
    // Same as copyOf: the collection is copied, not wrapped as a view.
    return new CollectionSets<>(elements);
  }

  @Override
  public Iterator<E> iterator() {
    return elements.iterator();
  }

  @Override
  public int size() {
    return elements.size();
  }

  @Override
  public boolean contains(Object o) {
    return elements.contains(o);
  }
}

package com.google.android.libraries.healthdata.internal;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/** Collects elements for a {@link CollectionSets}; an element added twice is kept once. */
public final class CollectionBuilder<E> {
  private final Set<E> elements = new LinkedHashSet<>();

  public CollectionBuilder<E> add(E element) {
    elements.add(element);
    return this;
  }

  public CollectionBuilder<E> addAll(Collection<? extends E> added) {
    elements.addAll(added);
    return this;
  }

  public CollectionSets<E> build() {
    return CollectionSets.copyOf(elements);
  }
}

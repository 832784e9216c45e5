/*
 * Accumulates elements, duplicates and nulls included, in insertion order and hands out
 * unmodifiable snapshots; each build copies the list, so later adds never show in one already
 * built.
 */
package com.google.android.libraries.healthdata.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Collects elements for an unmodifiable list. */
public final class ImmutableListBuilder<E> {
  private final List<E> elements = new ArrayList<>();

  public ImmutableListBuilder<E> add(E element) {
    elements.add(element);
    return this;
  }

  public ImmutableListBuilder<E> addAll(Collection<? extends E> added) {
    elements.addAll(added);
    return this;
  }

  public List<E> build() {
    return Collections.unmodifiableList(new ArrayList<>(elements));
  }
}

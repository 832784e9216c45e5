package com.google.android.libraries.healthdata.internal;

import com.google.common.collect.Iterables;

/** Collection helpers. */
public final class CollectionHelper {

  /** Returns the only element; throws if there are none or several. */
  public static <T> T getOnly(Iterable<T> items) {
    return Iterables.getOnlyElement(items);
  }

  private CollectionHelper() {}
}

package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Common properties of the builders of {@link AggregationSpec}s. */
public abstract class AbstractAggregationSpecBuilder<
    B extends AbstractAggregationSpecBuilder<B, S, T>, S, T extends DataType> {
  protected final T dataType;
  protected DataOrigin dataOrigin = DataOrigin.all();

  AbstractAggregationSpecBuilder(T dataType) {
    this.dataType = dataType;
  }

  @NonNull
  protected abstract B getThis();

  @NonNull
  public abstract S build();

  /** Aggregates only the data of the given origins; all origins when not set. */
  @NonNull
  public B setDataOrigin(@NonNull DataOrigin dataOrigin) {
    this.dataOrigin = dataOrigin;
    return getThis();
  }
}

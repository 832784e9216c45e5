package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

import java.time.Instant;
import java.time.ZoneOffset;

/** Represents a piece of data along with all its metadata. */
public interface RawData<T extends DataType> extends Data<T> {
  /** Returns the UID of the data point */
  @NonNull
  String getUid();

  /** Returns the {@link DataOrigin} of the data point */
  @NonNull
  DataOrigin getDataOrigin();

  /** Returns the last update time of the data point */
  @NonNull
  Instant getUpdateTime();

  /** Returns the zone offset where the data occurred. */
  @NonNull
  ZoneOffset getZoneOffset();
}

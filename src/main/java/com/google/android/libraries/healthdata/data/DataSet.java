package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Interface implemented by classes used for inserting and getting multiple instances of data.
 */
public interface DataSet<T extends DataType, D extends Data<T>> {

    /** Returns the data type of data stored in the set. */
    @NonNull
    T getDataType();

    /** Returns the start time of the time interval covered by the {@link DataSet}. */
    @Nullable
    Instant getStartTime();

    /** Returns the end time of the time interval covered by the {@link DataSet}. */
    @Nullable
    Instant getEndTime();

    /** Returns the start (local time) of the time interval covered by the {@link DataSet}. */
    @Nullable
    LocalDateTime getStartLocalDateTime();

    /** Returns the end (local time) of the time interval covered by the {@link DataSet}. */
    @Nullable
    LocalDateTime getEndLocalDateTime();

    /**
     * Returns all data stored in the set.
     *
     * @return {@link List} of data.
     */
    @NonNull
    List<D> getData();
}

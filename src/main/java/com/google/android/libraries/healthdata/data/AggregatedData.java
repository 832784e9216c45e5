package com.google.android.libraries.healthdata.data;

import androidx.annotation.Nullable;

import java.time.Instant;
import java.time.LocalDateTime;

/**
 * Holder for aggregated data values that come from a time period.
 *
 * Refer to {@link Data} for more details.
 *
 * @param <T> type of the associated DataType
 */
public interface AggregatedData<T extends DataType> extends Data<T> {

    /** Returns the optional end time in local date time for this data. */
    @Nullable LocalDateTime getEndLocalDateTime();

    /** Returns the optional end time in Instant for this data. */
    @Nullable Instant getEndTime();

    /** Returns the optional start time in local date time for this data. */
    @Nullable LocalDateTime getStartLocalDateTime();

    /** Returns the optional start time in Instant for this data. */
    @Nullable Instant getStartTime();
}

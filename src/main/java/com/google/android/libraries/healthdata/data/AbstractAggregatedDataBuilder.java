package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

import com.google.android.libraries.healthdata.internal.Preconditions;

import java.time.Instant;
import java.time.LocalDateTime;

/**
 * Base builder for Data that covers a period of time.
 *
 * @param <D> type of the associated DataType
 * @param <T> type of the associated AggregatedData
 */
public abstract class AbstractAggregatedDataBuilder<B extends AbstractAggregatedDataBuilder<B, D, T>,
        D extends DataType, T extends AggregatedData<D>> {

    @NonNull protected final D dataType;
    @NonNull protected TimeSpec timeSpec;
    /**
     * Time setters forward here, so AbstractTimeSpecBuilder's rules apply: once an Instant bound
     * is set, a local date-time setter throws, and the reverse.
     */
    private final TimeSpec.Builder timeSpecBuilder = TimeSpec.builder();

    @NonNull
    public T build() {
        AbstractTimeSpecBuilder timeBuilder = this.timeSpecBuilder;
        // A complete pair of one kind is required, so a lone start or end fails here. The
        // start-before-end check runs after this, inside timeSpecBuilder.build().
        Preconditions.checkArgument(
                timeBuilder.isInstantTimePairSet() || timeBuilder.isLocalDateTimePairSet(),
                "Either (startTime, endTime) pair "
                        + "or (startLocalDateTime, endLocalDateTime) pair must be set.");
        // timeSpec is assigned before getBuiltInstance runs, so it is ready when the subclass
        // builds the result.
        this.timeSpec = this.timeSpecBuilder.build();
        return getBuiltInstance();
    }

    /**
     * Rejects a value whose DataType differs from this builder's, and names both types in the
     * message.
     */
    protected void checkDataTypesMatch(@NonNull AggregatedValue value) {
        Preconditions.checkArgumentWithFormat(
                value.getDataType().equals(dataType),
                "DataTypes mismatch between AggregatedData(%s) and AggregatedValue(%s)",
                dataType.getName(),
                value.getDataType().getName());
    }

    @NonNull
    protected abstract B getThis();
    @NonNull
    protected abstract T getBuiltInstance();

    protected AbstractAggregatedDataBuilder(@NonNull D dataType) {
        this.dataType = dataType;
    }

    /**
     * Sets the local date-time to be used as the end time.
     *
     * @param localDateTime The end local date-time.
     * @return Builder for method chaining
     */
    @NonNull
    public B setEndLocalDateTime(@NonNull LocalDateTime localDateTime) {
        timeSpecBuilder.setEndLocalDateTime(localDateTime);
        return getThis();
    }

    /**
     * Sets the Instant to be used as the end time.
     *
     * @param timestamp The end time.
     * @return Builder for method chaining
     */
    @NonNull
    public B setEndTime(@NonNull Instant timestamp) {
        timeSpecBuilder.setEndTime(timestamp);
        return getThis();
    }

    /**
     * Sets the local date-time to be used as the start time.
     *
     * @param localDateTime The start local date-time.
     * @return Builder for method chaining
     */
    @NonNull
    public B setStartLocalDateTime(@NonNull LocalDateTime localDateTime) {
        timeSpecBuilder.setStartLocalDateTime(localDateTime);
        return getThis();
    }

    /**
     * Sets the timestamp to be used as the start time.
     *
     * @param timestamp The start time.
     * @return Builder for method chaining
     */
    @NonNull
    public B setStartTime(@NonNull Instant timestamp) {
        timeSpecBuilder.setStartTime(timestamp);
        return getThis();
    }
}

package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

import com.google.android.libraries.healthdata.internal.ImmutableListBuilder;
import com.google.android.libraries.healthdata.internal.Preconditions;

import java.time.Instant;
import java.time.LocalDateTime;

/**
 * Base builder for Data that can be grouped into a DataSet.
 *
 * @param <D> type of the Data objects in the resulting DataSet
 * @param <T> type of the DataType of the resulting DataSet
 */
public abstract class AbstractDataSetBuilder<B extends AbstractDataSetBuilder<B, D, S, T>,
        D extends Data<T>, S extends DataSet<T, D>, T extends DataType> {
    protected final ImmutableListBuilder<D> dataBuilder = new ImmutableListBuilder<>();
    @NonNull protected final T dataType;
    @NonNull protected TimeSpec timeSpec;
    private final TimeSpec.Builder timeSpecBuilder = TimeSpec.builder();

    @NonNull
    public B addData(@NonNull D data) {
        // Every Data must share the set's DataType. A mismatch throws before anything is added, so
        // dataBuilder never holds mixed types.
        Preconditions.checkArgumentWithFormat(
                data.getDataType().equals(this.dataType),
                "DataTypes mismatch between DataSet(%s) and Data(%s)",
                this.dataType == null ? "unset" : this.dataType.getName(),
                data.getDataType().getName());
        this.dataBuilder.add(data);
        return getThis();
    }

    @NonNull
    public S build() {
        // This runs the start-before-end check first. Unlike the aggregated builder, no complete
        // pair is demanded here; the spec is rejected only if isOpenEnded reports true.
        this.timeSpec = timeSpecBuilder.build();
        Preconditions.checkArgument(!this.timeSpec.isOpenEnded(), "Start or end time needs to be defined.");
        // timeSpec is assigned above, so it is ready when the subclass builds the set.
        return getBuiltInstance();
    }

    @NonNull
    protected abstract B getThis();
    @NonNull
    protected abstract S getBuiltInstance();

    protected AbstractDataSetBuilder(@NonNull T dataType) {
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

/*
 * Collects a start and an end time in one of two forms, Instant or LocalDateTime, and leaves
 * creation of the result to the subclass through getBuiltInstance. Each setter first checks that
 * no value of the other form is set, so the public setters keep a builder to a single form.
 * Instant setters truncate to milliseconds before storing. build checks ordering only when both
 * ends of one pair are present; a half-set or empty builder passes through unchecked, so a caller
 * that needs a full pair must test it with isInstantTimePairSet or isLocalDateTimePairSet.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.libraries.healthdata.internal.Preconditions;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

/** Base builder for TimeSpec objects, supporting Instant and LocalDateTime representations. */
public abstract class AbstractTimeSpecBuilder<B extends AbstractTimeSpecBuilder<B, T>, T> {

    @Nullable protected Instant startTime;
    @Nullable protected LocalDateTime startLocalDateTime;
    @Nullable protected Instant endTime;
    @Nullable protected LocalDateTime endLocalDateTime;

    @NonNull public T build() {
        if (startTime != null && endTime != null) {
            // isBefore is strict, so equal ends fail. Because of the truncation in the setters, a
            // start at 10:00:00.0004 and an end at 10:00:00.0009 both become 10:00:00.000, and
            // this check throws.
            Preconditions.checkArgument(startTime.isBefore(endTime), "startTime must be earlier than endTime");
        } else if (startLocalDateTime != null && endLocalDateTime != null) {
            // Reached only when the Instant pair is incomplete, which the setters guarantee
            // whenever LocalDateTime values are present.
            Preconditions.checkArgument(startLocalDateTime.isBefore(endLocalDateTime),
                    "startLocalDateTime must be earlier than endLocalDateTime");
        }
        return getBuiltInstance();
    }

    @NonNull
    protected abstract B getThis();

    @NonNull
    protected abstract T getBuiltInstance();

    /**
     * Lets a caller demand a complete pair, since build itself accepts a builder with only one
     * end, or neither end, set.
     */
    protected boolean isInstantTimePairSet() {
        return startTime != null && endTime != null;
    }

    protected boolean isLocalDateTimePairSet() {
        return startLocalDateTime != null && endLocalDateTime != null;
    }

    protected void checkInstantNotSet(@NonNull String message) {
        Preconditions.checkArgument(
                startTime == null && endTime == null,
                message);
    }

    protected void checkLocalDateTimeNotSet(@NonNull String message) {
        Preconditions.checkArgument(
                startLocalDateTime == null && endLocalDateTime == null,
                message);
    }

    /** Sets the local date-time when the Data ends. */
    @NonNull
    public B setEndLocalDateTime(@NonNull LocalDateTime endLocalDateTime) {
        // Only the Instant values are checked, so calling this setter again simply overwrites the
        // earlier end value.
        checkInstantNotSet("Can't set endLocalDateTime while startTime/endTime is in place.");
        this.endLocalDateTime = endLocalDateTime;
        return getThis();
    }

    /** Sets the Instant when the Data ends, truncated to milliseconds. */
    @NonNull
    public B setEndTime(@NonNull Instant endTime) {
        checkLocalDateTimeNotSet("Can't set endTime while startLocalDateTime/endLocalDateTime "
                + "is in place.");
        // Truncating here, rather than in build, means the ordering check compares millisecond
        // values.
        this.endTime = endTime.truncatedTo(ChronoUnit.MILLIS);
        return getThis();
    }

    /** Sets the local date-time when the Data starts. */
    @NonNull
    public B setStartLocalDateTime(@NonNull LocalDateTime startLocalDateTime) {
        checkInstantNotSet("Can't set startLocalDateTime while startTime/endTime is in place.");
        this.startLocalDateTime = startLocalDateTime;
        return getThis();
    }

    /** Sets the Instant when the Data starts, truncated to milliseconds. */
    @NonNull
    public B setStartTime(@NonNull Instant startTime) {
        checkLocalDateTimeNotSet("Can't set startTime while startLocalDateTime/endLocalDateTime "
                + "is in place.");
        this.startTime = startTime.truncatedTo(ChronoUnit.MILLIS);
        return getThis();
    }
}

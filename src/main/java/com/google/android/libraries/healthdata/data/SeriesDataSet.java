/*
 * Holds one page of series readings for a single series data type, bounded by optional instant and
 * local date-time limits, and carries it across processes as a SafeParcelable. Callers build it
 * through builder(type). Its Builder gathers the type, time bounds and items, then
 * getBuiltInstance passes itself to the package-private constructor. On the receiving side,
 * CREATOR delegates to SeriesDataSetCreator, which calls the annotated constructor with the values
 * read from the parcel, so writeToParcel and that creator must agree on field ids 1 to 7. Both
 * constructors keep the items in an unmodifiable view, and equals and hashCode cover the same
 * seven fields.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A collection of {@link SeriesData}.
 */
@SafeParcelable.Class(creator = "SeriesDataSetCreator")
public final class SeriesDataSet extends AbstractSafeParcelable
        implements DataSet<SeriesDataType, SeriesData> {
    /**
     * Android looks up this static field to unparcel, and it delegates to SeriesDataSetCreator,
     * which rebuilds the set through the SafeParcelable constructor.
     */
    @NonNull
    public static final Parcelable.Creator<SeriesDataSet> CREATOR =
            new SeriesDataSetCreator();

    /** Builder for {@link SeriesDataSet}. */
    public static final class Builder
            extends AbstractDataSetBuilder<
            Builder, SeriesData, SeriesDataSet, SeriesDataType> {

        /**
         * Stays null unless setPageToken is called, and a null token is left out of the parcel by
         * writeToParcel.
         */
        @Nullable private String pageToken;

        Builder(SeriesDataType dataType) {
            super(dataType);
        }

        /** Sets the page token. */
        @NonNull
        public Builder setPageToken(@NonNull String pageToken) {
            this.pageToken = pageToken;
            return this;
        }

        @NonNull
        @Override
        protected SeriesDataSet getBuiltInstance() {
            // Hands the builder to the package-private constructor, which copies its state at that
            // moment, so setters called afterwards do not change the returned set.
            return new SeriesDataSet(this);
        }

        @NonNull
        protected Builder getThis() {
            // Returns this typed as Builder so the inherited setters can be chained with this
            // Builder's own setPageToken.
            return this;
        }
    }

    /**
     * Parceled as the type's name string under id 1 and turned back into the shared constant by
     * SeriesDataTypes.fromName.
     */
    @SafeParcelable.Field(getter = "getDataTypeName", id = 1, type = "java.lang.String")
    private final SeriesDataType dataType;
    /**
     * Written as epoch milliseconds, so sub-millisecond precision is dropped: an instant 1.0015 s
     * after the epoch is written as 1001.
     */
    @Nullable
    @SafeParcelable.Field(getter = "getSerializedStartTime", id = 2, type = "java.lang.Long")
    private final Instant startTime;
    @Nullable
    @SafeParcelable.Field(getter = "getSerializedEndTime", id = 3, type = "java.lang.Long")
    private final Instant endTime;
    /**
     * Written as LocalDateTime.toString text under id 6. The constructor takes ids 6 and 7 right
     * after the instant bounds, and the creator matches fields by id, so the write order does not
     * matter.
     */
    @Nullable
    @SafeParcelable.Field(getter = "getStartLocalDateTimeString", id = 6, type = "java.lang.String")
    private final LocalDateTime startLocalDateTime;
    @Nullable
    @SafeParcelable.Field(getter = "getEndLocalDateTimeString", id = 7, type = "java.lang.String")
    private final LocalDateTime endLocalDateTime;
    @Nullable @SafeParcelable.Field(getter = "getPageToken", id = 4)
    private final String pageToken;
    /**
     * Held as an unmodifiable view, so callers of getData cannot add or remove items.
     */
    @SafeParcelable.Field(getter = "getData", id = 5)
    private final List<SeriesData> data;

    /** Returns a new {@link Builder}. */
    @NonNull
    public static Builder builder(@NonNull SeriesDataType dataType) {
        return new Builder(dataType);
    }

    /**
     * Takes the type, both kinds of time bounds and the items from state inherited from
     * AbstractDataSetBuilder, and the page token from this Builder.
     */
    SeriesDataSet(Builder builder) {
        this.dataType = builder.dataType;
        this.startTime = builder.timeSpec.getStartTime();
        this.endTime = builder.timeSpec.getEndTime();
        this.startLocalDateTime = builder.timeSpec.getStartLocalDateTime();
        this.endLocalDateTime = builder.timeSpec.getEndLocalDateTime();
        this.pageToken = builder.pageToken;
        this.data = Collections.unmodifiableList(builder.dataBuilder.build());
    }

    @Override
    public boolean equals(@Nullable Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SeriesDataSet)) {
            return false;
        }
        SeriesDataSet other = (SeriesDataSet) object;
        // Every field goes through the null-tolerant helper, so two sets whose start times are
        // both null still compare equal on that field.
        return SeriesDataSetEquality.isEqual(this.startTime, other.startTime)
                && SeriesDataSetEquality.isEqual(this.endTime, other.endTime)
                && SeriesDataSetEquality.isEqual(this.dataType, other.dataType)
                && SeriesDataSetEquality.isEqual(this.startLocalDateTime, other.startLocalDateTime)
                && SeriesDataSetEquality.isEqual(this.endLocalDateTime, other.endLocalDateTime)
                && SeriesDataSetEquality.isEqual(this.pageToken, other.pageToken)
                && SeriesDataSetEquality.isEqual(this.data, other.data);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal sets get equal hash codes.
        return Arrays.hashCode(
                new Object[] {
                        this.dataType, this.startTime, this.endTime, startLocalDateTime, endLocalDateTime,
                        this.pageToken, this.data
                });
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder bob = new StringBuilder(SeriesDataSet.class.getSimpleName());
        bob.append(" ");
        // Shows the instant bound when present and otherwise the local date-time bound, which
        // prints as null when that is also absent.
        bob.append(getStartTime() != null ? getStartTime() : getStartLocalDateTime());
        bob.append(" - ");
        bob.append(getEndTime() != null ? getEndTime() : getEndLocalDateTime());
        bob.append(" [");
        // Each item is followed by a separator, so two items print as [a, b, ].
        data.stream().forEach((seriesData) -> bob.append(seriesData).append(", "));
        bob.append("]");
        return bob.toString();
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // The header start is kept so finishObjectHeader can fill in the total length, which the
        // creator later uses as its read limit.
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.dataType.getName(), false);
        // A null bound passes a null Long, and with writeNull false the field is omitted, leaving
        // the creator's null default.
        SafeParcelWriter
                .writeLongObject(
                        parcel, 2, this.startTime != null ? this.startTime.toEpochMilli() : null, false);
        SafeParcelWriter
                .writeLongObject(
                        parcel, 3, this.endTime != null ? this.endTime.toEpochMilli() : null, false);
        SafeParcelWriter.writeString(parcel, 4, getPageToken(), false);
        // Each item is written through its own writeToParcel and read back with
        // SeriesData.CREATOR.
        SafeParcelWriter.writeTypedList(parcel, 5, getData(), false);
        SafeParcelWriter.writeString(parcel, 6,
                this.startLocalDateTime != null ? this.startLocalDateTime.toString() : null, false);
        SafeParcelWriter.writeString(parcel, 7,
                this.endLocalDateTime != null ? this.endLocalDateTime.toString() : null, false);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }

    /**
     * Used by SafeParcelable.
     */
    @SafeParcelable.Constructor
    SeriesDataSet(
            @SafeParcelable.Param(id = 1) String dataTypeName,
            @Nullable @SafeParcelable.Param(id = 2) Long serializedStartTime,
            @Nullable @SafeParcelable.Param(id = 3) Long serializedEndTime,
            @Nullable @SafeParcelable.Param(id = 6) String startLocalDateTimeString,
            @Nullable @SafeParcelable.Param(id = 7) String endLocalDateTimeString,
            @Nullable @SafeParcelable.Param(id = 4) String pageToken,
            @SafeParcelable.Param(id = 5) List<SeriesData> data) {
        // Throws IllegalArgumentException when the name is not a registered series type, so
        // unparceling fails instead of producing a set with no type.
        this.dataType = SeriesDataTypes.fromName(dataTypeName);
        this.startTime = TimeConverter.toInstant(serializedStartTime);
        this.endTime = TimeConverter.toInstant(serializedEndTime);
        this.startLocalDateTime = TimeConverter.toLocalDateTime(startLocalDateTimeString);
        this.endLocalDateTime = TimeConverter.toLocalDateTime(endLocalDateTimeString);
        this.pageToken = pageToken;
        // If the parcel had no field 5, data is null here and Collections.unmodifiableList throws
        // NullPointerException.
        this.data = Collections.unmodifiableList(data);
    }

    @Override
    @NonNull
    public List<SeriesData> getData() {
        return data;
    }

    @Override
    @NonNull
    public SeriesDataType getDataType() {
        return dataType;
    }

    @Nullable
    @Override
    public LocalDateTime getEndLocalDateTime() {
        return endLocalDateTime;
    }

    @Nullable
    @Override
    public Instant getEndTime() {
        return endTime;
    }

    @Nullable
    public String getPageToken() {
        return pageToken;
    }

    @Nullable
    @Override
    public LocalDateTime getStartLocalDateTime() {
        return startLocalDateTime;
    }

    @Nullable
    @Override
    public Instant getStartTime() {
        return startTime;
    }
}

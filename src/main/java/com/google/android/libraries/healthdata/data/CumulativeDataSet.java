/*
 * Groups cumulative data entries of one data type over a time range. The range is given as
 * Instants or as LocalDateTimes, and toString prefers the Instants. A set is made either through
 * Builder, which copies the type, time spec and built list, or through CumulativeDataSetCreator.
 * That creator decodes the six fields written by writeToParcel and calls the annotated
 * constructor, which turns the serialized forms back into objects. equals, hashCode and toString
 * all read the same six fields.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.internal.ParcelTables;
import com.google.android.libraries.healthdata.internal.DataHolder;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Class used to group cumulative values of the same type.
 *
 * @see DataSet
 */
@SafeParcelable.Class(creator = "CumulativeDataSetCreator")
public final class CumulativeDataSet extends AbstractSafeParcelable
        implements DataSet<CumulativeDataType, CumulativeData> {

    /** Creator for the class. */
    @NonNull
    public static final Parcelable.Creator<CumulativeDataSet> CREATOR =
            new CumulativeDataSetCreator();

    /**
     * Held as the type object but parceled as its name, which the annotated constructor resolves
     * back through DataTypeHelper.
     */
    @Field(id = 1, getter = "getDataTypeName", type = "java.lang.String")
    private final CumulativeDataType dataType;

    /**
     * Parceled as epoch milliseconds, so any sub-millisecond part is dropped. For example,
     * Instant.ofEpochSecond(10, 1_500_000) is written as 10001.
     */
    @Nullable
    @Field(id = 2, getter = "getSerializedStartTime", type = "java.lang.Long")
    private final Instant startTime;

    @Nullable
    @Field(id = 3, getter = "getSerializedEndTime", type = "java.lang.Long")
    private final Instant endTime;

    /**
     * Parceled as LocalDateTime.toString() text, and null when unset, because field 4 is written
     * as a String.
     */
    @Nullable
    @Field(id = 4, getter = "getStartLocalDateTimeString", type = "java.lang.String")
    private final LocalDateTime startLocalDateTime;

    @Nullable
    @Field(id = 5, getter = "getEndLocalDateTimeString", type = "java.lang.String")
    private final LocalDateTime endLocalDateTime;

    /**
     * Parceled as a DataHolder table built by ParcelTables and rebuilt from it with
     * CumulativeData.CREATOR.
     */
    @Field(
            id = 6,
            getter = "getCumulativeDataHolder",
            type = "com.google.android.libraries.healthdata.internal.DataHolder")
    private final List<CumulativeData> data;

    @Constructor
    CumulativeDataSet(
            @Param(id = 1) String dataTypeName,
            @Nullable @Param(id = 2) Long serializedStartTime,
            @Nullable @Param(id = 3) Long serializedEndTime,
            @Nullable @Param(id = 4) String startLocalDateTimeString,
            @Nullable @Param(id = 5) String endLocalDateTimeString,
            @Param(id = 6) DataHolder dataBuffer) {
        // The cast throws ClassCastException if the name resolves to a non-null type that is not a
        // CumulativeDataType.
        this.dataType = (CumulativeDataType) DataTypeHelper.dataTypeFromName(dataTypeName);
        this.startTime = TimeConverter.toInstant(serializedStartTime);
        this.endTime = TimeConverter.toInstant(serializedEndTime);
        this.startLocalDateTime = TimeConverter.toLocalDateTime(startLocalDateTimeString);
        this.endLocalDateTime = TimeConverter.toLocalDateTime(endLocalDateTimeString);
        // The entries come back from the parceled table, decoded one by one with
        // CumulativeData.CREATOR.
        this.data = ParcelTables.fromTable(dataBuffer, CumulativeData.CREATOR);
    }

    /**
     * All four times come from the builder's timeSpec, so whichever pair it holds, Instant or
     * local, is set and the other may stay null.
     */
    CumulativeDataSet(Builder builder) {
        dataType = builder.dataType;
        startTime = builder.timeSpec.getStartTime();
        endTime = builder.timeSpec.getEndTime();
        startLocalDateTime = builder.timeSpec.getStartLocalDateTime();
        endLocalDateTime = builder.timeSpec.getEndLocalDateTime();
        // The builder's list is wrapped, so callers of getData cannot add or remove entries on a
        // set built this way.
        this.data = Collections.unmodifiableList(builder.dataBuilder.build());
    }

    /**
     * Provides a builder for creating instances of {@link CumulativeDataSet}.
     *
     * @param dataType DataType of this set.
     * @return new {@link Builder} instance.
     */
    @NonNull
    public static Builder builder(@NonNull CumulativeDataType dataType) {
        return new Builder(dataType);
    }

    /** Builder with a fluent API for instances of {@link CumulativeDataSet}. */
    public static final class Builder
            extends AbstractDataSetBuilder<Builder, CumulativeData, CumulativeDataSet,
                    CumulativeDataType> {

        Builder(CumulativeDataType dataType) {
            super(dataType);
        }

        /**
         * Lets the base builder's fluent setters return this concrete Builder type.
         */
        @NonNull
        protected Builder getThis() {
            return this;
        }

        /**
         * The base builder's hook for producing the set. It hands this builder to the
         * package-private constructor, which reads dataType, timeSpec and dataBuilder from it.
         */
        @Override
        @NonNull
        protected CumulativeDataSet getBuiltInstance() {
            return new CumulativeDataSet(this);
        }
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof CumulativeDataSet)) {
            return false;
        }

        CumulativeDataSet that = (CumulativeDataSet) other;
        // The data lists are compared with List.equals, so two sets whose entries are equal but in
        // a different order are not equal.
        return Objects.equals(this.startTime, that.startTime)
                && Objects.equals(this.endTime, that.endTime)
                && Objects.equals(this.dataType, that.dataType)
                && Objects.equals(this.startLocalDateTime, that.startLocalDateTime)
                && Objects.equals(this.endLocalDateTime, that.endLocalDateTime)
                && Objects.equals(this.data, that.data);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, which keeps the two consistent.
        return Arrays.hashCode(
                new Object[] {
                    dataType, startTime, endTime, startLocalDateTime, endLocalDateTime, data
                });
    }

    @Override
    @NonNull
    public String toString() {
        StringBuilder builder = new StringBuilder(CumulativeDataSet.class.getSimpleName());
        // Shows the Instant bound when present and otherwise the local one; when both are null,
        // "null" is appended.
        builder.append(" ")
                .append(getStartTime() != null ? getStartTime() : getStartLocalDateTime())
                .append(" - ")
                .append(getEndTime() != null ? getEndTime() : getEndLocalDateTime());
        builder.append(" [");
        // Each entry is followed by ", ", so two entries a and b print as "[a, b, ]".
        data.stream().forEach(value -> builder.append(value).append(", "));
        builder.append("]");
        return builder.toString();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The flag only matters for the nested table at field 6, whose writeToParcel receives
        // these flags; the other fields ignore them.
        flags |= Parcelable.PARCELABLE_WRITE_RETURN_VALUE;

        int position = SafeParcelWriter.beginObjectHeader(dest);
        // Writes the type's name, the same form DataTypeHelper.dataTypeFromName reads back in the
        // annotated constructor.
        SafeParcelWriter.writeString(dest, 1, dataType.getName(), false);
        SafeParcelWriter.writeLongObject(
                dest, 2, startTime != null ? startTime.toEpochMilli() : null, false);
        SafeParcelWriter.writeLongObject(
                dest, 3, endTime != null ? endTime.toEpochMilli() : null, false);
        SafeParcelWriter.writeString(
                dest, 4, startLocalDateTime != null ? startLocalDateTime.toString() : null, false);
        SafeParcelWriter.writeString(
                dest, 5, endLocalDateTime != null ? endLocalDateTime.toString() : null, false);
        // Converts the entry list to a table on every write; the matching read is
        // ParcelTables.fromTable.
        SafeParcelWriter.writeParcelable(dest, 6, ParcelTables.toTable(this.data), flags, false);
        SafeParcelWriter.finishObjectHeader(dest, position);
    }

    @Override
    @Nullable
    public LocalDateTime getStartLocalDateTime() {
        return startLocalDateTime;
    }

    @Override
    @Nullable
    public LocalDateTime getEndLocalDateTime() {
        return endLocalDateTime;
    }

    @Override
    @NonNull
    public CumulativeDataType getDataType() {
        return dataType;
    }

    @Override
    @Nullable
    public Instant getStartTime() {
        return startTime;
    }

    @Override
    @Nullable
    public Instant getEndTime() {
        return endTime;
    }

    @Override
    @NonNull
    public List<CumulativeData> getData() {
        // Returns the stored list itself, not a copy.
        return data;
    }
}

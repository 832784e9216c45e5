/*
 * Describes a request to read series data of one type: the result limit, page size and token, an
 * optional data origin, the ordering, and whether sample data is included. It is built with
 * builder(type), whose Builder adds the sample-data flag to the settings inherited from
 * RequestBuilder. It crosses processes as a SafeParcelable, with writeToParcel and
 * SeriesReadSpecCreator sharing field ids 1 to 7. equals and hashCode cover all seven fields.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.Arrays;

/**
 * A specification for reading {@link SeriesData}.
 */
@SafeParcelable.Class(creator = "SeriesReadSpecCreator")
public class SeriesReadSpec extends AbstractSafeParcelable implements
        ReadSpec<SeriesDataType> {

    @NonNull
    public static final Parcelable.Creator<SeriesReadSpec> CREATOR = new SeriesReadSpecCreator();

    /** Builder for {@link SeriesReadSpec}. */
    public static final class Builder extends RequestBuilder<Builder, SeriesDataType,
            SeriesReadSpec> {

        /**
         * Set to true in the constructor. The creator's default for a missing field 7 is false,
         * but writeToParcel always writes field 7.
         */
        private boolean sampleDataIncluded;

        Builder(SeriesDataType dataType) {
            super(dataType);
            sampleDataIncluded = true;
        }

        /**
         * Sets whether sample data should be included in the response. Default value is true.
         */
        @NonNull
        public Builder setSampleDataIncluded(boolean sampleDataIncluded) {
            this.sampleDataIncluded = sampleDataIncluded;
            return this;
        }

        @NonNull
        @Override
        protected SeriesReadSpec getBuiltInstance() {
            // Copies the builder's values into the new spec at this moment, so later setter calls
            // do not affect it.
            return new SeriesReadSpec(this);
        }

        @NonNull
        protected Builder getThis() {
            return this;
        }
    }

    /**
     * Parceled as the type's name and resolved back through SeriesDataTypes.fromName.
     */
    @SafeParcelable.Field(getter = "getDataTypeName", id = 1, type = "java.lang.String")
    private final SeriesDataType dataType;
    /**
     * Primitive ints are always written, so the creator's default of 0 applies only to a parcel
     * that lacks the field.
     */
    @SafeParcelable.Field(getter = "getLimit", id = 2) private final int limit;
    @SafeParcelable.Field(getter = "getPageSize", id = 3) private final int pageSize;
    @Nullable @SafeParcelable.Field(getter = "getPageToken", id = 4)
    private final String pageToken;
    /**
     * Parceled as a nested parcelable, and a null origin is left out, so the creator keeps null.
     */
    @Nullable @SafeParcelable.Field(getter = "getDataOrigin", id = 5)
    private final DataOrigin dataOrigin;
    @SafeParcelable.Field(getter = "getOrdering", id = 6) @Ordering private final int ordering;
    @SafeParcelable.Field(getter = "isSampleDataIncluded", id = 7)
    private final boolean sampleDataIncluded;

    /** Returns a new {@link Builder} for the given data type. */
    @NonNull
    public static Builder builder(@NonNull SeriesDataType dataType) {
        return new Builder(dataType);
    }

    /**
     * Reads dataType, limit, pageSize, pageToken, dataOrigin and ordering from state inherited
     * from RequestBuilder, and sampleDataIncluded from this Builder.
     */
    SeriesReadSpec(Builder builder) {
        this.dataType = builder.dataType;
        this.limit = builder.limit;
        this.pageSize = builder.pageSize;
        this.pageToken = builder.pageToken;
        this.dataOrigin = builder.dataOrigin;
        this.ordering = builder.ordering;
        this.sampleDataIncluded = builder.sampleDataIncluded;
    }

    @Override
    public boolean equals(@Nullable Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SeriesReadSpec)) {
            return false;
        }
        SeriesReadSpec other = (SeriesReadSpec) object;
        // Primitive fields are compared with == first, so a mismatch there ends the test before
        // any equals call on the object fields.
        return this.limit == other.limit
                && this.pageSize == other.pageSize
                && this.ordering == other.ordering
                && this.sampleDataIncluded == other.sampleDataIncluded
                && SeriesReadSpecEquality.isEqual(this.dataType, other.dataType)
                && SeriesReadSpecEquality.isEqual(this.pageToken, other.pageToken)
                && SeriesReadSpecEquality.isEqual(this.dataOrigin, other.dataOrigin);
    }

    @Override
    public int hashCode() {
        // The int and boolean fields are boxed into the array, and the fields match those in
        // equals, so equal specs share a hash code.
        return Arrays.hashCode(
                new Object[] {
                        this.dataType,
                        this.limit,
                        this.pageSize,
                        this.pageToken,
                        this.dataOrigin,
                        this.ordering,
                        this.sampleDataIncluded
                });
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        // Every field is written on each call, and only pageToken and dataOrigin are omitted, when
        // they are null.
        SafeParcelWriter.writeString(parcel, 1, this.dataType.getName(), false);
        SafeParcelWriter.writeInt(parcel, 2, getLimit());
        SafeParcelWriter.writeInt(parcel, 3, getPageSize());
        SafeParcelWriter.writeString(parcel, 4, getPageToken(), false);
        // flags are passed through to the nested DataOrigin's own parceling.
        SafeParcelWriter.writeParcelable(parcel, 5, getDataOrigin(), flags, false);
        SafeParcelWriter.writeInt(parcel, 6, getOrdering());
        SafeParcelWriter.writeBoolean(parcel, 7, isSampleDataIncluded());
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }

    /**
     * Used by SafeParcelable.
     */
    @SafeParcelable.Constructor
    SeriesReadSpec(
            @SafeParcelable.Param(id = 1) String dataTypeName,
            @SafeParcelable.Param(id = 2) int limit,
            @SafeParcelable.Param(id = 3) int pageSize,
            @Nullable @SafeParcelable.Param(id = 4) String pageToken,
            @Nullable @SafeParcelable.Param(id = 5) DataOrigin dataOrigin,
            @SafeParcelable.Param(id = 6) @Ordering int ordering,
            @SafeParcelable.Param(id = 7) boolean sampleDataIncluded) {
        // Throws IllegalArgumentException for a name that is not a registered series type, so the
        // unparcel fails.
        this.dataType = SeriesDataTypes.fromName(dataTypeName);
        this.limit = limit;
        this.pageSize = pageSize;
        this.pageToken = pageToken;
        this.dataOrigin = dataOrigin;
        this.ordering = ordering;
        this.sampleDataIncluded = sampleDataIncluded;
    }

    @Nullable
    @Override
    public DataOrigin getDataOrigin() {
        return dataOrigin;
    }

    @NonNull
    @Override
    public SeriesDataType getDataType() {
        return dataType;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    @Override
    @Ordering
    public int getOrdering() {
        return ordering;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Nullable
    @Override
    public String getPageToken() {
        return pageToken;
    }

    /**
     * Returns the builder's flag, which defaults to true, and writeToParcel writes it under id 7.
     */
    public boolean isSampleDataIncluded() {
        return sampleDataIncluded;
    }
}

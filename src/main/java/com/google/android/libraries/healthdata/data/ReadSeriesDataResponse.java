/*
 * Holds one SeriesData read from a series and carries it across a Parcel in the SafeParcel format.
 * Callers get instances through with or the Builder, and only the Builder refuses a missing
 * SeriesData. ReadSeriesDataResponseCreator rebuilds instances through the package-private
 * constructor, which takes whatever was read. writeToParcel and the creator must agree on field id
 * 1 for data.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.internal.Preconditions;

import java.util.Objects;

/** A response containing data read from a particular series. */
@SafeParcelable.Class(creator = "ReadSeriesDataResponseCreator")
public final class ReadSeriesDataResponse extends AbstractSafeParcelable {

    /**
     * Parcelable looks this field up by name to rebuild instances, so it must stay public, static
     * and named CREATOR.
     */
    @NonNull
    public static final Parcelable.Creator<ReadSeriesDataResponse> CREATOR =
            new ReadSeriesDataResponseCreator();

    @SafeParcelable.Field(getter = "getData", id = 1)
    private final SeriesData data;

    /**
     * Package-private and unchecked so the creator can pass data straight from the parcel, even
     * null.
     */
    @SafeParcelable.Constructor
    ReadSeriesDataResponse(@SafeParcelable.Param(id = 1) SeriesData data) {
        this.data = data;
    }

    /**
     * Returns a new {@link ReadSeriesDataResponse} instance with the associated {@link SeriesData}.
     */
    @NonNull
    public static ReadSeriesDataResponse with(@NonNull SeriesData data) {
        return new ReadSeriesDataResponse(data);
    }

    /**
     * Equal only to another ReadSeriesDataResponse with equal data; two instances both holding
     * null data are equal.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof ReadSeriesDataResponse) {
            ReadSeriesDataResponse response = (ReadSeriesDataResponse) o;
            return ReadSeriesDataResponse$$ExternalSyntheticBackport1.objectsEqual(data, response.data);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal data gives equal hashes, and null data hashes to 0.
        return Objects.hashCode(data);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // prefix marks where the object header starts; finishObjectHeader needs it to record the
        // written length, which the creator later reads as its end bound.
        int prefix = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeParcelable(dest, 1, getData(), flags, false /* isNullable */);
        SafeParcelWriter.finishObjectHeader(dest, prefix);
    }

    /**
     * Returns a new {@link Builder} instance with no fields set.
     */
    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * The {@link SeriesData} containing data for a given series.
     *
     * <p>This is a required field.
     */
    @NonNull
    public SeriesData getData() {
        return data;
    }

    /**
     * Builder for {@link ReadSeriesDataResponse}.
     */
    public static final class Builder {

        private SeriesData data;

        /**
         * Returns the constructed {@link ReadSeriesDataResponse}.
         */
        @NonNull
        public ReadSeriesDataResponse build() {
            // This is the only check on data; with and the parcel constructor skip it.
            Preconditions.checkState(data != null, "Data must be set.");
            return new ReadSeriesDataResponse(data);
        }

        @NonNull
        public Builder setData(@NonNull SeriesData data) {
            this.data = data;
            return this;
        }
    }
}

package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.internal.Preconditions;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.Objects;

/**
 * Identifies the origin of a {@link Data} object. Includes application ID and device ID.
 *
 * <p>Example usages:
 *
 * <pre>{@code
 * DataOrigin.fromDevice("000A12345678");
 * }</pre>
 *
 * <pre>{@code
 * DataOrigin.builder().setDeviceId("000A12345678").build();
 * }</pre>
 */
@SafeParcelable.Class(creator = "DataOriginCreator")
public final class DataOrigin extends AbstractSafeParcelable {

    /** Application ID for data aggregated across all applications. */
    @NonNull
    public static final String ALL_APPLICATIONS = "_all_applications";

    /** Device ID for data aggregated across all devices. */
    @NonNull
    public static final String ALL_DEVICES = "_all_devices";

    /** Device ID of the local device. */
    @NonNull public static final String LOCAL_DEVICE = "_local_device";

    /** Application ID of the platform. */
    @NonNull public static final String PLATFORM = "_platform";

    /** Creator for the class. */
    @NonNull
    public static final Parcelable.Creator<DataOrigin> CREATOR = new DataOriginCreator();

    /**
     * Written and read as field 1. DataOriginCreator reads id 1 as the application id, so ids 1
     * and 2 must not be swapped.
     */
    @Field(id = 1, getter = "getApplicationId")
    private final String applicationId;

    @Field(id = 2, getter = "getDeviceId")
    private final String deviceId;

    /**
     * Takes nullable values because DataOriginCreator passes null for any field missing from the
     * parcel. No checks run here.
     */
    @Constructor
    DataOrigin(
            @Nullable @Param(id = 1) String applicationId,
            @Nullable @Param(id = 2) String deviceId) {
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }

    /**
     * Returns a DataOrigin matching all origins (aggregating among all applications and all
     * devices).
     */
    @NonNull
    public static DataOrigin all() {
        // Both constants are non-empty, so this always passes the checks in from().
        return DataOrigin.from(ALL_APPLICATIONS, ALL_DEVICES);
    }

    /**
     * Constructs a DataOrigin object with the specified applicationId and deviceId, throwing if
     * either are null or empty.
     */
    @NonNull
    public static DataOrigin from(@NonNull String applicationId, @NonNull String deviceId) {
        // These checks run before construction, so from() never returns an origin with a null or
        // empty id. fromApp, fromDevice, fromPlatform and all() all go through here.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(applicationId), "Application ID can't be null or empty");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(deviceId), "Device ID can't be null or empty");
        return new DataOrigin(applicationId, deviceId);
    }

    /**
     * Constructs a DataOrigin object with a specified applicationId and ALL_DEVICES as the device
     * id.
     */
    @NonNull
    public static DataOrigin fromApp(@NonNull String applicationId) {
        return DataOrigin.from(applicationId, ALL_DEVICES);
    }

    /**
     * Constructs a DataOrigin object with a specified deviceId and ALL_APPLICATIONS as the
     * application id.
     */
    @NonNull
    public static DataOrigin fromDevice(@NonNull String deviceId) {
        return DataOrigin.from(ALL_APPLICATIONS, deviceId);
    }

    /**
     * Constructs a DataOrigin object with a specified PLATFORM as the application id and
     * ALL_DEVICES as the device id.
     */
    @NonNull
    public static DataOrigin fromPlatform() {
        return DataOrigin.from(PLATFORM, ALL_DEVICES);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof DataOrigin)) {
            return false;
        }

        DataOrigin that = (DataOrigin) other;
        // Objects.equals lets origins with null ids compare equal. The compared fields must stay
        // in step with hashCode.
        return Objects.equals(this.applicationId, that.applicationId)
                && Objects.equals(this.deviceId, that.deviceId);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {applicationId, deviceId});
    }

    @Override
    @NonNull
    public String toString() {
        // For example, fromPlatform() prints "Application ID: _platform", a newline, then "Device
        // ID: _all_devices".
        return "Application ID: " + applicationId + "\nDevice ID: " + deviceId;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Field ids here must match DataOriginCreator. The false argument leaves a null id out of
        // the parcel, and the reader then keeps it null.
        int position = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, getApplicationId(), false);
        SafeParcelWriter.writeString(dest, 2, getDeviceId(), false);
        SafeParcelWriter.finishObjectHeader(dest, position);
    }

    /** Returns a {@link Builder} instance for providing details of {@link DataOrigin} instance. */
    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder with a fluent API for instances of {@link DataOrigin}.
     *
     * <p>Example usage:
     *
     * <pre>{@code
     * DataOrigin dataOrigin = DataOrigin.builder().setDeviceId("000A12345678").build();
     * }</pre>
     */
    public static final class Builder {

        /**
         * With no setter called, build() gives an origin equal to all().
         */
        @NonNull private String applicationId = DataOrigin.ALL_APPLICATIONS;
        @NonNull private String deviceId = DataOrigin.ALL_DEVICES;

        /**
         * Set application id for the {@link DataOrigin}. Application id value is defaulted to
         * {@link DataOrigin#ALL_APPLICATIONS} if not provided.
         *
         * @param applicationId String representing id of application.
         * @return {@link Builder} instance representing this builder.
         */
        @NonNull
        public Builder setApplicationId(@NonNull String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        /**
         * Set device id for the {@link DataOrigin}. Device id value is defaulted to {@link
         * DataOrigin#ALL_DEVICES} if not provided.
         *
         * @param deviceId String representing id of device.
         * @return {@link Builder} instance representing this builder.
         */
        @NonNull
        public Builder setDeviceId(@NonNull String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /** Builds an instance of {@link DataOrigin} in this builder. */
        @NonNull
        public DataOrigin build() {
            // Goes through from(), so the same null and empty checks apply as for every other
            // factory.
            return DataOrigin.from(applicationId, deviceId);
        }
    }

    /** Returns the unique application ID the data was sourced from. */
    @NonNull
    public String getApplicationId() {
        return applicationId;
    }

    /** Returns the unique device id the data was recorded from. */
    @NonNull
    public String getDeviceId() {
        return deviceId;
    }
}

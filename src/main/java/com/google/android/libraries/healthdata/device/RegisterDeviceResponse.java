/*
 * Carries the device uid returned when a device is registered, sent across processes as a safe
 * parcel with one string field under id 1. Instances come from the builder, which insists the uid
 * is set, or from RegisterDeviceResponseCreator when read back from a parcel.
 */
package com.google.android.libraries.healthdata.device;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.internal.Preconditions;

import java.util.Objects;

/** The {@code RegisterDeviceResponse} object for registering device information. */
@SafeParcelable.Class(creator = "RegisterDeviceResponseCreator")
public final class RegisterDeviceResponse extends AbstractSafeParcelable {

  /**
   * Parcel readers rebuild instances through this creator, which reads the field that
   * writeToParcel writes under id 1.
   */
  @NonNull
  public static final Parcelable.Creator<RegisterDeviceResponse> CREATOR =
      new RegisterDeviceResponseCreator();

  @Field(id = 1, getter = "getDeviceUid")
  private final String deviceUid;

  /**
   * Package-private, so outside this package instances come only from the builder or from the
   * creator, which passes whatever uid the parcel held.
   */
  @Constructor
  RegisterDeviceResponse(@Param(id = 1) String deviceUid) {
    this.deviceUid = deviceUid;
  }

  @Override
  public boolean equals(@Nullable Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof RegisterDeviceResponse)) {
      return false;
    }
    RegisterDeviceResponse response = (RegisterDeviceResponse) object;
    // Two responses are equal exactly when their uid strings are equal, which matches hashCode
    // below.
    return deviceUid.equals(response.deviceUid);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(deviceUid);
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    // The header marks where the object starts and finishObjectHeader fills in its size, so
    // readers can find its end; with false, a null uid is left out instead of being written as
    // null.
    int size = SafeParcelWriter.beginObjectHeader(dest);
    SafeParcelWriter.writeString(dest, 1, getDeviceUid(), false);
    SafeParcelWriter.finishObjectHeader(dest, size);
  }

  /** Creates a new RegisterDeviceResponse builder. */
  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  /** Returns the device uid. */
  @NonNull
  public String getDeviceUid() {
    return deviceUid;
  }

  /** Builder class for {@link RegisterDeviceResponse}. */
  public static final class Builder {
    private String deviceUid;

    private Builder() {}

    /** Sets the device uid. */
    @NonNull
    public Builder setDeviceUid(@NonNull String deviceUid) {
      this.deviceUid = deviceUid;
      return this;
    }

    @NonNull
    public RegisterDeviceResponse build() {
      // Refuses to build before setDeviceUid has been called, so responses from the builder always
      // carry a uid.
      Preconditions.checkState(deviceUid != null, "Device uid must be set");
      return new RegisterDeviceResponse(deviceUid);
    }
  }
}

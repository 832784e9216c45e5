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

/** Request to register a new device. */
@SafeParcelable.Class(creator = "RegisterDeviceRequestCreator")
public final class RegisterDeviceRequest extends AbstractSafeParcelable {

  /**
   * New device to register.
   *
   * <p><b>Required.</b>
   */
  @NonNull
  @SafeParcelable.Field(id = 1, getter = "getDevice")
  private final Device device;

  /**
   * Called by Builder after its null check and by RegisterDeviceRequestCreator with whatever it
   * read.
   */
  @SafeParcelable.Constructor
  RegisterDeviceRequest(@NonNull @SafeParcelable.Param(id = 1) Device device) {
    this.device = device;
  }

  /** Compares this RegisterDeviceRequest instance with the specified RegisterDeviceRequest. */
  @Override
  public boolean equals(@Nullable Object that) {
    if (this == that) {
      return true;
    }
    if (!(that instanceof RegisterDeviceRequest)) {
      return false;
    }
    RegisterDeviceRequest other = (RegisterDeviceRequest) that;
    // Delegates to Device.equals, which ignores the local flag. Requests whose devices differ only
    // in local therefore compare equal.
    return java.util.Objects.equals(device, other.device);
  }

  /** Returns a hash code value for this RegisterDeviceRequest. */
  @Override
  public int hashCode() {
    // Consistent with equals, since Device.hashCode also leaves out local.
    return Objects.hashCode(device);
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    int size = SafeParcelWriter.beginObjectHeader(dest);
    // Writes the device as a nested object with its own header, and flags are handed on to
    // Device.writeToParcel. Id 1 must match RegisterDeviceRequestCreator.
    SafeParcelWriter.writeParcelable(dest, 1, getDevice(), flags, false);
    SafeParcelWriter.finishObjectHeader(dest, size);
  }

  /** Builder for {@link RegisterDeviceRequest}. */
  public static final class Builder {

    @Nullable private Device device;

    /** Creates an instance of {@link RegisterDeviceRequest}. */
    @NonNull
    public RegisterDeviceRequest build() {
      // A device is required to register.
      Preconditions.checkState(device != null, "Device must be set");
      return new RegisterDeviceRequest(device);
    }

    /**
     * Sets the device to be registered.
     *
     * <p><b>Required</b>
     */
    @NonNull
    public Builder setDevice(@NonNull Device device) {
      this.device = device;
      return this;
    }

    /**
     * Private, so a request is always started from builder().
     */
    private Builder() {}
  }

  /** Returns a new builder for {@link RegisterDeviceRequest}. */
  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  /**
   * New device to register.
   *
   * <p><b>Required.</b>
   */
  @NonNull
  public Device getDevice() {
    return device;
  }

  @NonNull
  public static final Parcelable.Creator<RegisterDeviceRequest> CREATOR = new RegisterDeviceRequestCreator();
}

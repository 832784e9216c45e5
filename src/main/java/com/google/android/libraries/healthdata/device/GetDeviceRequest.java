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

/** Request to read a device. */
@SafeParcelable.Class(creator = "GetDeviceRequestCreator")
public final class GetDeviceRequest extends AbstractSafeParcelable {

  /**
   * Uid of the device to read.
   *
   * <p><b>Required.</b>
   */
  @NonNull
  @SafeParcelable.Field(id = 1, getter = "getDeviceUid")
  private final String deviceUid;

  /**
   * Called by Builder after its null check and by GetDeviceRequestCreator with whatever it read.
   * The constructor itself checks nothing.
   */
  @SafeParcelable.Constructor
  GetDeviceRequest(@NonNull @SafeParcelable.Param(id = 1) String deviceUid) {
    this.deviceUid = deviceUid;
  }

  /** Compares this GetDeviceRequest instance with the specified GetDeviceRequest. */
  @Override
  public boolean equals(@Nullable Object that) {
    if (this == that) {
      return true;
    }
    if (!(that instanceof GetDeviceRequest)) {
      return false;
    }
    GetDeviceRequest other = (GetDeviceRequest) that;
    // The uid match is exact String equality, so letter case counts.
    return deviceUid.equals(other.deviceUid);
  }

  /** Returns a hash code value for this GetDeviceRequest. */
  @Override
  public int hashCode() {
    // Hashes the only field that equals compares, which keeps the two consistent.
    return Objects.hashCode(deviceUid);
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    int size = SafeParcelWriter.beginObjectHeader(dest);
    // Id 1 must match GetDeviceRequestCreator. With writeNull false, a null uid would be left out
    // rather than written.
    SafeParcelWriter.writeString(dest, 1, getDeviceUid(), false);
    SafeParcelWriter.finishObjectHeader(dest, size);
  }

  /** Builder for {@link GetDeviceRequest}. */
  public static final class Builder {

    @Nullable private String deviceUid;

    /** Creates an instance of {@link GetDeviceRequest}. */
    @NonNull
    public GetDeviceRequest build() {
      // The uid is the only required value of the request.
      Preconditions.checkState(deviceUid != null, "Device uid must be set");
      return new GetDeviceRequest(deviceUid);
    }

    /**
     * Sets the uid of the device to be read.
     *
     * <p><b>Required.</b>
     */
    @NonNull
    public Builder setDeviceUid(@NonNull String deviceUid) {
      this.deviceUid = deviceUid;
      return this;
    }

    /**
     * Private, so a request is always started from builder().
     */
    private Builder() {}
  }

  /** Returns a new builder for {@link GetDeviceRequest}. */
  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Uid of the device to read.
   *
   * <p><b>Required.</b>
   */
  @NonNull
  public String getDeviceUid() {
    return deviceUid;
  }

  @NonNull
  public static final Parcelable.Creator<GetDeviceRequest> CREATOR = new GetDeviceRequestCreator();
}

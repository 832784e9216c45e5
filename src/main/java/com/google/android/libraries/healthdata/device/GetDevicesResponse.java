/*
 * Holds the list of Device objects returned by a read and parcels it as a typed list under field
 * id 1, with each Device written by its own writeToParcel. The Builder collects devices in call
 * order into an ImmutableListBuilder and hands its result to the constructor.
 * GetDevicesResponseCreator rebuilds the list as an ArrayList through Device.CREATOR.
 */
package com.google.android.libraries.healthdata.device;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.internal.ImmutableListBuilder;

import java.util.List;
import java.util.Objects;

/** Response after reading devices. */
@SafeParcelable.Class(creator = "GetDevicesResponseCreator")
public final class GetDevicesResponse extends AbstractSafeParcelable {

  /**
   * Requested devices.
   *
   * <p><b>Required.</b>
   */
  @NonNull
  @SafeParcelable.Field(id = 1, getter = "getDevices")
  private final List devices;

  @SafeParcelable.Constructor
  GetDevicesResponse(@NonNull @SafeParcelable.Param(id = 1) List devices) {
    // Keeps the given list reference as it is, with no copy.
    this.devices = devices;
  }

  /** Compares this GetDevicesResponse instance with the specified GetDevicesResponse. */
  @Override
  public boolean equals(@Nullable Object that) {
    if (this == that) {
      return true;
    }
    if (!(that instanceof GetDevicesResponse)) {
      return false;
    }
    GetDevicesResponse other = (GetDevicesResponse) that;
    // Compares the lists element by element in order using Device.equals, so the local flag of
    // each device plays no part.
    return java.util.Objects.equals(devices, other.devices);
  }

  /** Returns a hash code value for this GetDevicesResponse. */
  @Override
  public int hashCode() {
    return Objects.hashCode(devices);
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    int size = SafeParcelWriter.beginObjectHeader(dest);
    SafeParcelWriter.writeTypedList(dest, 1, getDevices(), false);
    SafeParcelWriter.finishObjectHeader(dest, size);
  }

  /** Builder for {@link GetDevicesResponse}. */
  public static final class Builder {

    /**
     * Shared by addDevice and addDevices, and both append, so repeated calls add up rather than
     * replace.
     */
    @NonNull
    private final ImmutableListBuilder<Device> devices = new ImmutableListBuilder<>();

    /** Adds a device entity. */
    @NonNull
    public Builder addDevice(@NonNull Device device) {
      devices.add(device);
      return this;
    }

    /** Adds device entities. */
    @NonNull
    public Builder addDevices(@NonNull List<Device> subDevices) {
      devices.addAll(subDevices);
      return this;
    }

    /** Creates an instance of {@link GetDevicesResponse}. */
    @NonNull
    public GetDevicesResponse build() {
      // Nothing requires a device to be added, so build works with none.
      return new GetDevicesResponse(devices.build());
    }

    private Builder() {}
  }

  /** Returns a new builder for {@link GetDevicesResponse}. */
  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Requested devices.
   *
   * <p><b>Required.</b>
   */
  @NonNull
  public List<Device> getDevices() {
    // Returns the stored list itself, typed as List<Device> from the raw field. After unparceling,
    // this is the ArrayList the creator built.
    return devices;
  }

  @NonNull
  public static final Parcelable.Creator<GetDevicesResponse> CREATOR = new GetDevicesResponseCreator();
}

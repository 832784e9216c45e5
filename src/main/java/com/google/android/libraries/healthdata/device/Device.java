package com.google.android.libraries.healthdata.device;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.internal.Preconditions;

import java.util.Arrays;
import java.util.Objects;

/** Device information. */
@SafeParcelable.Class(creator = "DeviceCreator")
public final class Device extends AbstractSafeParcelable {

  /**
   * Device manufacturer.
   *
   * <p><b>Required</b>
   */
  @NonNull
  @SafeParcelable.Field(id = 2, getter = "getManufacturer")
  private final String manufacturer;

  /**
   * Device model.
   *
   * <p><b>Required</b>
   */
  @NonNull
  @SafeParcelable.Field(id = 3, getter = "getModel")
  private final String model;

  /**
   * Device type.
   *
   * <p><b>Optional</b>
   */
  @DeviceType
  @NonNull
  @SafeParcelable.Field(id = 4, getter = "getType")
  private final String type;

  /**
   * Unique ID for this device. Read-only once set.
   *
   * <p><b>Optional</b>
   */
  @Nullable
  @SafeParcelable.Field(id = 1, getter = "getUid")
  private final String uid;

  /** Whether the device is local. */
  @SafeParcelable.Field(id = 5, getter = "isLocal")
  private final boolean local;

  /**
   * Called by Builder after its checks and by DeviceCreator with whatever it read. The constructor
   * stores the values as given and checks nothing itself.
   */
  @SafeParcelable.Constructor
  Device(
      @SafeParcelable.Param(id = 1) String uid,
      @NonNull @SafeParcelable.Param(id = 2) String manufacturer,
      @NonNull @SafeParcelable.Param(id = 3) String model,
      @DeviceType @NonNull @SafeParcelable.Param(id = 4) String type,
      @SafeParcelable.Param(id = 5) boolean local) {
    this.uid = uid;
    this.manufacturer = manufacturer;
    this.model = model;
    this.type = type;
    this.local = local;
  }

  /** Builder for {@link Device}. */
  public static final class Builder {

    @Nullable private String uid;
    @Nullable private String manufacturer;
    @Nullable private String model;
    /**
     * These defaults apply when the setter is never called: type is DeviceType.UNKNOWN and local
     * is false.
     */
    @DeviceType private String type = DeviceType.UNKNOWN;
    private boolean local = false;

    /** Creates an instance of {@link Device}. */
    @NonNull
    public Device build() {
      // Only manufacturer and model are required. The uid may stay null, and type keeps its
      // default.
      Preconditions.checkState(manufacturer != null, "manufacturer must be set");
      Preconditions.checkState(model != null, "model must be set");
      return new Device(uid, manufacturer, model, type, local);
    }

    /** Sets Device uid. */
    @NonNull
    public Builder setUid(@NonNull String uid) {
      // The uid can be set only once per builder. A second call fails this check, including on a
      // builder from toBuilder() whose device already had a uid.
      Preconditions.checkState(this.uid == null, "UID should be read only");
      this.uid = uid;
      return this;
    }

    /** Sets whether the device is local. */
    @NonNull
    public Builder setIsLocal(boolean isLocal) {
      this.local = isLocal;
      return this;
    }

    /** Sets Device manufacturer. */
    @NonNull
    public Builder setManufacturer(@NonNull String manufacturer) {
      this.manufacturer = manufacturer;
      return this;
    }

    /** Sets Device model. */
    @NonNull
    public Builder setModel(@NonNull String model) {
      this.model = model;
      return this;
    }

    /** Sets Device type. */
    @NonNull
    public Builder setType(@NonNull @DeviceType String type) {
      this.type = type;
      return this;
    }
  }

  /**
   * Compares this Device instance with the specified object and indicates if they are equal.
   *
   * @param other the reference object with which to compare.
   * @return {@code true} if the objects are the same, {@code false} otherwise.
   */
  @Override
  public boolean equals(@Nullable Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof Device)) {
      return false;
    }
    Device otherDevice = (Device) other;
    // The local flag is not compared.
    return Objects.equals(uid, otherDevice.uid) && manufacturer.equals(otherDevice.manufacturer)
        && model.equals(otherDevice.model) && type.equals(otherDevice.type);
  }

  /**
   * Returns a hash code value for this Device.
   */
  @Override
  public int hashCode() {
    // Uses the same four fields as equals and leaves out local, so devices that are equal also
    // hash alike.
    return Arrays.hashCode(new Object[] {uid, manufacturer, model, type});
  }

  /** Returns a builder with the same field values as this. */
  @NonNull
  public Builder toBuilder() {
    Builder builder = builder();
    builder.setManufacturer(getManufacturer());
    builder.setModel(getModel());
    builder.setType(getType());
    builder.setIsLocal(local);
    // A null uid is not passed to setUid, so the returned builder leaves it unset and it can still
    // be set once.
    if (uid != null) {
      builder.setUid(getUid());
    }
    return builder;
  }

  @Override
  @NonNull
  public String toString() {
    return String.format(
        "Device UID: %s\nManufacturer: %s\nModel: %s\nType: %s\nisLocal: %b", uid, manufacturer,
        model, type, local);
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    // beginObjectHeader reserves the header and returns its start. finishObjectHeader then patches
    // in the length, so every field write must sit between the two.
    int size = SafeParcelWriter.beginObjectHeader(dest);
    // With writeNull false, a null uid is left out of the parcel and DeviceCreator keeps its null
    // default. Ids 1 to 5 must match the field annotations and DeviceCreator.
    SafeParcelWriter.writeString(dest, 1, getUid(), false);
    SafeParcelWriter.writeString(dest, 2, getManufacturer(), false);
    SafeParcelWriter.writeString(dest, 3, getModel(), false);
    SafeParcelWriter.writeString(dest, 4, getType(), false);
    SafeParcelWriter.writeBoolean(dest, 5, isLocal());
    SafeParcelWriter.finishObjectHeader(dest, size);
  }

  /** Returns a new builder for {@link Device}. */
  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Returns device manufacturer.
   *
   * <p><b>Required</b>
   */
  @NonNull
  public String getManufacturer() {
    return manufacturer;
  }

  /**
   * Returns device model.
   *
   * <p><b>Required</b>
   */
  @NonNull
  public String getModel() {
    return model;
  }

  /**
   * Returns the device type.
   *
   * <p><b>Optional</b>
   */
  @DeviceType
  @NonNull
  public String getType() {
    return type;
  }

  /**
   * Returns Device unique ID. Read-only.
   *
   * <p><b>Optional</b>
   */
  @NonNull
  public String getUid() {
    return uid;
  }

  public boolean isLocal() {
    return local;
  }

  @NonNull
  public static final Parcelable.Creator<Device> CREATOR = new DeviceCreator();
}

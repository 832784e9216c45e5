/*
 * Pairs a health data type with an integer access type and moves the pair across processes as a
 * safe parcel. The data type travels only as its name under field 1 and the access type as an int
 * under field 2, and the package-private @Constructor turns the name back into a DataType with
 * DataTypeHelper. Instances come from the Builder, which requires a data type, or from create,
 * which goes through that same name-based constructor.
 */
package com.google.android.libraries.healthdata.permission;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.data.DataType;
import com.google.android.libraries.healthdata.data.DataTypeHelper;
import com.google.android.libraries.healthdata.internal.Preconditions;

import java.util.Arrays;

/**
 * Represents a health data permission. It corresponds to a certain data type with a specified
 * access type.
 *
 * Instances of this class are immutable.
 */
@SafeParcelable.Class(creator = "PermissionCreator")
public final class Permission extends AbstractSafeParcelable {

  /**
   * Builder for {@link Permission}.
   *
   */
  public static final class Builder {

    /**
     * Stays 0 unless setAccessType is called before build.
     */
    @AccessType private int accessType;

    private DataType dataType;

    /** Builds the immutable {@link Permission} instance. */
    @NonNull
    public Permission build() {
      // The access type is not checked, so a builder without setAccessType yields a Permission
      // whose access type is 0.
      Preconditions.checkState(this.dataType != null, "DataType must be set.");
      return new Permission(dataType, accessType);
    }

    /** Sets the access type. */
    @NonNull
    public Builder setAccessType(@AccessType int accessType) {
      this.accessType = accessType;
      return this;
    }

    /** Sets the data type. */
    @NonNull
    public Builder setDataType(@NonNull DataType dataType) {
      this.dataType = dataType;
      return this;
    }
  }

  @NonNull public static final Parcelable.Creator<Permission> CREATOR = new PermissionCreator();

  /** Creates a new {@link Builder} for {@link Permission} instance. */
  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  /** Creates a {@link Permission} instance. */
  @NonNull
  public static Permission create(@NonNull DataType dataType, @AccessType int accessType) {
    // Goes through the name: dataType.getName() is passed to the parcel constructor, which looks
    // the DataType up again via DataTypeHelper, so the stored object comes from that lookup rather
    // than being the argument itself.
    return new Permission(dataType.getName(), accessType);
  }

  @Field(id = 2, getter = "getAccessType") @AccessType private final int accessType;

  @Field(id = 1, type = "java.lang.String", getter = "getDataTypeName")
  private final DataType dataType;

  private Permission(DataType dataType, @AccessType int accessType) {
    this.dataType = dataType;
    this.accessType = accessType;
  }

  @Override
  public boolean equals(@Nullable Object other) {
    if (this == other) {
      return true;
    }
    // An instanceof test is enough for the type check because Permission is final, so no subclass
    // can reach this point.
    if (!(other instanceof Permission)) {
      return false;
    }
    Permission permission = (Permission) other;
    return this.accessType == permission.accessType
        && Permission$$ExternalSyntheticBackport0.objectsEqual(dataType, permission.dataType);
  }

  @Override
  public int hashCode() {
    // accessType is boxed into the array; the hash covers the same two fields that equals
    // compares.
    return Arrays.hashCode(new Object[] {dataType, accessType});
  }

  @Override
  public void writeToParcel(@NonNull Parcel parcel, int i) {
    int commonPos = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeString(parcel, 1, this.dataType.getName(), false);
    SafeParcelWriter.writeInt(parcel, 2, this.getAccessType());
    SafeParcelWriter.finishObjectHeader(parcel, commonPos);
  }

  @Constructor
  Permission(@Param(id = 1) String dataTypeName, @Param(id = 2) @AccessType int accessType) {
    this.dataType = DataTypeHelper.dataTypeFromName(dataTypeName);
    this.accessType = accessType;
  }

  @AccessType
  public int getAccessType() {
    return this.accessType;
  }

  @NonNull
  public DataType getDataType() {
    return this.dataType;
  }
}

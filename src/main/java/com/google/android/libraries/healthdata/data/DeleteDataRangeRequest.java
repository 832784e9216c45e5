package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.internal.ImmutableListBuilder;
import com.google.android.libraries.healthdata.internal.Preconditions;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/** Request for deleting data points in a given {@link TimeSpec} for a list of {@link DataType}s. */
@SafeParcelable.Class(creator = "DeleteDataRangeRequestCreator")
public final class DeleteDataRangeRequest extends AbstractSafeParcelable {

  @NonNull
  public static final Parcelable.Creator<DeleteDataRangeRequest> CREATOR =
      new DeleteDataRangeRequestCreator();

  @SafeParcelable.Field(getter = "getTimeSpec", id = 1)
  private final TimeSpec timeSpec;

  @SafeParcelable.Field(getter = "getDataTypeNames", id = 2)
  private final List<String> dataTypeNames;

  @SafeParcelable.Field(getter = "getDeleteAllDataTypes", id = 3)
  private final boolean deleteAllDataTypes;

  @SafeParcelable.Constructor
  DeleteDataRangeRequest(
      @SafeParcelable.Param(id = 1) TimeSpec timeSpec,
      @SafeParcelable.Param(id = 2) List<String> dataTypeNames,
      @SafeParcelable.Param(id = 3) boolean deleteAllDataTypes) {
    this.timeSpec = timeSpec;
    // Collections.unmodifiableList is a read-only view, not a copy, so later changes to the passed
    // list show through.
    this.dataTypeNames = Collections.unmodifiableList(dataTypeNames);
    this.deleteAllDataTypes = deleteAllDataTypes;
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof DeleteDataRangeRequest)) {
      return false;
    }
    DeleteDataRangeRequest other = (DeleteDataRangeRequest) obj;
    // List equality is order-sensitive, so the same names added in a different order are not
    // equal.
    return Objects.equals(timeSpec, other.timeSpec)
        && deleteAllDataTypes == other.deleteAllDataTypes
        && Objects.equals(dataTypeNames, other.dataTypeNames);
  }

  /**
   * Returns the {@link DataType}s the request is to delete. To refer to all data types in a
   * request, check if {@link #getDeleteAllDataTypes()} is true.
   */
  @NonNull
  public List<DataType> getDataTypes() {
    // Names are resolved back to DataType on every call, and a new list is returned each time.
    return dataTypeNames.stream()
        .map(DataTypeHelper::dataTypeFromName)
        .collect(Collectors.toList());
  }

  /** Returns whether the request is to delete all data types. */
  public boolean getDeleteAllDataTypes() {
    return deleteAllDataTypes;
  }

  /** Returns the {@link TimeSpec} of this request. */
  @NonNull
  public TimeSpec getTimeSpec() {
    return timeSpec;
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares.
    return Arrays.hashCode(new Object[] {timeSpec, dataTypeNames, deleteAllDataTypes});
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    int header = SafeParcelWriter.beginObjectHeader(dest);
    // Field ids 1 to 3 must match the @SafeParcelable.Field ids and the cases in
    // DeleteDataRangeRequestCreator.
    SafeParcelWriter.writeParcelable(dest, 1, getTimeSpec(), flags, false);
    SafeParcelWriter.writeStringList(dest, 2, dataTypeNames, false);
    SafeParcelWriter.writeBoolean(dest, 3, getDeleteAllDataTypes());
    SafeParcelWriter.finishObjectHeader(dest, header);
  }

  /** Returns a {@link Builder} of {@link DeleteDataRangeRequest}. */
  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  /** Builder for {@link DeleteDataRangeRequest}. */
  public static final class Builder {

    private final ImmutableListBuilder dataTypes = new ImmutableListBuilder();

    private TimeSpec timeSpec;

    /**
     * While false, build requires at least one addDataType call.
     */
    private boolean deleteAllDataTypes = false;

    /** Adds a {@link DataType} to the request for deletion. */
    @NonNull
    public Builder addDataType(@NonNull DataType dataType) {
      dataTypes.add(dataType.getName());
      return this;
    }

    /**
     * Builds a {@link DeleteDataRangeRequest}.
     *
     * @throws IllegalStateException if {@link DataType}s are not specified or time range is not
     *     set.
     */
    @NonNull
    public DeleteDataRangeRequest build() {
      Preconditions.checkState(timeSpec != null, "TimeSpec must be set");
      // With addAllDataTypes set, an empty type list is accepted. Any explicitly added types are
      // still kept alongside the flag.
      Preconditions.checkState(
          deleteAllDataTypes || !dataTypes.build().isEmpty(),
          "DataType for deletion must be specified");
      return new DeleteDataRangeRequest(timeSpec, dataTypes.build(), deleteAllDataTypes);
    }

    /** Specifies that all {@link DataType}s should be deleted. */
    @NonNull
    public Builder addAllDataTypes() {
      deleteAllDataTypes = true;
      return this;
    }

    /** Sets the {@link TimeSpec} for the request. */
    @NonNull
    public Builder setTimeSpec(@NonNull TimeSpec timeSpec) {
      this.timeSpec = timeSpec;
      return this;
    }
  }
}

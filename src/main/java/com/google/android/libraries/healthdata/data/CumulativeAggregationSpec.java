/*
 * Describes a request to aggregate one CumulativeDataType together with a DataOrigin, as an
 * immutable parcelable value. Builder collects the type and origin through its base builder, and
 * build() hands itself to the private constructor. The parcel path goes instead through
 * CumulativeAggregationSpecCreator, which reads the type name at id 1 and the origin at id 2 and
 * then calls the package-private constructor. equals and hashCode use those same two fields.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.Arrays;
import java.util.Objects;

/** Represents how to aggregate cumulative data. */
@SafeParcelable.Class(creator = "CumulativeAggregationSpecCreator")
public final class CumulativeAggregationSpec extends AbstractSafeParcelable
    implements AggregationSpec<CumulativeDataType> {

  /** Builder for {@link CumulativeAggregationSpec}. */
  public static final class Builder
      extends AbstractAggregationSpecBuilder<Builder, CumulativeAggregationSpec, CumulativeDataType> {

    /**
     * Package-private; outside callers start from builder(CumulativeDataType).
     */
    Builder(@NonNull CumulativeDataType dataType) {
      super(dataType);
    }

    @NonNull
    @Override
    public CumulativeAggregationSpec build() {
      // Builds directly here rather than through a getBuiltInstance hook, taking the builder's
      // current type and origin.
      return new CumulativeAggregationSpec(this);
    }

    @NonNull
    protected Builder getThis() {
      return this;
    }
  }

  /**
   * Returns a {@link CumulativeAggregationSpec.Builder}, given {@code CumulativeDataType} to
   * aggregate.
   */
  @NonNull
  public static Builder builder(@NonNull CumulativeDataType dataType) {
    return new Builder(dataType);
  }

  /**
   * Kept as the typed value but parceled as its name at id 1.
   */
  @SafeParcelable.Field(getter = "getDataTypeName", id = 1, type = "java.lang.String")
  private final CumulativeDataType dataType;

  /**
   * Written as a nested parcelable at id 2 and rebuilt with DataOrigin.CREATOR.
   */
  @SafeParcelable.Field(getter = "getDataOrigin", id = 2)
  private final DataOrigin dataOrigin;

  @NonNull
  public static final Creator<CumulativeAggregationSpec> CREATOR =
      new CumulativeAggregationSpecCreator();

  private CumulativeAggregationSpec(Builder builder) {
    this.dataType = builder.dataType;
    this.dataOrigin = builder.dataOrigin;
  }

  @SafeParcelable.Constructor
  CumulativeAggregationSpec(
      @SafeParcelable.Param(id = 1) String localDataTypeName,
      @SafeParcelable.Param(id = 2) DataOrigin dataOrigin) {
    // The cast needs the name to resolve to a CumulativeDataType; any other DataType here fails
    // with a ClassCastException.
    this.dataType = (CumulativeDataType) DataTypeHelper.dataTypeFromName(localDataTypeName);
    this.dataOrigin = dataOrigin;
  }

  @NonNull
  @Override
  public DataOrigin getDataOrigin() {
    return dataOrigin;
  }

  @NonNull
  @Override
  public CumulativeDataType getDataType() {
    return dataType;
  }

  @Override
  public boolean equals(@Nullable Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof CumulativeAggregationSpec)) {
      return false;
    }
    CumulativeAggregationSpec other = (CumulativeAggregationSpec) object;
    // Two specs are equal only when both type and origin match; Objects.equals also treats two
    // nulls as a match.
    return Objects.equals(dataType, other.dataType)
      && Objects.equals(dataOrigin, other.dataOrigin);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] {dataType, dataOrigin});
  }

  @Override
  public void writeToParcel(@NonNull Parcel out, int flags) {
    int start = SafeParcelWriter.beginObjectHeader(out);

    SafeParcelWriter.writeString(out, 1, dataType.getName(), false);
    // Goes through the getter, which returns this same field.
    SafeParcelWriter.writeParcelable(out, 2, getDataOrigin(), flags, false);

    SafeParcelWriter.finishObjectHeader(out, start);
  }
}

/*
 * Describes one read of interval data: which type, how many results, page size, page token,
 * optional data origin and ordering. It is built through the nested Builder or rebuilt from a
 * Parcel by IntervalReadSpecCreator, and writeToParcel and that creator must agree on field ids 1
 * to 6. The type crosses the parcel as its name and is resolved back through
 * IntervalDataTypes.fromName.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.Arrays;

/**
 * Represents the parameters to use to read {@link IntervalData}.
 */
@SafeParcelable.Class(creator = "IntervalReadSpecCreator")
public final class IntervalReadSpec extends AbstractSafeParcelable
    implements ReadSpec<IntervalDataType> {
  /**
   * Parcelable entry point; IntervalReadSpecCreator reads the fields and calls the parcel
   * constructor below.
   */
  @NonNull
  public static final Parcelable.Creator<IntervalReadSpec> CREATOR = new IntervalReadSpecCreator();

  @Field(id = 1, getter = "getDataTypeName", type = "java.lang.String")
  private final IntervalDataType dataType;

  /**
   * Optional; when null, SafeParcelWriter leaves field 5 out and the reading side gets null again.
   */
  @Nullable
  @Field(id = 5, getter = "getDataOrigin")
  private final DataOrigin dataOrigin;

  /**
   * Both limit and pageSize default to 0 on the reading side when their fields are absent from the
   * parcel.
   */
  @Field(id = 2, getter = "getLimit")
  private final int limit;

  @Field(id = 3, getter = "getPageSize")
  private final int pageSize;

  @Nullable
  @Field(id = 4, getter = "getPageToken")
  private final String pageToken;

  /**
   * Held as a plain int limited to the values allowed by the Ordering annotation; the parcel
   * carries it unchecked.
   */
  @Field(id = 6, getter = "getOrdering")
  @Ordering
  private final int ordering;

  /**
   * Copies each value out of the builder, so the spec does not change if the builder is reused
   * afterwards.
   */
  IntervalReadSpec(Builder builder) {
    this.dataType = builder.dataType;
    this.limit = builder.limit;
    this.pageSize = builder.pageSize;
    this.pageToken = builder.pageToken;
    this.dataOrigin = builder.dataOrigin;
    this.ordering = builder.ordering;
  }

  /**
   * Returns a new builder.
   */
  @NonNull
  public static Builder builder(@NonNull IntervalDataType dataType) {
    return new Builder(dataType);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof IntervalReadSpec)) {
      return false;
    }
    IntervalReadSpec that = (IntervalReadSpec) o;
    // The three int fields are compared first with ==, a cheap test before the object comparisons.
    return this.limit == that.limit
        && this.pageSize == that.pageSize
        && this.ordering == that.ordering
        && IntervalReadSpec$$ExternalSyntheticBackport0.areEqualNullSafe(
            this.dataType, that.dataType)
        && IntervalReadSpec$$ExternalSyntheticBackport0.areEqualNullSafe(
            this.pageToken, that.pageToken)
        && IntervalReadSpec$$ExternalSyntheticBackport0.areEqualNullSafe(
            this.dataOrigin, that.dataOrigin);
  }

  @Override
  public int hashCode() {
    // The ints are boxed into the array; the same six fields as equals are hashed, so equal specs
    // hash alike.
    return Arrays.hashCode(
        new Object[] {
            this.dataType, this.limit, this.pageSize, this.pageToken, this.dataOrigin,
            this.ordering
        });
  }

  @Override
  @NonNull
  public IntervalDataType getDataType() {
    return dataType;
  }

  @Override
  public int getLimit() {
    return limit;
  }

  @Override
  public int getPageSize() {
    return pageSize;
  }

  @Override
  @Nullable
  public String getPageToken() {
    return pageToken;
  }

  @Override
  @Nullable
  public DataOrigin getDataOrigin() {
    return dataOrigin;
  }

  @Override
  @Ordering
  public int getOrdering() {
    return ordering;
  }

  @Override
  public void writeToParcel(@NonNull Parcel parcel, int i) {
    int start =
        SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeString(
        parcel,
        1,
        dataType.getName(),
        false);
    SafeParcelWriter.writeInt(parcel, 2, getLimit());
    SafeParcelWriter.writeInt(parcel, 3, getPageSize());
    SafeParcelWriter.writeString(parcel, 4, getPageToken(), false);
    // With writeNull false, a null origin writes nothing for id 5, and the creator's default of
    // null stands.
    SafeParcelWriter.writeParcelable(parcel, 5, getDataOrigin(), i, false);
    SafeParcelWriter.writeInt(parcel, 6, getOrdering());
    SafeParcelWriter.finishObjectHeader(parcel, start);
  }

  @SafeParcelable.Constructor
  IntervalReadSpec(
      @SafeParcelable.Param(id = 1)
      String dataTypeName,

      @SafeParcelable.Param(id = 2)
      int limit,

      @SafeParcelable.Param(id = 3)
      int pageSize,

      @Nullable
      @SafeParcelable.Param(id = 4)
      String pageToken,

      @Nullable
      @SafeParcelable.Param(id = 5)
      DataOrigin dataOrigin,

      @SafeParcelable.Param(id = 6)
      @Ordering
      int ordering
  ) {
    // Throws IllegalArgumentException if the received name is not a registered interval type.
    this.dataType = IntervalDataTypes.fromName(dataTypeName);
    this.limit = limit;
    this.pageSize = pageSize;
    this.pageToken = pageToken;
    this.dataOrigin = dataOrigin;
    this.ordering = ordering;
  }

  /** Builder for {@link IntervalReadSpec}. */
  public static final class Builder
      extends RequestBuilder<Builder, IntervalDataType, IntervalReadSpec> {
    Builder(IntervalDataType dataType) {
      super(dataType);
    }

    @Override
    @NonNull
    protected IntervalReadSpec getBuiltInstance() {
      // Passes the builder to the package-private constructor, which reads the fields the
      // RequestBuilder base has gathered.
      return new IntervalReadSpec(this);
    }

    @NonNull
    protected Builder getThis() {
      return this;
    }
  }
}

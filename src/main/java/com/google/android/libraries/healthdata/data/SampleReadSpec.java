/*
 * Describes an immutable request for reading sample data of one SampleDataType. The request holds
 * a limit, paging values, an optional origin filter, an ordering and a series-data flag. Callers
 * get a Builder through builder(dataType) and set options on it. The builder's getBuiltInstance
 * then copies its state into a new spec through the private constructor. The spec crosses process
 * boundaries as a safe parcel: writeToParcel writes fields 1 to 7, and SampleReadSpecCreator reads
 * them back into the package-private constructor, which restores the data type from its name.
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
 * {@link ReadSpec} for reading sample data.
 */
@SafeParcelable.Class(creator = "SampleReadSpecCreator")
public final class SampleReadSpec extends AbstractSafeParcelable implements ReadSpec<SampleDataType> {
  /** Builder for {@link SampleReadSpec}. */
  public static final class Builder
      extends RequestBuilder<Builder, SampleDataType, SampleReadSpec> {
    /**
     * Defaults to true, so a spec built without calling setSeriesDataIncluded asks for series
     * data.
     */
    private boolean seriesDataIncluded = true;

    private Builder(SampleDataType dataType) {
      super(dataType);
    }

    /** Sets whether series data is included in the result. */
    @NonNull
    public Builder setSeriesDataIncluded(boolean enabled) {
      this.seriesDataIncluded = enabled;
      return this;
    }

    @Override
    @NonNull
    protected SampleReadSpec getBuiltInstance() {
      // Hands the builder itself to the private constructor, which copies this class's flag and
      // the fields inherited from RequestBuilder.
      return new SampleReadSpec(this);
    }

    /**
     * Returns this typed as the concrete Builder, matching the first type argument given to
     * RequestBuilder.
     */
    @NonNull
    protected Builder getThis() {
      return this;
    }
  }

  @NonNull
  public static final Parcelable.Creator<SampleReadSpec> CREATOR = new SampleReadSpecCreator();

  /** Returns a new {@link Builder} for creating a {@link SampleReadSpec}. */
  @NonNull
  public static Builder builder(@NonNull SampleDataType dataType) {
    return new Builder(dataType);
  }

  /**
   * Held as a SampleDataType but parceled as its name string, so writer and reader must resolve
   * the same name through SampleDataTypes.fromName.
   */
  @Field(id = 1, getter = "getDataTypeName", type = "java.lang.String")
  private final SampleDataType dataType;

  @Field(id = 2, getter = "getLimit")
  private final int limit;

  @Field(id = 3, getter = "getPageSize")
  private final int pageSize;

  @Field(id = 4, getter = "getPageToken")
  @Nullable
  private final String pageToken;

  @Field(id = 5, getter = "getDataOrigin")
  @Nullable
  private final DataOrigin dataOrigin;

  @Field(id = 6, getter = "getOrdering")
  @Ordering
  private final int ordering;

  @Field(id = 7, getter = "isSeriesDataIncluded")
  private final boolean seriesDataIncluded;

  /**
   * Copies each builder field into final fields, so later setter calls on the same builder do not
   * change a spec already built.
   */
  private SampleReadSpec(Builder builder) {
    this.dataType = builder.dataType;
    this.limit = builder.limit;
    this.pageSize = builder.pageSize;
    this.pageToken = builder.pageToken;
    this.dataOrigin = builder.dataOrigin;
    this.ordering = builder.ordering;
    this.seriesDataIncluded = builder.seriesDataIncluded;
  }

  @Constructor
  SampleReadSpec(
      @Param(id = 1) String dataTypeName,
      @Param(id = 2) int limit,
      @Param(id = 3) int pageSize,
      @Nullable @Param(id = 4) String pageToken,
      @Nullable @Param(id = 5) DataOrigin dataOrigin,
      @Param(id = 6) @Ordering int ordering,
      @Param(id = 7) boolean seriesDataIncluded) {
    // Rebuilds the type from the name read at field 1; if the parcel had no field 1, dataTypeName
    // arrives here as null.
    this.dataType = SampleDataTypes.fromName(dataTypeName);
    this.limit = limit;
    this.pageSize = pageSize;
    this.pageToken = pageToken;
    this.dataOrigin = dataOrigin;
    this.ordering = ordering;
    this.seriesDataIncluded = seriesDataIncluded;
  }

  @Override
  @Nullable
  public DataOrigin getDataOrigin() {
    return dataOrigin;
  }

  @Override
  @NonNull
  public SampleDataType getDataType() {
    return dataType;
  }

  @Override
  public int getLimit() {
    return limit;
  }

  @Override
  @Ordering
  public int getOrdering() {
    return ordering;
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

  /**
   * Returns {@code true} if series data should be included in the result.
   */
  public boolean isSeriesDataIncluded() {
    return seriesDataIncluded;
  }

  @Override
  public boolean equals(@Nullable Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof SampleReadSpec)) {
      return false;
    }

    SampleReadSpec that = (SampleReadSpec) object;
    // Compares the four primitive fields first, then the three reference fields through
    // ObjectEquality.areEqual.
    return this.limit == that.limit
        && this.pageSize == that.pageSize
        && this.ordering == that.ordering
        && this.seriesDataIncluded == that.seriesDataIncluded
        && ObjectEquality.areEqual(this.dataType, that.dataType)
        && ObjectEquality.areEqual(this.pageToken, that.pageToken)
        && ObjectEquality.areEqual(this.dataOrigin, that.dataOrigin);
  }

  @Override
  public int hashCode() {
    // Hashes the same seven fields that equals compares, boxing the primitives into the array.
    return Arrays.hashCode(
        new Object[] {
          dataType, limit, pageSize, pageToken, dataOrigin, ordering, seriesDataIncluded
        });
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    // Reserves a size slot that finishObjectHeader fills in afterwards, so a reader knows where
    // this object ends.
    int prefix = SafeParcelWriter.beginObjectHeader(dest);

    SafeParcelWriter.writeString(dest, 1, dataType.getName(), /* appendNullString= */ false);
    SafeParcelWriter.writeInt(dest, 2, this.getLimit());
    SafeParcelWriter.writeInt(dest, 3, this.getPageSize());
    // With appendNullString false, a null token writes nothing for id 4, and the creator keeps its
    // null default.
    SafeParcelWriter.writeString(dest, 4, this.getPageToken(), /* appendNullString= */ false);
    // A null origin is likewise left out rather than written, so the reader leaves dataOrigin
    // null.
    SafeParcelWriter.writeParcelable(dest, 5, this.getDataOrigin(), flags, false);
    SafeParcelWriter.writeInt(dest, 6, this.getOrdering());
    SafeParcelWriter.writeBoolean(dest, 7, this.isSeriesDataIncluded());

    SafeParcelWriter.finishObjectHeader(dest, prefix);
  }
}

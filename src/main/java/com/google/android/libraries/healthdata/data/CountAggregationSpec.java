/*
 * Describes a request to count health data of one data type from one data origin, with flags
 * choosing whether series data and sample data are counted. Callers get a Builder from
 * builder(type), which starts both flags true and checks that the kind of data matching the type
 * is not switched off, then call build(). The spec crosses process boundaries as a SafeParcelable:
 * writeToParcel stores the type by name under field 1, and CountAggregationSpecCreator reads the
 * fields back and calls the parcel constructor, which looks the type up again by name.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.internal.Preconditions;

import java.util.Arrays;

@SafeParcelable.Class(creator = "CountAggregationSpecCreator")
public final class CountAggregationSpec extends AbstractSafeParcelable implements
    AggregationSpec<DataType> {
  /**
   * Written to the parcel as the type's name, not as an object; the parcel constructor maps the
   * name back through DataTypeHelper.dataTypeFromName.
   */
  @SafeParcelable.Field(id = 1, type = "java.lang.String", getter = "getDataTypeName")
  private final DataType dataType;
  @SafeParcelable.Field(id = 2, getter = "getDataOrigin")
  private final DataOrigin dataOrigin;
  /**
   * The Builder starts this at true, but a spec read from a parcel that lacks field 3 gets false,
   * because the creator starts from false.
   */
  @SafeParcelable.Field(id = 3, getter = "isSeriesDataIncluded")
  private final boolean seriesDataIncluded;
  /**
   * As with the series flag, a parcel without field 4 yields false rather than the Builder's
   * starting value of true.
   */
  @SafeParcelable.Field(id = 4, getter = "isSampleDataIncluded")
  private final boolean sampleDataIncluded;

  /**
   * Rebuilds instances from a parcel through CountAggregationSpecCreator.
   */
  @NonNull
  public static final Parcelable.Creator<CountAggregationSpec> CREATOR = new CountAggregationSpecCreator();

  /**
   * dataType and dataOrigin are inherited Builder fields, while the two flags come from this
   * class's Builder.
   */
  CountAggregationSpec(Builder builder) {
    dataType = builder.dataType;
    dataOrigin = builder.dataOrigin;
    seriesDataIncluded = builder.seriesDataIncluded;
    sampleDataIncluded = builder.sampleDataIncluded;
  }

  @NonNull
  public static Builder builder (@NonNull DataType type) {
    return new Builder(type);
  }

  /**
   * Equality depends only on dataType and dataOrigin, the same two fields hashCode uses, so two
   * specs that differ only in their inclusion flags compare equal and hash alike.
   */
  @Override
  public boolean equals(@Nullable Object obj) {
    if(this == obj)
      return true;
    if(!(obj instanceof CountAggregationSpec))
      return false;
    CountAggregationSpec other = (CountAggregationSpec) obj;
    // areEqual tolerates null fields; for example, two specs whose origin is null match on that
    // field.
    return (CountAggregationSpec$$ExternalSyntheticBackport0.areEqual(dataType, other.dataType))
        && (CountAggregationSpec$$ExternalSyntheticBackport0.areEqual(dataOrigin, other.dataOrigin));
  }

  @Override
  @NonNull
  public DataOrigin getDataOrigin() {
    return dataOrigin;
  }

  @Override
  @NonNull
  public DataType getDataType() {
    return dataType;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] {dataType, dataOrigin});
  }

  public boolean isSampleDataIncluded() {
    return sampleDataIncluded;
  }

  public boolean isSeriesDataIncluded() {
    return seriesDataIncluded;
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    // The value returned marks where this object's header begins and is passed to
    // finishObjectHeader after the last field; the ids 1 to 4 written here must match the cases in
    // CountAggregationSpecCreator.
    int i = SafeParcelWriter.beginObjectHeader(dest);
    SafeParcelWriter.writeString(dest, 1, dataType.getName(), false);
    SafeParcelWriter.writeParcelable(dest, 2, getDataOrigin(), flags, false);
    SafeParcelWriter.writeBoolean(dest, 3, isSeriesDataIncluded());
    SafeParcelWriter.writeBoolean(dest, 4, isSampleDataIncluded());
    SafeParcelWriter.finishObjectHeader(dest, i);
  }

  /**
   * Called by CountAggregationSpecCreator with values read from a parcel; it bypasses the Builder,
   * so the setters' checks on the inclusion flags do not run on this path.
   */
  @SafeParcelable.Constructor
  CountAggregationSpec(@SafeParcelable.Param(id = 1) String dataTypeName, @SafeParcelable.Param(id = 2) DataOrigin dataOrigin, @SafeParcelable.Param(id = 3) boolean seriesDataIncluded, @SafeParcelable.Param(id = 4) boolean sampleDataIncluded) {
    dataType = DataTypeHelper.dataTypeFromName(dataTypeName);
    this.dataOrigin = dataOrigin;
    this.seriesDataIncluded = seriesDataIncluded;
    this.sampleDataIncluded = sampleDataIncluded;
  }

  /**
   * Each call to build() makes a new spec from the Builder's current state, so one Builder can
   * produce several specs.
   */
  public static final class Builder extends AbstractAggregationSpecBuilder<CountAggregationSpec.Builder, CountAggregationSpec, DataType> {
    private boolean seriesDataIncluded;
    private boolean sampleDataIncluded;

    Builder(DataType dataType) {
      super(dataType);
      // Both kinds of data start included, so a spec built without calling either setter counts
      // series and sample data alike.
      seriesDataIncluded = true;
      sampleDataIncluded = true;
    }

    @Override
    @NonNull
    public CountAggregationSpec build() {
      return new CountAggregationSpec(this);
    }

    /**
     * Returns this builder as its own concrete type, which matches the first type argument given
     * to AbstractAggregationSpecBuilder.
     */
    @NonNull
    protected Builder getThis() {
      return this;
    }

    @NonNull
    public Builder setSampleDataIncluded(boolean included) {
      // A SampleDataType can never exclude sample data. Passing false for one fails the condition
      // given to Preconditions.checkState.
      Preconditions.checkState(!(dataType instanceof SampleDataType) || included,
          "SampleData must be included when aggregating SampleDataType");
      // For a data type that is not a SampleDataType, the condition holds whatever the argument
      // is, so either value passes the check.
      sampleDataIncluded = included;
      return this;
    }

    @NonNull
    public Builder setSeriesDataIncluded(boolean included) {
      // A SeriesDataType can never exclude series data. Passing false for one fails the condition
      // given to Preconditions.checkState.
      Preconditions.checkState(!(dataType instanceof SeriesDataType) || included,
          "SeriesData must be included when aggregating SeriesDataType");
      // As with sample data, any value passes the check when the type is not a SeriesDataType.
      seriesDataIncluded = included;
      return this;
    }
  }
}

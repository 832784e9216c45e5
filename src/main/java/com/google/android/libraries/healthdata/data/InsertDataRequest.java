/*
 * Gathers sample, interval and series data into one immutable request that can be sent across a
 * Parcel. A Builder collects items against a budget of 100000 data points. build() passes the
 * builder's lists to a constructor that wraps them unmodifiable. On writing, the sample and
 * interval lists become DataHolder tables and the series list a typed list.
 * InsertDataRequestCreator reads them back through the @Constructor, which turns the tables into
 * lists again.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.internal.DataHolder;
import com.google.android.libraries.healthdata.internal.ImmutableListBuilder;
import com.google.android.libraries.healthdata.internal.ParcelTables;
import com.google.android.libraries.healthdata.internal.Preconditions;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A request to insert sample, interval and series data, created by use of a {@link Builder}.
 */
@SafeParcelable.Class(creator = "InsertDataRequestCreator")
public final class InsertDataRequest extends AbstractSafeParcelable {

  @NonNull public static final Parcelable.Creator<InsertDataRequest> CREATOR =
      new InsertDataRequestCreator();

  /**
   * Held as a List in memory but parceled as a DataHolder table. The getter named in the
   * annotation differs from the one the code defines.
   */
  @Field(
      getter = "getSampleDataHolder",
      id = 1,
      type = "com.google.android.libraries.healthdata.impl.buffer.DataHolder")
  private final List sampleDataList;

  @Field(
      getter = "getIntervalDataHolder",
      id = 2,
      type = "com.google.android.libraries.healthdata.impl.buffer.DataHolder")
  private final List intervalDataList;

  @Field(getter = "getSeriesDataList", id = 3)
  private final List seriesDataList;

  /** Builder for {@link InsertDataRequest} objects. */
  public static final class Builder {
    private final ImmutableListBuilder sampleData;
    private final ImmutableListBuilder intervalData;
    private final ImmutableListBuilder seriesData;
    /**
     * One budget shared by all three kinds of data. Each sample or interval costs 1, and each
     * series costs its number of values. For example, adding a 40-value series leaves 99960.
     */
    private int remainingDataLimit = 100000;

    public Builder() {
      sampleData = new ImmutableListBuilder<SampleData>();
      intervalData = new ImmutableListBuilder<IntervalData>();
      seriesData = new ImmutableListBuilder<SeriesData>();
    }

    /** Adds interval data to the request. */
    @NonNull
    public Builder addIntervalData(@NonNull IntervalData intervalData) {
      // When the budget is used up, IllegalStateException is thrown and nothing is added.
      Preconditions.checkState(remainingDataLimit > 0,
          "Data limit reached for a single InsertDataRequest");
      this.intervalData.add(intervalData);
      remainingDataLimit--;
      return this;
    }

    /** Adds sample data to the request. */
    @NonNull
    public Builder addSampleData(@NonNull SampleData sampleData) {
      Preconditions.checkState(remainingDataLimit > 0,
          "Data limit reached for a single InsertDataRequest");
      this.sampleData.add(sampleData);
      remainingDataLimit--;
      return this;
    }

    /** Adds series data to the request. */
    @NonNull
    public Builder addSeriesData(@NonNull SeriesData seriesData) {
      // The >= test accepts a series that uses exactly the rest of the budget. With 10 remaining,
      // a 10-value series passes and leaves 0, after which any sample, interval or non-empty
      // series fails.
      Preconditions.checkState(remainingDataLimit >= seriesData.getValues().size(),
          "Data limit reached for a single InsertDataRequest");
      this.seriesData.add(seriesData);
      remainingDataLimit -= seriesData.getValues().size();
      return this;
    }

    /** Returns an immutable InsertDataRequest. */
    @NonNull
    public InsertDataRequest build() {
      return new InsertDataRequest(this);
    }
  }

  /**
   * Used only by build(). Each list is wrapped unmodifiable, so callers of the getters cannot
   * change the request.
   */
  InsertDataRequest(Builder builder) {
    this.sampleDataList = Collections.unmodifiableList(builder.sampleData.build());
    this.intervalDataList = Collections.unmodifiableList(builder.intervalData.build());
    this.seriesDataList = Collections.unmodifiableList(builder.seriesData.build());
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof InsertDataRequest)) {
      return false;
    }
    InsertDataRequest other = (InsertDataRequest) o;

    // Equal only when all three lists are equal, each compared through the helper.
    return InsertDataRequestEquality.areEqual(this.sampleDataList, other.sampleDataList)
        && InsertDataRequestEquality.areEqual(this.intervalDataList, other.intervalDataList)
        && InsertDataRequestEquality.areEqual(this.seriesDataList, other.seriesDataList);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] {sampleDataList, intervalDataList, seriesDataList});
  }

  @Constructor
  InsertDataRequest(
      @Param(id = 1) DataHolder sampleDataHolder,
      @Param(id = 2) DataHolder intervalDataHolder,
      @Param(id = 3) List seriesDataList) {
    // Turns the parceled tables back into lists, using each data class's CREATOR to rebuild the
    // rows.
    this.sampleDataList = ParcelTables.fromTable(sampleDataHolder, SampleData.CREATOR);
    this.intervalDataList = ParcelTables.fromTable(intervalDataHolder, IntervalData.CREATOR);
    // Field 3 must have been read from the parcel. Collections.unmodifiableList rejects a null
    // list with a NullPointerException.
    this.seriesDataList = Collections.unmodifiableList(seriesDataList);
  }

  @Override
  public void writeToParcel(@NonNull Parcel out, int flags) {
    flags |= PARCELABLE_WRITE_RETURN_VALUE;
    int startPos = SafeParcelWriter.beginObjectHeader(out);
    // Flattens the sample list into a table before writing it under id 1. Interval data follows
    // the same path under id 2.
    SafeParcelWriter.writeParcelable(
        out,
        /* fieldId= */ 1,
        ParcelTables.toTable(sampleDataList),
        flags,
        /* shouldNullCheck= */ false);
    SafeParcelWriter.writeParcelable(
        out,
        /* fieldId= */ 2,
        ParcelTables.toTable(intervalDataList),
        flags,
        /* shouldNullCheck= */ false);
    // Each series item is written through its own writeToParcel and read back with
    // SeriesData.CREATOR.
    SafeParcelWriter.writeTypedList(out, 3, getSeriesDataList(), false);
    SafeParcelWriter.finishObjectHeader(out, startPos);
  }

  /** Creates a {@link Builder} instance with no data. */
  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  @NonNull
  public List<IntervalData> getIntervalDataList() {
    return intervalDataList;
  }

  @NonNull
  public List<SampleData> getSampleDataList() {
    return sampleDataList;
  }

  @NonNull
  public List<SeriesData> getSeriesDataList() {
    return seriesDataList;
  }
}

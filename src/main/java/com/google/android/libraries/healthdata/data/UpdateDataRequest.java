/*
 * An immutable request carrying three lists of records to update, one each for sample, interval
 * and series data, that can cross process boundaries as a Parcel. Callers fill the lists through
 * Builder, which charges every addition against one budget of 1000 values shared by all three
 * lists. writeToParcel stores the lists under field ids 1 to 3. UpdateDataRequestCreator reads
 * them back by the same ids and passes them to the package-private constructor.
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
import com.google.android.libraries.healthdata.internal.ImmutableListBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Request to update data.
 *
 * <p>This class implements {@link Parcelable}.
 */
@SafeParcelable.Class(creator = "UpdateDataRequestCreator")
public final class UpdateDataRequest extends AbstractSafeParcelable {
  /**
   * Android uses this creator to rebuild instances from a Parcel; it reads the ids written by
   * writeToParcel.
   */
  @NonNull
  public static final Creator<UpdateDataRequest> CREATOR = new UpdateDataRequestCreator();

  /**
   * The id here must match both the id passed to writeTypedList and the case label in
   * UpdateDataRequestCreator, otherwise the list is read into the wrong slot or skipped.
   */
  @Field(id = 1, getter = "getSampleDataList")
  private final List sampleDataList;

  @Field(id = 2, getter = "getIntervalDataList")
  private final List intervalDataList;

  @Field(id = 3, getter = "getSeriesDataList")
  private final List seriesDataList;

  /**
   * Constructor for the request.
   *
   * @param sampleDataList for the request
   * @param intervalDataList for the request
   * @param seriesDataList for the request
   */
  @SafeParcelable.Constructor
  UpdateDataRequest(
      @Param(id = 1) final List sampleDataList,
      @Param(id = 2) final List intervalDataList,
      @Param(id = 3) final List seriesDataList) {
    // All three lists must be non-null, because Collections.unmodifiableList throws
    // NullPointerException on null. The wrappers stop callers of the getters from changing the
    // request's contents.
    this.sampleDataList = Collections.unmodifiableList(sampleDataList);
    this.intervalDataList = Collections.unmodifiableList(intervalDataList);
    this.seriesDataList = Collections.unmodifiableList(seriesDataList);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof UpdateDataRequest)) {
      return false;
    }
    UpdateDataRequest that = (UpdateDataRequest) o;
    // Compares the lists by List.equals, which checks element by element in order, so the same
    // records added in a different order give unequal requests.
    return UpdateDataRequest$$ExternalSyntheticBackport0.areEqual(this.sampleDataList, that.sampleDataList)
        && UpdateDataRequest$$ExternalSyntheticBackport0.areEqual(this.intervalDataList, that.intervalDataList)
        && UpdateDataRequest$$ExternalSyntheticBackport0.areEqual(this.seriesDataList, that.seriesDataList);
  }

  @Override
  public int hashCode() {
    // Hashes the same three lists that equals compares, so equal requests get equal hash codes.
    return Arrays.hashCode(new Object[] {sampleDataList, intervalDataList, seriesDataList});
  }

  @Override
  public void writeToParcel(@NonNull Parcel out, int flags) {
    // The header records where the object starts; finishObjectHeader then writes the total length,
    // which lets the reader stop at the object's end.
    int start = SafeParcelWriter.beginObjectHeader(out);
    SafeParcelWriter.writeTypedList(out, 1, getSampleDataList(), /* writeNull= */ false);
    SafeParcelWriter.writeTypedList(out, 2, getIntervalDataList(), /* writeNull= */ false);
    SafeParcelWriter.writeTypedList(out, 3, getSeriesDataList(), /* writeNull= */ false);
    SafeParcelWriter.finishObjectHeader(out, start);
  }

  /** Creates a builder for {@link UpdateDataRequest}. */
  public static @NonNull Builder builder() {
    return new Builder();
  }

  /** Returns the {@link List} of {@link IntervalData} to upload. */
  @NonNull
  public List<IntervalData> getIntervalDataList() {
    return intervalDataList;
  }

  /** Returns the {@link List} of {@link SampleData} to upload. */
  @NonNull
  public List<SampleData> getSampleDataList() {
    return sampleDataList;
  }

  /** Returns the {@link List} of {@link SeriesData} to upload. */
  @NonNull
  public List<SeriesData> getSeriesDataList() {
    return seriesDataList;
  }

  /** Builder of {@link UpdateDataRequest}. */
  public static final class Builder {
    private final ImmutableListBuilder sampleDataList;
    private final ImmutableListBuilder intervalDataList;
    private final ImmutableListBuilder seriesDataList;
    /**
     * One budget shared by all three lists. A sample or an interval costs 1, and a series costs
     * the number of values it holds.
     */
    private int remainingDataLimit;

    public Builder() {
      sampleDataList = new ImmutableListBuilder<>();
      intervalDataList = new ImmutableListBuilder<>();
      seriesDataList = new ImmutableListBuilder<>();
      // For example, after 998 sample additions 2 remain, so a series with 3 values is rejected
      // while one with 2 values brings the budget to 0.
      remainingDataLimit = 1000;
    }

    /** Adds an {@link IntervalData} to upload. */
    public @NonNull Builder addIntervalData(@NonNull IntervalData intervalData) {
      // The check runs before the add, so a rejected call leaves the lists and the budget
      // unchanged.
      Preconditions.checkState(remainingDataLimit > 0, "Data limit reached for a single UpdateDataRequest");
      intervalDataList.add(intervalData);
      --remainingDataLimit;
      return this;
    }

    /** Adds a {@link SampleData} to upload. */
    public @NonNull Builder addSampleData(@NonNull SampleData sampleData) {
      Preconditions.checkState(remainingDataLimit > 0, "Data limit reached for a single UpdateDataRequest");
      sampleDataList.add(sampleData);
      --remainingDataLimit;
      return this;
    }

    /** Add a {@link SeriesData} to store. */
    public @NonNull Builder addSeriesData(@NonNull SeriesData seriesData) {
      // A series with no values costs nothing and passes even when the budget is already 0.
      Preconditions.checkState(remainingDataLimit >= seriesData.getValues().size(), "Data limit reached for a single UpdateDataRequest");
      seriesDataList.add(seriesData);
      remainingDataLimit -= seriesData.getValues().size();
      return this;
    }

    public @NonNull UpdateDataRequest build() {
      // Each of the three lists is built at this point, so a request holds whatever was added
      // before this call.
      return new UpdateDataRequest(sampleDataList.build(), intervalDataList.build(), seriesDataList.build());
    }
  }
}

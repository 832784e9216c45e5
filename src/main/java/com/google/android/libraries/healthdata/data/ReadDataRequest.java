/*
 * Describes a data read as three lists of read specs (sample, interval and series) plus one
 * TimeSpec, and carries it as a safe parcel. The Builder collects specs in call order. build
 * checks that a TimeSpec is set and, when it is open-ended, that every spec sets a page size or a
 * limit. The built object exposes read-only list views, compares and hashes on all four fields,
 * and writes them to a parcel under fixed field ids.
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
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Request type for reading data. */
@SafeParcelable.Class(creator = "ReadDataRequestCreator")
public final class ReadDataRequest extends AbstractSafeParcelable {

  /** Used to construct {@link ReadDataRequest} instances */
  public static final class Builder {
    private final ImmutableListBuilder<SampleReadSpec> sampleReadSpecs = new ImmutableListBuilder<>();
    private final ImmutableListBuilder<IntervalReadSpec> intervalReadSpecs = new ImmutableListBuilder<>();
    private final ImmutableListBuilder<SeriesReadSpec> seriesReadSpecs = new ImmutableListBuilder<>();
    /**
     * Stays null until setTimeSpec is called, and build refuses to proceed without it.
     */
    private TimeSpec timeSpec;

    @NonNull
    public Builder addIntervalReadSpec(@NonNull IntervalReadSpec intervalReadSpec) {
      this.intervalReadSpecs.add(intervalReadSpec);
      return this;
    }

    @NonNull
    public Builder addSampleReadSpec(@NonNull SampleReadSpec sampleReadSpec) {
      this.sampleReadSpecs.add(sampleReadSpec);
      return this;
    }

    @NonNull
    public Builder addSeriesReadSpec(@NonNull SeriesReadSpec seriesReadSpec) {
      this.seriesReadSpecs.add(seriesReadSpec);
      return this;
    }

    /** Requires every spec to set a page size or a limit. */
    private static void validateReadSpecs(@NonNull List<? extends ReadSpec> readSpecList) {
      int size = readSpecList.size();
      for (int i = 0; i < size; i++) {
        ReadSpec readSpec = readSpecList.get(i);
        // Passes unless both values are zero. A spec with limit 10 and page size 0 is accepted,
        // while one with both set to 0 makes build fail.
        Preconditions.checkState((readSpec.getLimit() == 0 && readSpec.getPageSize() == 0) ? false : true, "pageSize or limit must be set with open-ended TimeSpec");
      }
    }

    @NonNull
    public ReadDataRequest build() {
      Preconditions.checkState(timeSpec != null, "TimeSpec must be set");
      List<SampleReadSpec> sampleSpecs = this.sampleReadSpecs.build();
      List<IntervalReadSpec> intervalSpecs = this.intervalReadSpecs.build();
      List<SeriesReadSpec> seriesSpecs = this.seriesReadSpecs.build();
      // Specs are checked only for an open-ended TimeSpec; with any other TimeSpec, specs with no
      // page size and no limit are allowed through.
      if (this.timeSpec.isOpenEnded()) {
        validateReadSpecs(sampleSpecs);
        validateReadSpecs(intervalSpecs);
        validateReadSpecs(seriesSpecs);
      }
      return new ReadDataRequest(sampleSpecs, intervalSpecs, seriesSpecs, timeSpec);
    }

    /**
     * Calling this again replaces the earlier TimeSpec, so build uses the last value set.
     */
    @NonNull
    public Builder setTimeSpec(@NonNull TimeSpec timeSpec) {
      this.timeSpec = timeSpec;
      return this;
    }
  }

  @NonNull
  public static final Parcelable.Creator<ReadDataRequest> CREATOR = new ReadDataRequestCreator();

  @SafeParcelable.Field(getter = "getSampleReadSpecs", id = 1)
  private final List<SampleReadSpec> sampleReadSpecs;

  @SafeParcelable.Field(getter = "getIntervalReadSpecs", id = 2)
  private final List<IntervalReadSpec> intervalReadSpecs;

  /**
   * Field ids do not follow declaration order: series specs use id 4 and the TimeSpec uses id 3.
   * The constructor parameters and writeToParcel follow these ids, so a change to one must be
   * matched in all three places.
   */
  @SafeParcelable.Field(getter = "getSeriesReadSpecs", id = 4)
  private final List<SeriesReadSpec> seriesReadSpecs;

  @SafeParcelable.Field(getter = "getTimeSpec", id = 3)
  private final TimeSpec timeSpec;

  @SafeParcelable.Constructor
  ReadDataRequest(@SafeParcelable.Param(id = 1) List<SampleReadSpec> sampleReadSpecs,
      @SafeParcelable.Param(id = 2) List<IntervalReadSpec> intervalReadSpecs,
      @SafeParcelable.Param(id = 4) List<SeriesReadSpec> seriesReadSpecs,
      @SafeParcelable.Param(id = 3) TimeSpec timeSpec) {
    // The getters return these read-only views, so callers cannot add or remove specs through
    // them.
    this.sampleReadSpecs = Collections.unmodifiableList(sampleReadSpecs);
    this.intervalReadSpecs = Collections.unmodifiableList(intervalReadSpecs);
    this.seriesReadSpecs = Collections.unmodifiableList(seriesReadSpecs);
    this.timeSpec = timeSpec;
  }

  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  @NonNull
  public List<IntervalReadSpec> getIntervalReadSpecs() {
    return this.intervalReadSpecs;
  }

  @NonNull
  public List<SampleReadSpec> getSampleReadSpecs() {
    return this.sampleReadSpecs;
  }

  @NonNull
  public List<SeriesReadSpec> getSeriesReadSpecs() {
    return this.seriesReadSpecs;
  }

  @NonNull
  public TimeSpec getTimeSpec() {
    return this.timeSpec;
  }

  @Override
  public boolean equals(@Nullable Object fieldId) {
    if (this == fieldId) {
      return true;
    } else if (!(fieldId instanceof ReadDataRequest)) {
      return false;
    }
    ReadDataRequest other = (ReadDataRequest) fieldId;
    // Lists compare element by element in order, so the same specs added in a different order give
    // unequal requests.
    return ReadDataRequestEquality.equal(sampleReadSpecs, other.sampleReadSpecs)
            && ReadDataRequestEquality.equal(intervalReadSpecs, other.intervalReadSpecs)
            && ReadDataRequestEquality.equal(seriesReadSpecs, other.seriesReadSpecs)
            && ReadDataRequestEquality.equal(timeSpec, other.timeSpec);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal requests get equal hash codes.
    return Arrays.hashCode(new Object[]{sampleReadSpecs, intervalReadSpecs, seriesReadSpecs, timeSpec});
  }

  @Override
  public void writeToParcel(@NonNull Parcel parcel, int flags) {
    int objectHeader = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeTypedList(parcel, 1, getSampleReadSpecs(), false);
    SafeParcelWriter.writeTypedList(parcel, 2, getIntervalReadSpecs(), false);
    // The caller's flags are passed on to the TimeSpec's own parcel writing.
    SafeParcelWriter.writeParcelable(parcel, 3, getTimeSpec(), flags, false);
    SafeParcelWriter.writeTypedList(parcel, 4, getSeriesReadSpecs(), false);
    SafeParcelWriter.finishObjectHeader(parcel, objectHeader);
  }
}

/*
 * Represents a parcelable request that names a source data point, by UID and interval data type
 * name, and six categories of data type names whose associated data should be read. The Builder
 * turns each typed argument into its name string. build() checks that the UID and the source type
 * were set, then passes the finished name lists to the constructor, which wraps them as
 * unmodifiable lists. Only names are stored. Each getter resolves the names back into typed
 * objects through a lookup helper on every call. writeToParcel writes the eight fields under ids 1
 * to 8, and the generated creator uses the same ids to rebuild the object.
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
import com.google.common.base.Strings;
import com.google.android.libraries.healthdata.internal.ImmutableListBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Request to read data of the given types that is associated with a source data point.
 */
@SafeParcelable.Class(creator = "ReadAssociatedDataRequestCreator")
public final class ReadAssociatedDataRequest extends AbstractSafeParcelable {

  @NonNull
  public static final Parcelable.Creator<ReadAssociatedDataRequest> CREATOR =
      new ReadAssociatedDataRequestCreator();

  /**
   * Builder class.
   */
  public static final class Builder {
    /**
     * Stays null until setSourceDataUid is called, and build() refuses to proceed while it is null
     * or empty.
     */
    private String sourceDataUid;
    /**
     * Holds only the name taken from the IntervalDataType passed to setSourceDataType, not the
     * type object.
     */
    private String sourceDataTypeName;
    /**
     * There is one list builder per category, so names added for one category never show up in
     * another category's list.
     */
    private final ImmutableListBuilder intervalDataTypeNames;
    private final ImmutableListBuilder sampleDataTypeNames;
    private final ImmutableListBuilder cumulativeDataTypeNames;
    private final ImmutableListBuilder statisticalDataTypeNames;
    private final ImmutableListBuilder countDataTypeNames;
    private final ImmutableListBuilder seriesDataTypeNames;

    /**
     * Creates an empty Builder instance.
     */
    public Builder() {
      // Only the six list builders are created here. The two source strings start as null, which
      // build() rejects until both setters have run.
      this.intervalDataTypeNames = new ImmutableListBuilder<>();
      this.sampleDataTypeNames = new ImmutableListBuilder<>();
      this.cumulativeDataTypeNames = new ImmutableListBuilder<>();
      this.statisticalDataTypeNames = new ImmutableListBuilder<>();
      this.countDataTypeNames = new ImmutableListBuilder<>();
      this.seriesDataTypeNames = new ImmutableListBuilder<>();
    }

    /**
     * Adds count data type for which associated data should be read.
     */
    @NonNull
    public Builder addCountDataType(@NonNull DataType type) {
      // Stores only the name. getCountDataTypes resolves it back through DataTypeHelper. This
      // method accepts the general DataType rather than a category-specific type.
      countDataTypeNames.add(type.getName());
      return this;
    }

    /**
     * Adds cumulative data type for which associated data should be read.
     */
    @NonNull
    public Builder addCumulativeDataType(@NonNull CumulativeDataType type) {
      // getCumulativeDataTypes later resolves this name through DataTypeHelper and casts the
      // result to CumulativeDataType.
      cumulativeDataTypeNames.add(type.getName());
      return this;
    }

    /**
     * Adds interval data type for which associated data should be read.
     */
    @NonNull
    public Builder addIntervalDataType(@NonNull IntervalDataType type) {
      // getIntervalDataTypes resolves this name back through IntervalDataTypes.fromName.
      intervalDataTypeNames.add(type.getName());
      return this;
    }

    /**
     * Adds sample data type for which associated data should be read.
     */
    @NonNull
    public Builder addSampleDataType(@NonNull SampleDataType type) {
      // getSampleDataTypes resolves this name back through SampleDataTypes.fromName.
      sampleDataTypeNames.add(type.getName());
      return this;
    }

    /**
     * Adds series data type for which associated data should be read.
     */
    @NonNull
    public Builder addSeriesDataType(@NonNull SeriesDataType type) {
      // getSeriesDataTypes resolves this name back through SeriesDataTypes.fromName.
      seriesDataTypeNames.add(type.getName());
      return this;
    }

    /**
     * Adds statistical data type for which associated data should be read.
     */
    @NonNull
    public Builder addStatisticalDataType(@NonNull StatisticalDataType type) {
      // getStatisticalDataTypes resolves this name through DataTypeHelper and casts the result to
      // StatisticalDataType.
      statisticalDataTypeNames.add(type.getName());
      return this;
    }

    /**
     * Constructs the ReadAssociatedDataRequest object.
     */
    @NonNull
    public ReadAssociatedDataRequest build() {
      // Only the two source fields are required. A request whose six category lists are all empty
      // still passes both checks and is built.
      Preconditions.checkState(!Strings.isNullOrEmpty(sourceDataUid),
          "Source UID needs to be set.");
      Preconditions.checkState(!Strings.isNullOrEmpty(sourceDataTypeName),
          "Source data type needs to be set.");
      // The arguments must stay in the order of the constructor's Param ids 1 to 8. Swapping two
      // lists would compile without error, because both parameters are plain List, yet it would
      // file names under the wrong category.
      return new ReadAssociatedDataRequest(
          sourceDataUid,
          sourceDataTypeName,
          intervalDataTypeNames.build(),
          sampleDataTypeNames.build(),
          cumulativeDataTypeNames.build(),
          statisticalDataTypeNames.build(),
          countDataTypeNames.build(),
          seriesDataTypeNames.build());
    }

    /**
     * Sets the source data type for the association.
     */
    @NonNull
    public Builder setSourceDataType(@NonNull IntervalDataType type) {
      // Rejects a null type at the setter, so the failure points at this call rather than at
      // build().
      Preconditions.checkArgument(type != null, "Source data type can not be null");
      this.sourceDataTypeName = type.getName();
      return this;
    }

    /**
     * Sets the source data UID for the association.
     */
    @NonNull
    public Builder setSourceDataUid(@NonNull String sourceDataUid) {
      // Rejects null and "" right away, so a bad UID fails here instead of later in build().
      Preconditions.checkArgument(!Strings.isNullOrEmpty(sourceDataUid),
          "Source UID can not be null or empty");
      this.sourceDataUid = sourceDataUid;
      return this;
    }
  }

  /**
   * Each field id is the key for that field in the parcel. The constructor Param ids and the
   * numbers used in writeToParcel must match these ids.
   */
  @SafeParcelable.Field(getter = "getSourceDataUid", id = 1)
  private final String sourceDataUid;

  @SafeParcelable.Field(getter = "getSourceDataTypeName", id = 2)
  private final String sourceDataTypeName;

  /**
   * Category lists hold type names as strings rather than typed objects, so writeToParcel can
   * write them with writeStringList.
   */
  @SafeParcelable.Field(getter = "getIntervalDataTypeNames", id = 3)
  private final List intervalDataTypeNames;

  @SafeParcelable.Field(getter = "getSampleDataTypeNames", id = 4)
  private final List sampleDataTypeNames;

  @SafeParcelable.Field(getter = "getCumulativeDataTypeNames", id = 5)
  private final List cumulativeDataTypeNames;

  @SafeParcelable.Field(getter = "getStatisticalDataTypeNames", id = 6)
  private final List statisticalDataTypeNames;

  @SafeParcelable.Field(getter = "getCountDataTypeNames", id = 7)
  private final List countDataTypeNames;

  @SafeParcelable.Field(getter = "getSeriesDataTypeNames", id = 8)
  private final List seriesDataTypeNames;

  /**
   * Called by Builder.build() and by the generated creator when reading from a Parcel.
   * Collections.unmodifiableList throws NullPointerException on a null list, so every list
   * argument must be non-null.
   */
  @SafeParcelable.Constructor
  ReadAssociatedDataRequest(
      @SafeParcelable.Param(id = 1) String sourceDataUid,
      @SafeParcelable.Param(id = 2) String sourceDataTypeName,
      @SafeParcelable.Param(id = 3) List intervalDataTypeNames,
      @SafeParcelable.Param(id = 4) List sampleDataTypeNames,
      @SafeParcelable.Param(id = 5) List cumulativeDataTypeNames,
      @SafeParcelable.Param(id = 6) List statisticalDataTypeNames,
      @SafeParcelable.Param(id = 7) List countDataTypeNames,
      @SafeParcelable.Param(id = 8) List seriesDataTypeNames) {
    this.sourceDataUid = sourceDataUid;
    this.sourceDataTypeName = sourceDataTypeName;
    this.intervalDataTypeNames = Collections.unmodifiableList(intervalDataTypeNames);
    this.sampleDataTypeNames = Collections.unmodifiableList(sampleDataTypeNames);
    this.cumulativeDataTypeNames = Collections.unmodifiableList(cumulativeDataTypeNames);
    this.statisticalDataTypeNames = Collections.unmodifiableList(statisticalDataTypeNames);
    this.countDataTypeNames = Collections.unmodifiableList(countDataTypeNames);
    this.seriesDataTypeNames = Collections.unmodifiableList(seriesDataTypeNames);
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    // Identity shortcut, so an object equals itself without comparing any fields.
    if (this == obj) {
      return true;
    }
    // instanceof is false for null, so equals(null) returns false here.
    if (!(obj instanceof ReadAssociatedDataRequest)) {
      return false;
    }
    ReadAssociatedDataRequest other = (ReadAssociatedDataRequest) obj;
    // Compares all eight fields. Lists compare element by element and in order, so names [a, b]
    // and [b, a] make two requests unequal.
    return
        ObjectEquality.equalsNullSafe(sourceDataUid, other.sourceDataUid)
        && ObjectEquality.equalsNullSafe(sourceDataTypeName, other.sourceDataTypeName)
        && ObjectEquality.equalsNullSafe(intervalDataTypeNames, other.intervalDataTypeNames)
        && ObjectEquality.equalsNullSafe(sampleDataTypeNames, other.sampleDataTypeNames)
        && ObjectEquality.equalsNullSafe(cumulativeDataTypeNames, other.cumulativeDataTypeNames)
        && ObjectEquality.equalsNullSafe(statisticalDataTypeNames, other.statisticalDataTypeNames)
        && ObjectEquality.equalsNullSafe(countDataTypeNames, other.countDataTypeNames)
        && ObjectEquality.equalsNullSafe(seriesDataTypeNames, other.seriesDataTypeNames);
  }

  /**
   * Returns the count data types for which associated data should be read.
   */
  @NonNull
  public List<DataType> getCountDataTypes() {
    // Names are resolved on every call, so each call builds and returns a fresh list. What happens
    // for an unknown name depends on DataTypeHelper.
    List<String> typeNames = countDataTypeNames;
    ImmutableListBuilder resultBuilder = new ImmutableListBuilder<>();
    for (String typeName : typeNames) {
      resultBuilder.add(DataTypeHelper.dataTypeFromName(typeName));
    }
    return resultBuilder.build();
  }

  /**
   * Returns the cumulative data types for which associated data should be read.
   */
  @NonNull
  public List<CumulativeDataType> getCumulativeDataTypes() {
    List<String> typeNames = cumulativeDataTypeNames;
    ImmutableListBuilder resultBuilder = new ImmutableListBuilder<>();
    for (String typeName : typeNames) {
      // If a stored name resolves to a type that is not a CumulativeDataType, this cast throws
      // ClassCastException.
      resultBuilder.add((CumulativeDataType)DataTypeHelper.dataTypeFromName(typeName));
    }
    return resultBuilder.build();
  }

  /**
   * Returns the interval data types for which associated data should be read.
   */
  @NonNull
  public List<IntervalDataType> getIntervalDataTypes() {
    List<String> typeNames = intervalDataTypeNames;
    ImmutableListBuilder resultBuilder = new ImmutableListBuilder<>();
    for (String typeName : typeNames) {
      // Uses the interval-specific lookup, matching addIntervalDataType, which only accepts
      // IntervalDataType.
      resultBuilder.add(IntervalDataTypes.fromName(typeName));
    }
    return resultBuilder.build();
  }

  /**
   * Returns the sample data types for which associated data should be read.
   */
  @NonNull
  public List<SampleDataType> getSampleDataTypes() {
    List<String> typeNames = sampleDataTypeNames;
    ImmutableListBuilder resultBuilder = new ImmutableListBuilder<>();
    for (String typeName : typeNames) {
      resultBuilder.add(SampleDataTypes.fromName(typeName));
    }
    return resultBuilder.build();
  }

  /**
   * Returns the series data types for which associated data should be read.
   */
  @NonNull
  public List<SeriesDataType> getSeriesDataTypes() {
    List<String> typeNames = seriesDataTypeNames;
    ImmutableListBuilder resultBuilder = new ImmutableListBuilder<>();
    for (String typeName : typeNames) {
      resultBuilder.add(SeriesDataTypes.fromName(typeName));
    }
    return resultBuilder.build();
  }

  /**
   * Returns the source data type for the association.
   */
  @NonNull
  public IntervalDataType getSourceDataType() {
    // Resolved through IntervalDataTypes, which pairs with setSourceDataType accepting only an
    // IntervalDataType.
    return IntervalDataTypes.fromName(sourceDataTypeName);
  }

  /**
   * Returns statistical data types for which associated data should be read.
   */
  @NonNull
  public List<StatisticalDataType> getStatisticalDataTypes() {
    List<String> typeNames = statisticalDataTypeNames;
    ImmutableListBuilder resultBuilder = new ImmutableListBuilder<>();
    for (String typeName : typeNames) {
      // If a stored name resolves to a type that is not a StatisticalDataType, this cast throws
      // ClassCastException.
      resultBuilder.add((StatisticalDataType)DataTypeHelper.dataTypeFromName(typeName));
    }
    return resultBuilder.build();
  }

  @Override
  public int hashCode() {
    // Hashes the same eight fields that equals compares, so equal requests produce equal hash
    // codes. Arrays.hashCode counts a null element as 0.
    return Arrays.hashCode(new Object[]{
        sourceDataUid,
        sourceDataTypeName,
        intervalDataTypeNames,
        sampleDataTypeNames,
        cumulativeDataTypeNames,
        statisticalDataTypeNames,
        countDataTypeNames,
        seriesDataTypeNames});
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    // beginObjectHeader reserves room for a header and returns its position. Every field must be
    // written between this call and finishObjectHeader.
    int headerStart = SafeParcelWriter.beginObjectHeader(dest);
    // The final false means a null value is left out of the parcel rather than written as an
    // explicit null.
    SafeParcelWriter.writeString(dest, 1, getSourceDataUid(), false);
    SafeParcelWriter.writeString(dest, 2, sourceDataTypeName, false);
    SafeParcelWriter.writeStringList(dest, 3, intervalDataTypeNames, false);
    SafeParcelWriter.writeStringList(dest, 4, sampleDataTypeNames, false);
    SafeParcelWriter.writeStringList(dest, 5, cumulativeDataTypeNames, false);
    SafeParcelWriter.writeStringList(dest, 6, statisticalDataTypeNames, false);
    SafeParcelWriter.writeStringList(dest, 7, countDataTypeNames, false);
    SafeParcelWriter.writeStringList(dest, 8, seriesDataTypeNames, false);
    // Fills in the total size at the reserved header position, so this call must come after the
    // last field is written.
    SafeParcelWriter.finishObjectHeader(dest, headerStart);
  }

  /**
   * Creates an empty Builder instance.
   */
  @NonNull
  public static Builder builder() {
    // Same as calling new Builder(). All source fields and category lists start unset or empty.
    return new Builder();
  }

  /**
   * Gets the source UID.
   */
  @NonNull
  public String getSourceDataUid() {
    // writeToParcel also uses this getter, and the annotation on field id 1 names it as that
    // field's getter.
    return sourceDataUid;
  }
}

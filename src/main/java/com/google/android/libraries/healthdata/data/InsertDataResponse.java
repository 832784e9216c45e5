/*
 * Collects the UIDs assigned to inserted samples, intervals and series into three ordered,
 * read-only lists, which are filled through the nested Builder. Each add method rejects null or
 * empty UIDs and appends in call order, and build() turns the three list builders into the
 * response's lists. When parceled, each list becomes a DataHolder table with one "uid" column and
 * one row per UID, written as fields 1 to 3. The parceled constructor reads each table back into a
 * list and then closes the table. Equality and hashing use the three lists in order.
 */
package com.google.android.libraries.healthdata.data;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.internal.DataTableBuilder;
import com.google.android.libraries.healthdata.internal.DataHolder;
import com.google.android.libraries.healthdata.internal.Preconditions;
import com.google.common.base.Strings;
import com.google.android.libraries.healthdata.internal.ImmutableListBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds the UIDs assigned to inserted samples, intervals and series.
 */
@SafeParcelable.Class(creator = "InsertDataResponseCreator")
public final class InsertDataResponse extends AbstractSafeParcelable {
  /** Builder for {@link InsertDataResponse}. */
  public static final class Builder {
    /**
     * One list builder per kind of data; the static getters below let the response's private
     * constructor reach them.
     */
    private final ImmutableListBuilder sampleUidList = new ImmutableListBuilder<>();
    private final ImmutableListBuilder intervalUidList = new ImmutableListBuilder<>();
    private final ImmutableListBuilder seriesUidList = new ImmutableListBuilder<>();

    /** Adds the provided {@code intervalUid} to the result. */
    @NonNull
    public Builder addIntervalUid(@NonNull String intervalUid) {
      // Strings.isNullOrEmpty catches both null and "", so an empty UID fails this argument check
      // and never reaches the list or a parceled table.
      Preconditions.checkArgument(!Strings.isNullOrEmpty(intervalUid), "Interval UID can not be null or empty");
      intervalUidList.add(intervalUid);
      return this;
    }

    /** Adds the provided {@code sampleUid} to the result. */
    @NonNull
    public Builder addSampleUid(@NonNull String sampleUid) {
      Preconditions.checkArgument(!Strings.isNullOrEmpty(sampleUid), "Sample UID can not be null or empty");
      sampleUidList.add(sampleUid);
      return this;
    }

    /** Adds the provided {@code seriesUid} to the result. */
    @NonNull
    public Builder addSeriesUid(@NonNull String seriesUid) {
      Preconditions.checkArgument(!Strings.isNullOrEmpty(seriesUid), "Series UID can not be null or empty");
      seriesUidList.add(seriesUid);
      return this;
    }

    /** Builds the {@link InsertDataResponse}. */
    @NonNull
    public InsertDataResponse build() {
      return new InsertDataResponse(this);
    }

    /**
     * These static accessors take the builder explicitly; InsertDataResponse's private constructor
     * uses them to read the three lists.
     */
    static ImmutableListBuilder getIntervalUidList(Builder builder) {
      return builder.intervalUidList;
    }

    static ImmutableListBuilder getSampleUidList(Builder builder) {
      return builder.sampleUidList;
    }

    static ImmutableListBuilder getSeriesUidList(Builder builder) {
      return builder.seriesUidList;
    }
  }

  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  @SafeParcelable.Field(
      id = 1,
      type = "com.google.android.libraries.healthdata.impl.buffer.DataHolder",
      getter = "getSampleUidDataHolder")
  private final List sampleUids;

  @SafeParcelable.Field(
      id = 2,
      type = "com.google.android.libraries.healthdata.impl.buffer.DataHolder",
      getter = "getIntervalUidDataHolder")
  private final List intervalUids;

  @SafeParcelable.Field(
      id = 3,
      type = "com.google.android.libraries.healthdata.impl.buffer.DataHolder",
      getter = "getSeriesUidDataHolder")
  private final List seriesUids;

  /**
   * Each built list is wrapped as unmodifiable, so the getters can return the fields directly
   * without letting callers change the response.
   */
  private InsertDataResponse(Builder builder) {
    this.sampleUids = Collections.unmodifiableList(Builder.getSampleUidList(builder).build());
    this.intervalUids = Collections.unmodifiableList(Builder.getIntervalUidList(builder).build());
    this.seriesUids = Collections.unmodifiableList(Builder.getSeriesUidList(builder).build());
  }

  /** Returns the list of interval UIDs. */
  @NonNull
  public List<String> getIntervalUids() {
    return intervalUids;
  }

  /** Returns the list of data sample UIDs. */
  @NonNull
  public List<String> getSampleUids() {
    return sampleUids;
  }

  /** Returns the list of series UIDs. */
  @NonNull
  public List<String> getSeriesUids() {
    return seriesUids;
  }

  /**
   * Builds a table with a single "uid" column and one row per UID, keeping list order; an empty
   * list yields a table with no rows. The unchecked cast relies on both constructors storing only
   * strings: Builder add methods take String, and fromDataTable stores getString results.
   */
  private static DataHolder toDataTable(List values) {
    DataTableBuilder builder = DataHolder.builder(new String[] { "uid" });
    List<String> strings = (List<String>) values;
    for (int i = 0; i < strings.size(); i++) {
      ContentValues contentValues = new ContentValues();
      contentValues.put("uid", strings.get(i));
      builder.addRow(contentValues);
    }
    return builder.build();
  }

  /**
   * Reverses toDataTable: a null table becomes an empty list. The table must still be open because
   * it is read row by row, and it is closed once read, so the same DataHolder can't be read a
   * second time.
   */
  private static List fromDataTable(DataHolder table) {
    if (table == null) {
      return Collections.emptyList();
    }
    Preconditions.checkState(!table.isClosed());
    List uids = new ArrayList<>(table.getCount());
    for (int i = 0; i < table.getCount(); i++) {
      // getWindowIndex(i) gives the window that holds row i, which getString needs together with
      // the row index.
      String uid = table.getString("uid", i, table.getWindowIndex(i));
      uids.add(uid);
    }
    table.close();
    return Collections.unmodifiableList(uids);
  }

  /**
   * Lists compare element by element in order, so the same UIDs in a different order make two
   * responses unequal.
   */
  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof InsertDataResponse)) {
      return false;
    }

    InsertDataResponse that = (InsertDataResponse) o;
    return InsertDataResponse$$ExternalSyntheticBackport0.areEqual(this.sampleUids, that.sampleUids)
        && InsertDataResponse$$ExternalSyntheticBackport0.areEqual(this.intervalUids, that.intervalUids)
        && InsertDataResponse$$ExternalSyntheticBackport0.areEqual(this.seriesUids, that.seriesUids);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the three lists that equals compares, so equal responses get equal hash
    // codes.
    return Arrays.hashCode(new Object[] { this.sampleUids, this.intervalUids, this.seriesUids });
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    flags |= Parcelable.PARCELABLE_WRITE_RETURN_VALUE;
    int baseOffset = SafeParcelWriter.beginObjectHeader(dest);
    // Ids 1 to 3 must match the Field annotations and the parceled constructor's Param ids; a new
    // table is built from each list on every write.
    SafeParcelWriter.writeParcelable(dest, 1, toDataTable(this.sampleUids), flags, false);
    SafeParcelWriter.writeParcelable(dest, 2, toDataTable(this.intervalUids), flags, false);
    SafeParcelWriter.writeParcelable(dest, 3, toDataTable(this.seriesUids), flags, false);
    SafeParcelWriter.finishObjectHeader(dest, baseOffset);
  }

  @NonNull
  public static final Creator<InsertDataResponse> CREATOR = new InsertDataResponseCreator();

  /**
   * Called when unparceling; fromDataTable reads and closes each DataHolder argument, and turns a
   * null one into an empty list.
   */
  @SuppressWarnings("unused")
  @SafeParcelable.Constructor
  InsertDataResponse(
      @SafeParcelable.Param(id = 1) DataHolder sampleUids,
      @SafeParcelable.Param(id = 2) DataHolder intervalUids,
      @SafeParcelable.Param(id = 3) DataHolder seriesUids) {
    this.sampleUids = fromDataTable(sampleUids);
    this.intervalUids = fromDataTable(intervalUids);
    this.seriesUids = fromDataTable(seriesUids);
  }
}

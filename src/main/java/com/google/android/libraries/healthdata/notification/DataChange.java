package com.google.android.libraries.healthdata.notification;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.internal.ImmutableListBuilder;

import java.util.Collections;
import java.util.List;

/**
 * Represents a data change that is notified to registered listeners. A given data change may
 * cover more than one uid.
 *
 * Instances of this class are immutable.
 */
@SafeParcelable.Class(creator = "DataChangeCreator")
public final class DataChange extends AbstractSafeParcelable {

  /**
   * Builder class for {@link DataChange}.
   *
   */
  public static final class Builder {
    /**
     * Collected uids reach the DataChange only through build() of the list builder in build().
     */
    private final ImmutableListBuilder<String> uids = new ImmutableListBuilder<>();

    /**
     * Stays 0 when setDataChangeType is never called, because build() does not check it.
     */
    @DataChangeType private int dataChangeType;

    /** Adds a new uid to the data change. */
    @NonNull
    public Builder addUid(@NonNull String uid) {
      this.uids.add(uid);
      return this;
    }

    /** Builds the immutable {@link DataChange} instance. */
    @NonNull
    public DataChange build() {
      // No field is required here, unlike the other builders in this package.
      return new DataChange(this.uids.build(), dataChangeType);
    }

    /** Sets the data change type. */
    @NonNull
    public Builder setDataChangeType(@DataChangeType int dataChangeType) {
      this.dataChangeType = dataChangeType;
      return this;
    }
  }

  @NonNull public static final Parcelable.Creator<DataChange> CREATOR = new DataChangeCreator();

  /** Creates a new {@link DataChange.Builder} for {@link DataChange} instance. */
  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Field ids 1 and 2 are the parcel layout, so writeToParcel and the creator must use the same
   * ids.
   */
  @Field(id = 1, getter = "getUids")
  private final List uids;
  @Field(id = 2, getter = "getDataChangeType") @DataChangeType private final int dataChangeType;

  @Constructor
  DataChange(@Param(id = 1) List uids, @Param(id = 2) @DataChangeType int dataChangeType) {
    // Stores a read-only view of the given list; a null list throws NullPointerException here.
    this.uids = Collections.unmodifiableList(uids);
    this.dataChangeType = dataChangeType;
  }

  @Override
  public void writeToParcel(@NonNull Parcel parcel, int flags) {
    // The header is opened before the fields and closed after them so readers know where this
    // object ends.
    int commonPos = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeStringList(parcel, 1, this.getUids(), false);
    SafeParcelWriter.writeInt(parcel, 2, this.getDataChangeType());
    SafeParcelWriter.finishObjectHeader(parcel, commonPos);
  }

  @DataChangeType
  public int getDataChangeType() {
    return this.dataChangeType;
  }

  @NonNull
  public List<String> getUids() {
    return this.uids;
  }
}

/*
 * Carries a health data type together with a PendingIntent as one request, built either through
 * the Builder or through create, and moved across processes as a safe parcel. On the way out
 * writeToParcel stores the data type only by its name under field 1 and the PendingIntent under
 * field 2. On the way in DataChangeNotificationRequestCreator reads those fields and calls the
 * package-private @Constructor, which turns the name back into a DataType through DataTypeHelper.
 * Equality and hashing both cover exactly the data type and the PendingIntent, so they stay
 * consistent with each other.
 */
package com.google.android.libraries.healthdata.notification;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.data.DataType;
import com.google.android.libraries.healthdata.data.DataTypeHelper;
import com.google.android.libraries.healthdata.internal.Preconditions;

import java.util.Arrays;

/**
 * Represents a data change notification request.
 *
 * Instances of this class are immutable.
 */
@SafeParcelable.Class(creator = "DataChangeNotificationRequestCreator")
public final class DataChangeNotificationRequest extends AbstractSafeParcelable {

  /**
   * Builder class for {@link DataChangeNotificationRequest}.
   *
   */
  public static final class Builder {
    private PendingIntent pendingIntent;
    private DataType dataType;

    /** Builds the immutable {@link DataChangeNotificationRequest} instance. */
    @NonNull
    public DataChangeNotificationRequest build() {
      // Only the data type is checked here; a builder that never received setPendingIntent builds
      // a request whose PendingIntent is null.
      Preconditions.checkState(this.dataType != null, "DataType must be set.");
      return new DataChangeNotificationRequest(dataType, pendingIntent);
    }

    /** Sets the {@link DataType} for the data change notification request. */
    @NonNull
    public Builder setDataType(@NonNull DataType dataType) {
      this.dataType = dataType;
      return this;
    }

    /** Sets the pending intent for the data change notification request. */
    @NonNull
    public Builder setPendingIntent(@NonNull PendingIntent pendingIntent) {
      this.pendingIntent = pendingIntent;
      return this;
    }
  }

  @NonNull
  public static final Parcelable.Creator<DataChangeNotificationRequest> CREATOR =
      new DataChangeNotificationRequestCreator();

  /** Creates a new {@link Builder} for {@link DataChangeNotificationRequest} instance. */
  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  /** Creates a new {@link DataChangeNotificationRequest}. */
  @NonNull
  public static DataChangeNotificationRequest create(
      @NonNull DataType dataType, @NonNull PendingIntent pendingIntent) {
    // Unlike Builder.build, this path performs no precondition check on either argument.
    return new DataChangeNotificationRequest(dataType, pendingIntent);
  }

  @Field(id = 1, type = "java.lang.String", getter = "getDataTypeName")
  private final DataType dataType;
  @Field(id = 2, getter = "getPendingIntent")
  private final PendingIntent pendingIntent;

  /**
   * Used by both Builder.build and create; it keeps the DataType object as given, whereas the
   * parcel constructor below rebuilds it from a name.
   */
  private DataChangeNotificationRequest(DataType dataType, PendingIntent pendingIntent) {
    this.dataType = dataType;
    this.pendingIntent = pendingIntent;
  }

  @Override
  public boolean equals(@Nullable Object other) {
    if (this == other) {
      return true;
    }
    // The getClass comparison means only objects of exactly this class can compare equal.
    if (other == null || this.getClass() != other.getClass()) {
      return false;
    }

    DataChangeNotificationRequest dataChangeNotificationRequest =
        (DataChangeNotificationRequest) other;
    return DataChangeNotificationRequest$$ExternalSyntheticBackport0.objectsEqual(
            this.dataType, dataChangeNotificationRequest.dataType)
        && DataChangeNotificationRequest$$ExternalSyntheticBackport0.objectsEqual(
            this.pendingIntent, dataChangeNotificationRequest.pendingIntent);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal requests get equal hash codes, for
    // example two requests built from the same DataType and the same PendingIntent.
    return Arrays.hashCode(new Object[] {dataType, pendingIntent});
  }

  @Override
  public void writeToParcel(@NonNull Parcel parcel, int i) {
    int commonPos = SafeParcelWriter.beginObjectHeader(parcel);
    // The DataType is written as its name string; the receiving side resolves it again in the
    // @Constructor below.
    SafeParcelWriter.writeString(parcel, 1, this.dataType.getName(), false);
    SafeParcelWriter.writeParcelable(parcel, 2, this.getPendingIntent(), i, false);
    SafeParcelWriter.finishObjectHeader(parcel, commonPos);
  }

  @Constructor
  DataChangeNotificationRequest(
      @Param(id = 1) String dataTypeName, @Param(id = 2) PendingIntent pendingIntent) {
    this.dataType = DataTypeHelper.dataTypeFromName(dataTypeName);
    this.pendingIntent = pendingIntent;
  }

  @NonNull
  public PendingIntent getPendingIntent() {
    return this.pendingIntent;
  }

  @NonNull
  public DataType getDataType() {
    return this.dataType;
  }
}

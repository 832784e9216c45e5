/*
 * Immutable request that pairs one sample data type with a uid, made by create, by the Builder, or
 * from a parcel. writeToParcel stores the type as its name under field id 1 and the uid under id
 * 2. ReadSampleDataRequestCreator reads those ids and calls the package-private String
 * constructor, which resolves the name through SampleDataTypes.fromName. Equality and hashing
 * cover both fields.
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

/** Request for {@link SampleData}. */
@SafeParcelable.Class(creator = "ReadSampleDataRequestCreator")
public final class ReadSampleDataRequest extends AbstractSafeParcelable {

  @NonNull
  public static final Parcelable.Creator<ReadSampleDataRequest> CREATOR =
      new ReadSampleDataRequestCreator();

  /**
   * Kept as a typed object but sent over the parcel as its name string, hence the String type in
   * the annotation.
   */
  @SafeParcelable.Field(id = 1, type = "java.lang.String", getter = "getDataTypeName")
  private final SampleDataType dataType;

  @SafeParcelable.Field(id = 2, getter = "getUid")
  private final String uid;

  private ReadSampleDataRequest(SampleDataType dataType, String uid) {
    this.dataType = dataType;
    this.uid = uid;
  }

  @NonNull
  public static ReadSampleDataRequest create(@NonNull SampleDataType dataType, @NonNull String uid) {
    // Typed arguments make overload resolution pick the private constructor, so no name lookup
    // happens here.
    return new ReadSampleDataRequest(dataType, uid);
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) {
      return true;
    }
    // Because the class is final, instanceof accepts only this exact class and rejects null.
    if (!(obj instanceof ReadSampleDataRequest)) {
      return false;
    }
    ReadSampleDataRequest other = (ReadSampleDataRequest) obj;
    return ReadSampleDataRequest$$ExternalSyntheticBackport0.areEqual(dataType, other.dataType)
        && ReadSampleDataRequest$$ExternalSyntheticBackport0.areEqual(uid, other.uid);
  }

  @Override
  public int hashCode() {
    // Computes 31*(31+h(dataType))+h(uid), with null as 0, so two null fields give 961; it stays
    // consistent with equals because both use the same two fields.
    return Arrays.hashCode(new Object[] {dataType, uid});
  }

  @Override
  public void writeToParcel(@NonNull Parcel parcel, int flags) {
    int start = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeString(parcel, 1, dataType.getName(), false);
    // Ids 1 and 2 must stay in step with the creator's switch; the false argument omits a null
    // value instead of writing a null marker.
    SafeParcelWriter.writeString(parcel, 2, getUid(), false);
    SafeParcelWriter.finishObjectHeader(parcel, start);
  }

  @SafeParcelable.Constructor
  ReadSampleDataRequest(
      @SafeParcelable.Param(id = 1) String dataTypeName, @SafeParcelable.Param(id = 2) String uid) {
    // Used only when reading a parcel, where the type comes in as a name that must be resolved.
    this.dataType = SampleDataTypes.fromName(dataTypeName);
    this.uid = uid;
  }

  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  @NonNull
  public SampleDataType getDataType() {
    return dataType;
  }

  @NonNull
  public String getUid() {
    return uid;
  }

  /** Builder for {@link ReadSampleDataRequest}. */
  public static final class Builder extends AbstractUidRequestBuilder<Builder, SampleDataType, ReadSampleDataRequest> {

    /**
     * Returns this instance as Builder, the first type argument passed to
     * AbstractUidRequestBuilder.
     */
    @NonNull
    protected Builder getThis() {
      return this;
    }

    @NonNull
    @Override
    protected ReadSampleDataRequest getBuiltInstance() {
      // dataType and uid are the fields inherited from AbstractUidRequestBuilder. Builder declares none.
      return new ReadSampleDataRequest(dataType, uid);
    }
  }
}

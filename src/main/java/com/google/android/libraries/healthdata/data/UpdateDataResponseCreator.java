/*
 * Rebuilds an UpdateDataResponse from a SafeParcel-encoded parcel; the response has no fields, so
 * every field found is skipped and a new empty response is returned.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a {@link UpdateDataResponse} from the fields its writeToParcel writes. */
public class UpdateDataResponseCreator implements Parcelable.Creator<UpdateDataResponse> {

  @NonNull
  @Override
  public UpdateDataResponse createFromParcel(@NonNull Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      // Each field is still consumed by its encoded size, so the position reaches end and
      // ensureAtEnd passes even when fields are present.
      SafeParcelReader.skipUnknownField(parcel, header);
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new UpdateDataResponse();
  }

  @NonNull
  @Override
  public UpdateDataResponse[] newArray(int size) {
    return new UpdateDataResponse[size];
  }
}

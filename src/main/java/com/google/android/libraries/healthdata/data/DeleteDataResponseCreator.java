/*
 * The response has no fields: the loop reads and skips each field header up to the object's end,
 * so anything written is ignored, then ensureAtEnd checks the position before an empty response is
 * returned.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a {@link DeleteDataResponse} from the fields its writeToParcel writes. */
public class DeleteDataResponseCreator implements Parcelable.Creator<DeleteDataResponse> {

  @NonNull
  @Override
  public DeleteDataResponse createFromParcel(@NonNull Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      SafeParcelReader.skipUnknownField(parcel, header);
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new DeleteDataResponse();
  }

  @NonNull
  @Override
  public DeleteDataResponse[] newArray(int size) {
    return new DeleteDataResponse[size];
  }
}

/*
 * Rebuilds a ReadSampleDataResponse from a safe-parcel. It reads the end offset from the header,
 * decodes field id 1 as a nested SampleData with its CREATOR, skips other ids, and confirms that
 * reading ended at that offset.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public class ReadSampleDataResponseCreator implements Parcelable.Creator<ReadSampleDataResponse> {
  public static final int CONTENT_DESCRIPTION = 0;

  @NonNull
  @Override
  public ReadSampleDataResponse createFromParcel(@NonNull Parcel parcel) {
    int parcelPosition = SafeParcelReader.validateObjectHeader(parcel);
    SampleData data = null;
    // Without an id 1 field, data stays null and the response wraps null; a repeated id keeps the
    // last value.
    while (parcel.dataPosition() < parcelPosition) {
      int targetId = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(targetId)) {
        case 1:
          data =
              SafeParcelReader.createParcelable(parcel, targetId, SampleData.CREATOR);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, targetId);
          break;
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, parcelPosition);
    return new ReadSampleDataResponse(data);
  }

  @NonNull
  @Override
  public ReadSampleDataResponse[] newArray(int size) {
    return new ReadSampleDataResponse[size];
  }
}

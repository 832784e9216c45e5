/*
 * Rebuilds a ReadIntervalDataResponse from a safe-parcel. It reads the end offset from the header,
 * decodes field id 1 as a nested IntervalData through its CREATOR, skips other ids, and verifies
 * that reading ended at that offset.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public class ReadIntervalDataResponseCreator
    implements Parcelable.Creator<ReadIntervalDataResponse> {
  public static final int CONTENT_DESCRIPTION = 0;

  @NonNull
  @Override
  public ReadIntervalDataResponse createFromParcel(@NonNull Parcel parcel) {
    int parcelPosition = SafeParcelReader.validateObjectHeader(parcel);
    IntervalData data = null;
    // If id 1 never appears, data stays null and the response wraps null; a repeated id keeps the
    // last value.
    while (parcel.dataPosition() < parcelPosition) {
      int targetId = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(targetId)) {
        case 1:
          data =
              SafeParcelReader.createParcelable(parcel, targetId, IntervalData.CREATOR);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, targetId);
          break;
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, parcelPosition);
    return new ReadIntervalDataResponse(data);
  }

  @NonNull
  @Override
  public ReadIntervalDataResponse[] newArray(int size) {
    return new ReadIntervalDataResponse[size];
  }
}

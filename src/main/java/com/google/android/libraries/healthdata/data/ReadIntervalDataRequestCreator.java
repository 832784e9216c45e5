/*
 * Rebuilds a ReadIntervalDataRequest from a safe-parcel. It reads the object header to learn where
 * the object ends, then walks the field headers, keeping ids 1 and 2 as strings and skipping any
 * other id, and finally checks that reading stopped exactly at that end.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public class ReadIntervalDataRequestCreator implements Parcelable.Creator<ReadIntervalDataRequest> {
  public static final int CONTENT_DESCRIPTION = 0;

  @NonNull
  @Override
  public ReadIntervalDataRequest createFromParcel(@NonNull Parcel parcel) {
    int parcelPosition = SafeParcelReader.validateObjectHeader(parcel);
    String dataType = null;
    String uid = null;
    // A field absent from the parcel leaves its variable null, and a repeated id keeps the last
    // value read.
    while (parcel.dataPosition() < parcelPosition) {
      int targetId = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(targetId)) {
        case 1:
          dataType = SafeParcelReader.createString(parcel, targetId);
          break;
        case 2:
          uid = SafeParcelReader.createString(parcel, targetId);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, targetId);
          break;
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, parcelPosition);
    // String arguments select the name-taking constructor, which converts dataType back into an
    // IntervalDataType.
    return new ReadIntervalDataRequest(dataType, uid);
  }

  @NonNull
  @Override
  public ReadIntervalDataRequest[] newArray(int size) {
    return new ReadIntervalDataRequest[size];
  }
}

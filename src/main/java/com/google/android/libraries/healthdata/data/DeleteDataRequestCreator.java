/*
 * Reads the object header, then loops over field headers up to the object's end: field 1 is read
 * as a Bundle of UIDs and any other field is skipped. ensureAtEnd then checks that the position
 * lands exactly on the end before the request is built.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a {@link DeleteDataRequest} from the fields its writeToParcel writes. */
public class DeleteDataRequestCreator implements Parcelable.Creator<DeleteDataRequest> {

  @NonNull
  @Override
  public DeleteDataRequest createFromParcel(@NonNull Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // Stays null when field 1 is absent, and is passed to the constructor as null.
    Bundle uidsBundle = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          uidsBundle = SafeParcelReader.createBundle(parcel, header);
          break;
        default:
          // Skipping unknown ids lets a parcel with extra fields still be read.
          SafeParcelReader.skipUnknownField(parcel, header);
          break;
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new DeleteDataRequest(uidsBundle);
  }

  @NonNull
  @Override
  public DeleteDataRequest[] newArray(int size) {
    return new DeleteDataRequest[size];
  }
}

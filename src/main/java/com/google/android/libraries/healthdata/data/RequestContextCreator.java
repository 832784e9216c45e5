/*
 * Rebuilds a RequestContext from a Parcel by reading SafeParcel fields up to the object's end,
 * taking field id 1 as the calling package string.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public class RequestContextCreator implements Parcelable.Creator<RequestContext> {
  public static final int CONTENT_DESCRIPTION = 0;

  @NonNull
  @Override
  public RequestContext createFromParcel(@NonNull Parcel in) {
    int size = SafeParcelReader.validateObjectHeader(in);
    // Stays null if id 1 is absent, and the constructor accepts that; a repeated id 1 keeps the
    // last string.
    String callingPackage = null;
    while (in.dataPosition() < size) {
      int header = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          {
            callingPackage = SafeParcelReader.createString(in, header);
            break;
          }
        default:
          {
            // Skipping unknown ids lets parcels with extra fields still parse.
            SafeParcelReader.skipUnknownField(in, header);
            break;
          }
      }
    }
    SafeParcelReader.ensureAtEnd(in, size);

    return new RequestContext(callingPackage);
  }

  @NonNull
  @Override
  public RequestContext[] newArray(int size) {
    return new RequestContext[size];
  }
}

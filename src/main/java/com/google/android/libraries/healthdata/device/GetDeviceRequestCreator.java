/*
 * Rebuilds a GetDeviceRequest from a parcel by reading the one string field with id 1, the id its
 * writeToParcel uses for the device uid.
 */
package com.google.android.libraries.healthdata.device;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Creator for GetDeviceRequest class */
public class GetDeviceRequestCreator implements Parcelable.Creator<GetDeviceRequest> {
  public static final int CONTENT_DESCRIPTION = 0;

  @Override
  @NonNull
  public GetDeviceRequest createFromParcel(@NonNull Parcel parcel) {
    int headerEndPos = SafeParcelReader.validateObjectHeader(parcel);
    // Stays null if field 1 is missing, since the constructor does not repeat the Builder's
    // non-null check.
    String deviceUid = null;
    while (parcel.dataPosition() < headerEndPos) {
      int field = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(field)) {
        case 1:
          deviceUid = SafeParcelReader.createString(parcel, field);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, field);
      }
    }
    // Confirms reading stopped exactly at the end recorded in the object header.
    SafeParcelReader.ensureAtEnd(parcel, headerEndPos);
    return new GetDeviceRequest(deviceUid);
  }

  @Override
  @NonNull
  public GetDeviceRequest[] newArray(int size) {
    return new GetDeviceRequest[size];
  }
}

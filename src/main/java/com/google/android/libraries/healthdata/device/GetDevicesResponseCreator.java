/*
 * Rebuilds a GetDevicesResponse by reading field id 1 as a typed list, with each element decoded
 * through Device.CREATOR into a new ArrayList.
 */
package com.google.android.libraries.healthdata.device;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

/** Creator for GetDevicesResponse class */
public class GetDevicesResponseCreator implements Parcelable.Creator<GetDevicesResponse> {
  public static final int CONTENT_DESCRIPTION = 0;

  @Override
  @NonNull
  public GetDevicesResponse createFromParcel(@NonNull Parcel parcel) {
    int headerEndPos = SafeParcelReader.validateObjectHeader(parcel);
    // Stays null if the parcel has no field 1, and the constructor stores that null as the list.
    ArrayList devices = null;
    while (parcel.dataPosition() < headerEndPos) {
      int field = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(field)) {
        case 1:
          devices = SafeParcelReader.createTypedList(parcel, field, Device.CREATOR);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, field);
      }
    }
    // Checks that the read ended exactly at the end recorded in the header before building the
    // response.
    SafeParcelReader.ensureAtEnd(parcel, headerEndPos);
    return new GetDevicesResponse(devices);
  }

  @Override
  @NonNull
  public GetDevicesResponse[] newArray(int size) {
    return new GetDevicesResponse[size];
  }
}

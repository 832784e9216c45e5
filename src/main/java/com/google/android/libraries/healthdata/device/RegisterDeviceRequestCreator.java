/*
 * Rebuilds a RegisterDeviceRequest from a parcel, reading field id 1 as a nested Device through
 * Device.CREATOR; this is the id that RegisterDeviceRequest.writeToParcel uses.
 */
package com.google.android.libraries.healthdata.device;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Creator for RegisterDeviceRequest class */
public class RegisterDeviceRequestCreator implements Parcelable.Creator<RegisterDeviceRequest> {
  public static final int CONTENT_DESCRIPTION = 0;

  @Override
  @NonNull
  public RegisterDeviceRequest createFromParcel(@NonNull Parcel parcel) {
    int headerEndPos = SafeParcelReader.validateObjectHeader(parcel);
    // Remains null when field 1 is missing, because the constructor does not apply the Builder's
    // check.
    Device device = null;
    while (parcel.dataPosition() < headerEndPos) {
      int field = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(field)) {
        case 1:
          device = SafeParcelReader.createParcelable(parcel, field, Device.CREATOR);
          break;
        default:
          // Skips ids other than 1 by their recorded size, so reading can go on.
          SafeParcelReader.skipUnknownField(parcel, field);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, headerEndPos);
    return new RegisterDeviceRequest(device);
  }

  @Override
  @NonNull
  public RegisterDeviceRequest[] newArray(int size) {
    return new RegisterDeviceRequest[size];
  }
}

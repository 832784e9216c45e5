/*
 * Rebuilds a RegisterDeviceResponse from a safe parcel by walking its field headers up to the
 * object's end.
 */
package com.google.android.libraries.healthdata.device;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Creator for {@link RegisterDeviceResponse}. */
public class RegisterDeviceResponseCreator
    implements Parcelable.Creator<RegisterDeviceResponse> {
  public static final int CONTENT_DESCRIPTION = 0;

  @Override
  @NonNull
  public RegisterDeviceResponse createFromParcel(@NonNull Parcel parcel) {
    String deviceUid = null;
    int size = SafeParcelReader.validateObjectHeader(parcel);
    // Fields may come in any order: id 1 is the uid and any other id is skipped, so extra fields
    // don't stop the read; if id 1 is absent the uid stays null.
    while (parcel.dataPosition() < size) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          deviceUid = SafeParcelReader.createString(parcel, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
          break;
      }
    }
    // Checks that reading stopped exactly at the end given by the header.
    SafeParcelReader.ensureAtEnd(parcel, size);
    return new RegisterDeviceResponse(deviceUid);
  }

  @Override
  @NonNull
  public RegisterDeviceResponse[] newArray(int size) {
    return new RegisterDeviceResponse[size];
  }
}

/*
 * Rebuilds a Device from a parcel written by Device.writeToParcel, matching each field header by
 * id 1 to 5, so the fields may arrive in any order.
 */
package com.google.android.libraries.healthdata.device;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Creator for Device class */
public class DeviceCreator implements Parcelable.Creator<Device> {
  public static final int CONTENT_DESCRIPTION = 0;

  @Override
  @NonNull
  public Device createFromParcel(@NonNull Parcel parcel) {
    int headerEndPos = SafeParcelReader.validateObjectHeader(parcel);
    // Any field absent from the parcel keeps these starting values, null for the strings and false
    // for isLocal, and the Device constructor passes them through without the Builder's checks.
    String uid = null;
    String manufacturer = null;
    String model = null;
    String type = null;
    boolean isLocal = false;
    while (parcel.dataPosition() < headerEndPos) {
      int field = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(field)) {
        case 1:
          uid = SafeParcelReader.createString(parcel, field);
          break;
        case 2:
          manufacturer = SafeParcelReader.createString(parcel, field);
          break;
        case 3:
          model = SafeParcelReader.createString(parcel, field);
          break;
        case 4:
          type = SafeParcelReader.createString(parcel, field);
          break;
        case 5:
          isLocal = SafeParcelReader.readBoolean(parcel, field);
          break;
        // Ids other than 1 to 5 are skipped by their recorded size, so extra fields do not stop
        // the read.
        default:
          SafeParcelReader.skipUnknownField(parcel, field);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, headerEndPos);
    return new Device(uid, manufacturer, model, type, isLocal);
  }

  @Override
  @NonNull
  public Device[] newArray(int size) {
    return new Device[size];
  }
}

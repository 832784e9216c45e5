package com.google.android.libraries.healthdata.notification;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a DataChangeNotificationRequest from a safe parcel by reading fields keyed by id up to
 * the object's end position, then passing them to the package-private constructor.
 */
public class DataChangeNotificationRequestCreator implements Parcelable.Creator<DataChangeNotificationRequest> {

  public static final int CONTENT_DESCRIPTION = 0;

  @Override
  @NonNull
  public DataChangeNotificationRequest createFromParcel(@NonNull Parcel parcel) {
    int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
    String dataTypeName = null;
    PendingIntent pendingIntent = null;
    // Fields may arrive in any order; each header names its field id, and ids other than 1 and 2
    // are skipped so unknown fields do not break reading.
    while (parcel.dataPosition() < validateObjectHeader) {
      int readHeader = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(readHeader)) {
        case 1:
          dataTypeName = SafeParcelReader.createString(parcel, readHeader);
          break;
        case 2:
          pendingIntent = (PendingIntent)
              SafeParcelReader.createParcelable(parcel, readHeader, PendingIntent.CREATOR);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, readHeader);
          break;
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
    // A field absent from the parcel leaves its variable null when the constructor is called.
    return new DataChangeNotificationRequest(dataTypeName, pendingIntent);
  }

  @Override
  @NonNull
  public DataChangeNotificationRequest[] newArray(int size) {
    return new DataChangeNotificationRequest[size];
  }
}

/*
 * Decodes a Permission from a SafeParcelable parcel, looping over field headers up to the object's
 * end and keeping field 1 as the data type name and field 2 as the access type.
 */
package com.google.android.libraries.healthdata.permission;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a {@link Permission} from the fields its writeToParcel writes. */
public class PermissionCreator implements Parcelable.Creator<Permission> {

  @NonNull
  @Override
  public Permission createFromParcel(@NonNull Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String dataTypeName = null;
    // Missing fields leave a null name and access type 0, which equals AccessType.READ.
    int accessType = 0;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          dataTypeName = SafeParcelReader.createString(parcel, header);
          break;
        case 2:
          accessType = SafeParcelReader.readInt(parcel, header);
          break;
        default:
          // Any other id is stepped over using the length in its header, so only fields 1 and 2
          // affect the result.
          SafeParcelReader.skipUnknownField(parcel, header);
          break;
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new Permission(dataTypeName, accessType);
  }

  @NonNull
  @Override
  public Permission[] newArray(int size) {
    return new Permission[size];
  }
}

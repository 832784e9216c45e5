/*
 * Rebuilds a DataChange from a SafeParcelable parcel: reads field headers up to the object's end,
 * keeping field 1 as the uid list and field 2 as the change type.
 */
package com.google.android.libraries.healthdata.notification;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

/** Reads a {@link DataChange} from the fields its writeToParcel writes. */
public class DataChangeCreator implements Parcelable.Creator<DataChange> {

  @NonNull
  @Override
  public DataChange createFromParcel(@NonNull Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    List<String> uids = null;
    // Fields absent from the parcel keep these defaults: a null uid list and type 0.
    int dataChangeType = 0;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          uids = SafeParcelReader.createStringList(parcel, header);
          break;
        case 2:
          dataChangeType = SafeParcelReader.readInt(parcel, header);
          break;
        default:
          // Stepping over unknown ids lets parcels that carry extra fields still parse.
          SafeParcelReader.skipUnknownField(parcel, header);
          break;
      }
    }
    // Fails when reading did not stop exactly at the object's recorded end.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new DataChange(uids, dataChangeType);
  }

  @NonNull
  @Override
  public DataChange[] newArray(int size) {
    return new DataChange[size];
  }
}

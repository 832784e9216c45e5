/*
 * Rebuilds a DeleteDataRangeRequest from a safe-parcel stream by reading tagged fields up to the
 * object's end offset, using the ids 1 to 3 that DeleteDataRangeRequest.writeToParcel writes.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

/** Creator for {@link DeleteDataRangeRequest}. */
public class DeleteDataRangeRequestCreator
    implements Parcelable.Creator<DeleteDataRangeRequest> {
  public static final int CONTENT_DESCRIPTION = 0;

  @Override
  @NonNull
  public DeleteDataRangeRequest createFromParcel(@NonNull Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    TimeSpec timeSpec = null;
    ArrayList<String> dataTypeNames = null;
    boolean deleteAllDataTypes = false;
    // Fields may arrive in any order. Ids other than 1 to 3 are skipped, and fields that never
    // appear keep their null or false starting values.
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          timeSpec = SafeParcelReader.createParcelable(parcel, header, TimeSpec.CREATOR);
          break;
        case 2:
          dataTypeNames = SafeParcelReader.createStringList(parcel, header);
          break;
        case 3:
          deleteAllDataTypes = SafeParcelReader.readBoolean(parcel, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
          break;
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    // If field 2 was absent, dataTypeNames is still null, and the constructor's
    // Collections.unmodifiableList call throws NullPointerException.
    return new DeleteDataRangeRequest(timeSpec, dataTypeNames, deleteAllDataTypes);
  }

  @Override
  @NonNull
  public DeleteDataRangeRequest[] newArray(int size) {
    return new DeleteDataRangeRequest[size];
  }
}

/*
 * Reads fields 1, 2 and 3 as DataHolder parcelables into the sample, interval and series UID
 * slots. Because the loop switches on each field id, fields may come in any order, and ids not
 * listed are skipped so extra fields don't break reading. ensureAtEnd then checks that the
 * position ends at the object end.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.libraries.healthdata.internal.DataHolder;

/** Reads a {@link InsertDataResponse} from the fields its writeToParcel writes. */
public class InsertDataResponseCreator implements Parcelable.Creator<InsertDataResponse> {

  @NonNull
  @Override
  public InsertDataResponse createFromParcel(@NonNull Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // Each holder stays null when its field is absent and reaches the constructor as null.
    DataHolder sampleUids = null;
    DataHolder intervalUids = null;
    DataHolder seriesUids = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          sampleUids = SafeParcelReader.createParcelable(parcel, header, DataHolder.CREATOR);
          break;
        case 2:
          intervalUids = SafeParcelReader.createParcelable(parcel, header, DataHolder.CREATOR);
          break;
        case 3:
          seriesUids = SafeParcelReader.createParcelable(parcel, header, DataHolder.CREATOR);
          break;
        // An unknown id is skipped by its header's size, so reading continues at the next field.
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
          break;
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new InsertDataResponse(sampleUids, intervalUids, seriesUids);
  }

  @NonNull
  @Override
  public InsertDataResponse[] newArray(int size) {
    return new InsertDataResponse[size];
  }
}

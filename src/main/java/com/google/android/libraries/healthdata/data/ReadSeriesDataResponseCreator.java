/*
 * Rebuilds a ReadSeriesDataResponse from a Parcel written by its writeToParcel, reading SafeParcel
 * fields until the object's end position.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public class ReadSeriesDataResponseCreator implements Parcelable.Creator<ReadSeriesDataResponse> {
  public static final int CONTENT_DESCRIPTION = 0;

  @NonNull
  @Override
  public ReadSeriesDataResponse createFromParcel(@NonNull Parcel in) {
    int size = SafeParcelReader.validateObjectHeader(in);
    SeriesData data = null;
    // Fields are matched by id, not position; a repeated id 1 keeps the last value, and if id 1
    // never appears data stays null and is passed on.
    while (in.dataPosition() < size) {
      int header = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          {
            data = SafeParcelReader.createParcelable(in, header, SeriesData.CREATOR);
            break;
          }
        default:
          {
            // Unknown ids are skipped so parcels with extra fields still parse.
            SafeParcelReader.skipUnknownField(in, header);
            break;
          }
      }
    }
    SafeParcelReader.ensureAtEnd(in, size);

    return new ReadSeriesDataResponse(data);
  }

  @NonNull
  @Override
  public ReadSeriesDataResponse[] newArray(int size) {
    return new ReadSeriesDataResponse[size];
  }
}

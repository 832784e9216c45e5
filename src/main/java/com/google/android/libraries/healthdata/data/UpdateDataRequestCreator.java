/*
 * Rebuilds an UpdateDataRequest from a Parcel by reading fields tagged with ids until the end of
 * the object that its header marks. Fields may arrive in any order, and unknown ids are skipped. A
 * list whose id never appears stays null when it reaches the constructor.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public class UpdateDataRequestCreator implements Parcelable.Creator<UpdateDataRequest> {
  public static final int CONTENT_DESCRIPTION = 0;

  @Override
  public @NonNull UpdateDataRequest createFromParcel(@NonNull Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    ArrayList sampleDataList = null;
    ArrayList intervalDataList = null;
    ArrayList seriesDataList = null;
    // Each loop pass reads one field header and then consumes that field's body, so the position
    // always moves forward until it reaches end.
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch(SafeParcelReader.getFieldId(header)) {
      case 1:
        sampleDataList = SafeParcelReader.createTypedList(parcel, header, SampleData.CREATOR);
        break;
      case 2:
        intervalDataList = SafeParcelReader.createTypedList(parcel, header, IntervalData.CREATOR);
        break;
      case 3:
        seriesDataList = SafeParcelReader.createTypedList(parcel, header, SeriesData.CREATOR);
        break;
      // Skipping an unknown id moves past that field's body, so a parcel with extra ids still
      // reads the three known lists.
      default:
        SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    // Throws if the reads did not finish exactly at the recorded end of the object.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new UpdateDataRequest(sampleDataList, intervalDataList, seriesDataList);
  }

  @Override
  public @NonNull UpdateDataRequest[] newArray(int i) {
    return new UpdateDataRequest[i];
  }
}

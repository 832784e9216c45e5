/*
 * Decodes a ReadGroupAggregatedDataResponse from a SafeParcel parcel. The object header gives the
 * end offset, and the loop reads each tagged field. Ids 1 to 3 become the cumulative, statistical
 * and count lists, and the constructor receives them in that order.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

/** {@link Parcelable.Creator} for {@link ReadGroupAggregatedDataResponse} */
public class ReadGroupAggregatedDataResponseCreator implements Parcelable.Creator<ReadGroupAggregatedDataResponse> {
  public static final int CONTENT_DESCRIPTION = 0;

  @Override
  @NonNull
  public ReadGroupAggregatedDataResponse createFromParcel(@NonNull Parcel in) {
    int size = SafeParcelReader.validateObjectHeader(in);
    // Each list stays null if its id is missing, which makes the constructor's unmodifiableList
    // call throw. A repeated id keeps the last list read.
    List<CumulativeDataSet> cumulativeDataSets = null;
    List<StatisticalDataSet> statisticalDataSets = null;
    List<CountDataSet> countDataSets = null;
    while (in.dataPosition() < size) {
      int header = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          cumulativeDataSets =
              SafeParcelReader.createTypedList(in, header, CumulativeDataSet.CREATOR);
          break;
        case 2:
          statisticalDataSets =
              SafeParcelReader.createTypedList(in, header, StatisticalDataSet.CREATOR);
          break;
        case 3:
          countDataSets = SafeParcelReader.createTypedList(in, header, CountDataSet.CREATOR);
          break;
        default:
          // Unknown ids are skipped by their encoded length, which lets a parcel carry fields this
          // reader does not know.
          SafeParcelReader.skipUnknownField(in, header);
          break;
      }
    }
    // Throws if reading did not end exactly at the object's end offset.
    SafeParcelReader.ensureAtEnd(in, size);
    return new ReadGroupAggregatedDataResponse(
        cumulativeDataSets,
        statisticalDataSets,
        countDataSets);
  }

  @Override
  @NonNull
  public ReadGroupAggregatedDataResponse[] newArray(int size) {
    return new ReadGroupAggregatedDataResponse[size];
  }
}

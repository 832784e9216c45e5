/*
 * Rebuilds a ReadAssociatedDataResponse from the safe-parcel bytes that its writeToParcel
 * produces. createFromParcel reads field headers up to the object's end and decodes each one by id
 * into a local. It then passes all the locals to the package-private constructor. newArray meets
 * the Parcelable array contract.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public class ReadAssociatedDataResponseCreator implements Parcelable.Creator<ReadAssociatedDataResponse> {
  public static final int CONTENT_DESCRIPTION = 0;

  @Override
  @NonNull
  public ReadAssociatedDataResponse createFromParcel(@NonNull Parcel parcel) {
    // Holds the parcel position where this object's data ends, and the loop below stops there.
    int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
    Long startTime = null;
    Long endTime = null;
    ArrayList intervalDataSets = null;
    ArrayList sampleDataSets = null;
    ArrayList cumulativeData = null;
    ArrayList statisticalData = null;
    ArrayList countData = null;
    ArrayList seriesDataSets = null;
    // Fields are read in the order they appear, so an id seen twice keeps its last value. An id
    // outside 1 to 8 is skipped using the length in its header.
    while (parcel.dataPosition() < validateObjectHeader) {
      int readHeader = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(readHeader)) {
        case 1:
          startTime = SafeParcelReader.readLongObject(parcel, readHeader);
        continue;
        case 2:
          endTime = SafeParcelReader.readLongObject(parcel, readHeader);
        continue;
        case 3:
          intervalDataSets = SafeParcelReader.createTypedList(parcel, readHeader, IntervalDataSet.CREATOR);
        continue;
        case 4:
          sampleDataSets = SafeParcelReader.createTypedList(parcel, readHeader, SampleDataSet.CREATOR);
        continue;
        case 5:
          cumulativeData = SafeParcelReader.createTypedList(parcel, readHeader, CumulativeData.CREATOR);
        continue;
        case 6:
          statisticalData = SafeParcelReader.createTypedList(parcel, readHeader, StatisticalData.CREATOR);
        continue;
        case 7:
          countData = SafeParcelReader.createTypedList(parcel, readHeader, CountData.CREATOR);
        continue;
        case 8:
          seriesDataSets = SafeParcelReader.createTypedList(parcel, readHeader, SeriesDataSet.CREATOR);
        continue;
        default:
          SafeParcelReader.skipUnknownField(parcel, readHeader);
        continue;
      }
    }
    // Fails unless the read position lands exactly on the end taken from the header, which catches
    // a field whose declared length was wrong.
    SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
    // A missing field 1 or 2 leaves a null Long, and unboxing it into the long parameter throws
    // NullPointerException. A missing list stays null, and Collections.unmodifiableList rejects
    // null.
    return new ReadAssociatedDataResponse(startTime, endTime, intervalDataSets, sampleDataSets, cumulativeData, statisticalData, countData, seriesDataSets);
  }

  @Override
  @NonNull
  public ReadAssociatedDataResponse[] newArray(int size) {
    return new ReadAssociatedDataResponse[size];
  }
}

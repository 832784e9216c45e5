/*
 * Reads a CountData back from a parcel produced by CountData.writeToParcel. Each field header is
 * read in turn up to the object's end position and routed by id to one of six locals, with unknown
 * ids skipped. The locals then go to CountData's parcel constructor in that constructor's
 * parameter order.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public class CountDataCreator implements Parcelable.Creator<CountData> {
  public static final int CONTENT_DESCRIPTION = 0;

  @NonNull
  @Override
  public CountData createFromParcel(@NonNull Parcel parcel) {
    // Gives the end position of this object's data, which bounds the loop.
    int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
    // Fields missing from the parcel keep these starting values: null for the type name, the times
    // and the local-time strings, and 0 for the count.
    String dataType = null;
    Long startTime = null;
    Long endTime = null;
    String startLocalDateTimeString = null;
    String endLocalDateTimeString = null;
    int count = 0;
    while(parcel.dataPosition() < validateObjectHeader) {
      int readHeader = SafeParcelReader.readHeader(parcel);
      switch(SafeParcelReader.getFieldId(readHeader)) {
        case 1:
          dataType = SafeParcelReader.createString(parcel, readHeader);
          break;
        case 2:
          // Read as a Long object rather than a long, to match writeLongObject on the writing
          // side.
          startTime = SafeParcelReader.readLongObject(parcel, readHeader);
          break;
        case 3:
          endTime = SafeParcelReader.readLongObject(parcel, readHeader);
          break;
        case 4:
          count = SafeParcelReader.readInt(parcel, readHeader);
          break;
        case 5:
          startLocalDateTimeString = SafeParcelReader.createString(parcel, readHeader);
          break;
        case 6:
          endLocalDateTimeString = SafeParcelReader.createString(parcel, readHeader);
          break;
        default:
          // Skipping unknown ids lets a parcel that carries extra fields still be read.
          SafeParcelReader.skipUnknownField(parcel, readHeader);
          break;
      }
    }
    // Checks that reading stopped exactly at the object's end position.
    SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
    // The arguments follow the constructor's order, with the two local-time strings before count,
    // not the order of the ids.
    return new CountData(dataType, startTime, endTime, startLocalDateTimeString, endLocalDateTimeString, count);
  }

  @NonNull
  @Override
  public CountData[] newArray(int size) {
    // Allocates an array whose elements start null, for the parcel framework to fill.
    return new CountData[size];
  }
}

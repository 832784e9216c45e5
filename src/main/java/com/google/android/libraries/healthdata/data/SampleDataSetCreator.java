/*
 * Reads a SampleDataSet back from a Parcel in the layout writeToParcel produces, collecting each
 * field by its id and then handing the raw values to SampleDataSet's package-private constructor.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.libraries.healthdata.internal.DataHolder;

public class SampleDataSetCreator implements Parcelable.Creator<SampleDataSet> {
  public static final int CONTENT_DESCRIPTION = 0;

  @Override
  public @NonNull SampleDataSet createFromParcel(@NonNull Parcel in) {
    // Gives the end position of this object's data, which bounds the loop below.
    int size = SafeParcelReader.validateObjectHeader(in);
    String name = null;
    Long startTimeInMillis = null;
    Long endTimeInMillis = null;
    String pageToken = null;
    DataHolder dataHolder = null;
    String startLocalDateTimeString = null;
    String endLocalDateTimeString = null;
    // Fields may arrive in any order; each header carries an id and a size, and a field that never
    // arrives keeps its null default.
    while (in.dataPosition() < size) {
      int sizeHeader = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(sizeHeader)) {
        case 1:
          name = SafeParcelReader.createString(in, sizeHeader);
          break;
        case 2:
          startTimeInMillis = SafeParcelReader.readLongObject(in, sizeHeader);
          break;
        case 3:
          endTimeInMillis = SafeParcelReader.readLongObject(in, sizeHeader);
          break;
        case 4:
          pageToken = SafeParcelReader.createString(in, sizeHeader);
          break;
        case 5:
          dataHolder = SafeParcelReader.createParcelable(in, sizeHeader, DataHolder.CREATOR);
          break;
        case 6:
          startLocalDateTimeString = SafeParcelReader.createString(in, sizeHeader);
          break;
        case 7:
          endLocalDateTimeString = SafeParcelReader.createString(in, sizeHeader);
          break;
        default:
          // Ids this reader does not know are skipped by their declared size, so extra fields from
          // another writer do not stop the read.
          SafeParcelReader.skipUnknownField(in, sizeHeader);
      }
    }
    // Fails the read if the loop did not stop exactly at the object's end.
    SafeParcelReader.ensureAtEnd(in, size);
    return new SampleDataSet(
        name,
        startTimeInMillis,
        endTimeInMillis,
        startLocalDateTimeString,
        endLocalDateTimeString,
        pageToken,
        dataHolder);
  }

  @Override
  public @NonNull SampleDataSet[] newArray(int size) {
    return new SampleDataSet[size];
  }
}

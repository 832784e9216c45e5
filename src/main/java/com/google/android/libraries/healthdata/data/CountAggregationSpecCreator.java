/*
 * Rebuilds a CountAggregationSpec from a parcel written by its writeToParcel. createFromParcel
 * reads field headers up to the object's end position, dispatches on each field id, skips ids it
 * does not know, then passes the collected values to the spec's parcel constructor.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public class CountAggregationSpecCreator implements Parcelable.Creator<CountAggregationSpec> {
  public static final int CONTENT_DESCRIPTION = 0;

  @NonNull
  @Override
  public CountAggregationSpec createFromParcel(@NonNull Parcel parcel) {
    // Returns the position where this object's data ends; the loop below stops there.
    int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
    // Fields missing from the parcel keep these starting values: false for both flags and null for
    // the type name and origin.
    boolean seriesDataIncluded = false;
    String dataType = null;
    DataOrigin dataOrigin = null;
    boolean sampleDataIncluded = false;
    while(parcel.dataPosition() < validateObjectHeader) {
      int readHeader = SafeParcelReader.readHeader(parcel);
      switch(SafeParcelReader.getFieldId(readHeader)) {
        case 1:
          dataType = SafeParcelReader.createString(parcel, readHeader);
          break;
        case 2:
          dataOrigin = SafeParcelReader.createParcelable(parcel, readHeader, DataOrigin.CREATOR);
          break;
        case 3:
          seriesDataIncluded = SafeParcelReader.readBoolean(parcel, readHeader);
          break;
        case 4:
          sampleDataIncluded = SafeParcelReader.readBoolean(parcel, readHeader);
          break;
        default:
          // Skipping unknown ids lets a parcel that carries extra fields still be read.
          SafeParcelReader.skipUnknownField(parcel, readHeader);
          break;
      }
    }
    // Checks that reading stopped exactly at the object's end position.
    SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
    return new CountAggregationSpec(dataType, dataOrigin, seriesDataIncluded, sampleDataIncluded);
  }

  @NonNull
  @Override
  public CountAggregationSpec[] newArray(int size) {
    // Allocates an array whose elements start null, for the parcel framework to fill.
    return new CountAggregationSpec[size];
  }
}

/*
 * Rebuilds a CumulativeAggregationSpec from a Parcel. It walks the field headers up to the
 * object's end, keeps the type name from id 1 and the DataOrigin from id 2, and passes both to the
 * spec's package-private constructor.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public class CumulativeAggregationSpecCreator
    implements Parcelable.Creator<CumulativeAggregationSpec> {
  public static final int CONTENT_DESCRIPTION = 0;

  @Override
  @NonNull
  public CumulativeAggregationSpec createFromParcel(@NonNull Parcel parcel) {
    int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
    String dataTypeName = null;
    DataOrigin dataOrigin = null;
    while (parcel.dataPosition() < validateObjectHeader) {
      int readHeader = SafeParcelReader.readHeader(parcel);
      int fieldId = SafeParcelReader.getFieldId(readHeader);
      if (fieldId == 1) {
        dataTypeName = SafeParcelReader.createString(parcel, readHeader);
      } else if (fieldId != 2) {
        SafeParcelReader.skipUnknownField(parcel, readHeader);
      } else {
        dataOrigin = SafeParcelReader.createParcelable(parcel, readHeader, DataOrigin.CREATOR);
      }
    }
    // Fails the read unless the position sits exactly at the end found from the header.
    SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
    return new CumulativeAggregationSpec(dataTypeName, dataOrigin);
  }

  @Override
  @NonNull
  public CumulativeAggregationSpec[] newArray(int size) {
    return new CumulativeAggregationSpec[size];
  }
}

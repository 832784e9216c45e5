/*
 * Rebuilds a StatisticalAggregationSpec from a parcel laid out by its writeToParcel: it reads
 * id-tagged fields up to the object's end offset, then passes the type name, origin and two
 * inclusion flags to the package-private constructor, which looks up the type by name and casts it
 * to StatisticalDataType.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Used for Parcelizing StatisticalAggregationSpec class. **/
public class StatisticalAggregationSpecCreator
    implements Parcelable.Creator<StatisticalAggregationSpec> {
  public static final int CONTENT_DESCRIPTION = 0;

    @Override
    @NonNull
  public StatisticalAggregationSpec createFromParcel (@NonNull Parcel in) {
    int end = SafeParcelReader.validateObjectHeader(in);
    String dataType = null;
    DataOrigin dataOrigin = null;
    // Both flags start false, so a parcel lacking id 3 or 4 builds a spec with that data excluded;
    // the writer always writes both.
    boolean seriesDataIncluded = false;
    boolean sampleDataIncluded = false;
    while (in.dataPosition () < end) {
      int header = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId (header)) {
        case 1:
          dataType = SafeParcelReader.createString(in, header);
          break;
        case 2:
          // The origin is read through DataOrigin.CREATOR, matching writeParcelable on the writing
          // side.
          dataOrigin = SafeParcelReader.createParcelable(in, header, DataOrigin.CREATOR);
          break;
        case 3:
          seriesDataIncluded = SafeParcelReader.readBoolean(in, header);
          break;
        case 4:
          sampleDataIncluded = SafeParcelReader.readBoolean(in, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(in, header);
          break;
      }
    }
    SafeParcelReader.ensureAtEnd(in, end);
    return new StatisticalAggregationSpec(dataType, dataOrigin, seriesDataIncluded,
        sampleDataIncluded);
  }

    @Override
    @NonNull
  public StatisticalAggregationSpec[] newArray (int arraySize) {
    return new StatisticalAggregationSpec[arraySize];
  }
}

/*
 * Rebuilds a SeriesData from a parcel written by SeriesData.writeToParcel. createFromParcel reads
 * the object header to learn where the object ends. It then reads tagged fields in whatever order
 * they appear, matching each id to the numbers the writer uses, and skips ids it does not know.
 * The collected raw values go to SeriesData's package-private parcel constructor, which converts
 * the times, zone offset and values holder into their final forms.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.libraries.healthdata.internal.DataHolder;

/** Creator for {@link SeriesData}. */
public class SeriesDataCreator implements Parcelable.Creator<SeriesData> {

  @Override
  @NonNull
  public SeriesData createFromParcel(@NonNull Parcel parcel) {
    // end is the parcel position just past this object, and the loop below stops there.
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // Any field absent from the parcel stays null here.
    String dataTypeName = null, uid = null, originSampleUid = null;
    DataOrigin dataOrigin = null;
    Integer serializedZoneOffsetSeconds = null;
    Long serializedUpdateTime = null, serializedStartTime = null, serializedEndTime = null;
    DataHolder valuesDataHolder = null;
    AggregatedValue min = null, max = null, avg = null;

    // A repeated id overwrites the earlier read, so the last occurrence wins.
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          dataTypeName = SafeParcelReader.createString(parcel, header);
          continue;
        case 2:
          uid = SafeParcelReader.createString(parcel, header);
          continue;
        case 3:
          dataOrigin = (DataOrigin) SafeParcelReader.createParcelable(parcel, header,
              DataOrigin.CREATOR);
          continue;
        case 4:
          serializedZoneOffsetSeconds = SafeParcelReader.readIntegerObject(parcel, header);
          continue;
        case 5:
          serializedUpdateTime = SafeParcelReader.readLongObject(parcel, header);
          continue;
        case 6:
          serializedStartTime = SafeParcelReader.readLongObject(parcel, header);
          continue;
        case 7:
          serializedEndTime = SafeParcelReader.readLongObject(parcel, header);
          continue;
        case 8:
          valuesDataHolder = (DataHolder) SafeParcelReader.createParcelable(parcel, header,
              DataHolder.CREATOR);
          continue;
        case 9:
          min = (AggregatedValue) SafeParcelReader.createParcelable(parcel, header,
              AggregatedValue.CREATOR);
          continue;
        case 10:
          max = (AggregatedValue) SafeParcelReader.createParcelable(parcel, header,
              AggregatedValue.CREATOR);
          continue;
        case 11:
          avg = (AggregatedValue) SafeParcelReader.createParcelable(parcel, header,
              AggregatedValue.CREATOR);
          continue;
        case 12:
          originSampleUid = SafeParcelReader.createString(parcel, header);
          continue;
        // Unknown ids are skipped using their header size, so a parcel carrying extra fields still
        // reads.
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    // Fails unless reading stopped exactly at end.
    SafeParcelReader.ensureAtEnd(parcel, end);
    // The three Long times are unboxed to long here, so a parcel lacking field 5, 6 or 7 throws
    // NullPointerException.
    return new SeriesData(dataTypeName, uid, originSampleUid, dataOrigin,
        serializedZoneOffsetSeconds, serializedUpdateTime, serializedStartTime, serializedEndTime,
        valuesDataHolder, min, max, avg);
  }

  @Override
  @NonNull
  public SeriesData[] newArray(int size) {
    return new SeriesData[size];
  }

  public static final int CONTENT_DESCRIPTION = 0;
}

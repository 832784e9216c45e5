/*
 * Rebuilds an IntervalDataSet from a SafeParcel-formatted Parcel by reading each field header in
 * turn, keeping the value for ids 1 to 7 and skipping any other id. The raw values are then passed
 * to IntervalDataSet's parcel constructor, which turns names, milliseconds and strings back into
 * typed values.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.libraries.healthdata.internal.DataHolder;

/**
 * An implementation of {@link Parcelable.Creator} which reads an
 * {@link IntervalDataSet} from a {@link Parcel}.
 */
public class IntervalDataSetCreator
    implements Parcelable.Creator<IntervalDataSet> {

  public static final int CONTENT_DESCRIPTION = 0;

  /**
   * Creates a {@link IntervalDataSet} from the given
   * {@code parcel}.
   */
  @Override
  @NonNull
  public IntervalDataSet createFromParcel(@NonNull Parcel parcel) {
    // Reads the object header and returns the parcel position where this object ends; the loop
    // below stops there.
    int validateObjectHeader = SafeParcelReader
        .validateObjectHeader(parcel);
    // Each local starts as null so a field the writer left out reaches the constructor as null;
    // fields written with a null value are left out by SafeParcelWriter.
    String dataTypeName = null;
    DataHolder data = null;
    Long startTime = null;
    Long endTime = null;
    String startLocalDateTime = null;
    String endLocalDateTime = null;
    String pageToken = null;
    while (parcel.dataPosition() < validateObjectHeader) {
      int readHeader = SafeParcelReader
          .readHeader(parcel);
      // Dispatches on the field id, not on position, so fields may arrive in any order.
      switch (SafeParcelReader
          .getFieldId(readHeader)) {
        case 1:
          dataTypeName = SafeParcelReader
              .createString(parcel, readHeader);
        break;
        case 2:
          startTime = SafeParcelReader
              .readLongObject(parcel, readHeader);
        break;
        case 3:
          endTime = SafeParcelReader
              .readLongObject(parcel, readHeader);
        break;
        case 4:
          pageToken = SafeParcelReader
              .createString(parcel, readHeader);
          break;
        case 5:
          data =
              SafeParcelReader
                  .createParcelable(parcel, readHeader, DataHolder.CREATOR);
          break;
        case 6:
          startLocalDateTime = SafeParcelReader.createString(parcel, readHeader);
          break;
        case 7:
          endLocalDateTime = SafeParcelReader.createString(parcel, readHeader);
          break;
        default:
          // Unknown ids are skipped using their header length, so a parcel carrying extra fields
          // can still be read.
          SafeParcelReader.skipUnknownField(parcel, readHeader);
          break;
      }
    }
    // Checks that reading finished exactly at the object's end position and fails otherwise.
    SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
    return new IntervalDataSet(
            dataTypeName,
            startTime,
            endTime,
            startLocalDateTime,
            endLocalDateTime,
            pageToken,
            data);
  }

  @Override
  @NonNull
  public IntervalDataSet[] newArray(int size) {
    // Required by Parcelable.Creator for parcelling arrays; entries start out null.
    return new IntervalDataSet[size];
  }

}

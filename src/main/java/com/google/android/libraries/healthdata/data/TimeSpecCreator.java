/*
 * Reads a TimeSpec back from a SafeParcel: ids 1 and 2 as nullable longs and 3 and 4 as strings,
 * in any order, then hands them to the spec's package-private constructor.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** SafeParcelable support for {@link TimeSpec}. */
public class TimeSpecCreator implements Parcelable.Creator<TimeSpec> {
  public static final int CONTENT_DESCRIPTION = 0;

  @Override
  @NonNull
  public TimeSpec createFromParcel(@NonNull Parcel source) {
    // Gives the payload end; fields are read while the position is below it.
    int variableStartPosition = SafeParcelReader.validateObjectHeader(source);

    // A field missing from the parcel stays null here and reaches the constructor as an absent
    // point.
    @Nullable Long serializedStartTime = null;
    @Nullable Long serializedEndTime = null;
    @Nullable String startLocalDateTimeString = null;
    @Nullable String endLocalDateTimeString = null;

    while (source.dataPosition() < variableStartPosition) {
      int fieldHeader = SafeParcelReader.readHeader(source);

      switch (SafeParcelReader.getFieldId(fieldHeader)) {
        case 1:
          serializedStartTime =
              SafeParcelReader.readLongObject(source, fieldHeader);
          break;
        case 2:
          serializedEndTime =
              SafeParcelReader.readLongObject(source, fieldHeader);
          break;
        case 3:
          startLocalDateTimeString =
              SafeParcelReader.createString(source, fieldHeader);
          break;
        case 4:
          endLocalDateTimeString =
              SafeParcelReader.createString(source, fieldHeader);
          break;
        // Ids other than 1 to 4 are skipped, so extra fields do not break reading.
        default:
          SafeParcelReader.skipUnknownField(source, fieldHeader);
          break;
      }
    }

    // Verifies that reading ended exactly at the payload end.
    SafeParcelReader.ensureAtEnd(source, variableStartPosition);
    return new TimeSpec(
        serializedStartTime,
        serializedEndTime,
        startLocalDateTimeString,
        endLocalDateTimeString);
  }

  @Override
  @NonNull
  public TimeSpec[] newArray(int size) {
    return new TimeSpec[size];
  }
}

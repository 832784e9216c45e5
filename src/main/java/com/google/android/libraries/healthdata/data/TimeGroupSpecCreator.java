/*
 * Rebuilds a TimeGroupSpec from a SafeParcel by reading tagged fields in any order into locals,
 * then passing them to the spec's package-private constructor, which converts them to time types.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** SafeParcelable support for {@link TimeGroupSpec}. */
public class TimeGroupSpecCreator implements Parcelable.Creator<TimeGroupSpec> {
  public static final int CONTENT_DESCRIPTION = 0;

  @Override
  @NonNull
  public TimeGroupSpec createFromParcel(@NonNull Parcel source) {
    // Returns the end position of this object's payload; the loop below reads fields until it
    // reaches that position.
    int variableStartPosition = SafeParcelReader.validateObjectHeader(source);
    // Each local holds what a missing field leaves behind: null for objects and 0 for ints, so an
    // absent field 5 gives a multiplier of 0 rather than the builder's 1.
    int durationMultiplier = 0;
    @StandardDuration int standardDuration = 0;
    @ZonedDuration int zonedDuration = 0;
    @Nullable Long serializedStartTime = null;
    @Nullable Long serializedEndTime = null;
    @Nullable String startLocalDateTimeString = null;
    @Nullable String endLocalDateTimeString = null;
    @Nullable String zoneIdString = null;

    while (source.dataPosition() < variableStartPosition) {
      int fieldHeader = SafeParcelReader.readHeader(source);

      // Fields are matched by id, not by position, so the order they were written in does not
      // matter.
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
        case 5:
          durationMultiplier = SafeParcelReader.readInt(source, fieldHeader);
          break;
        case 6:
          standardDuration = SafeParcelReader.readInt(source, fieldHeader);
          break;
        case 7:
          zonedDuration = SafeParcelReader.readInt(source, fieldHeader);
          break;
        case 8:
          zoneIdString = SafeParcelReader.createString(source, fieldHeader);
          break;
        // Unknown ids are skipped, so a parcel carrying extra fields can still be read.
        default:
          SafeParcelReader.skipUnknownField(source, fieldHeader);
          break;
      }
    }

    // Checks that reading stopped exactly at the payload end before the spec is built.
    SafeParcelReader.ensureAtEnd(source, variableStartPosition);
    return new TimeGroupSpec(
        serializedStartTime,
        serializedEndTime,
        startLocalDateTimeString,
        endLocalDateTimeString,
        durationMultiplier,
        standardDuration,
        zonedDuration,
        zoneIdString);
  }

  @Override
  @NonNull
  public TimeGroupSpec[] newArray(int size) {
    // Elements start as null, as the Parcelable.Creator contract expects.
    return new TimeGroupSpec[size];
  }
}

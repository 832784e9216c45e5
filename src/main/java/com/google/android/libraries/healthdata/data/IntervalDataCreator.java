/*
 * Rebuilds an IntervalData from a safe-parcel. It reads the object header, then loops over tagged
 * fields up to the header's end offset, storing each known id from 1 to 11 in a local and skipping
 * any other id. After confirming that reading stopped exactly at that offset, it passes the
 * collected values to IntervalData's parceled constructor. The ids here must stay in step with
 * IntervalData.writeToParcel.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Creator for {@link IntervalData} for unparceling. */
public class IntervalDataCreator implements Parcelable.Creator<IntervalData> {
  public static final int CONTENT_DESCRIPTION = 0;

  @NonNull
  @Override
  public IntervalData createFromParcel(@NonNull Parcel parcel) {

    // Every local starts as null, so a field that is absent from the parcel leaves its local null.
    String dataTypeName = null;
    String uid = null;
    DataOrigin dataOrigin = null;
    Long updateMillis = null;
    Long startTimeMillis = null;
    Long endTimeMillis = null;
    Bundle longValues = null;
    Bundle doubleValues = null;
    Bundle enumValues = null;
    Bundle stringValues = null;
    Integer zoneOffsetSecs = null;
    int baseOffset = SafeParcelReader.validateObjectHeader(parcel);
    // Fields may arrive in any order; each known case stores its value and continues, and only ids
    // without a case fall through to skipUnknownField.
    while (parcel.dataPosition() < baseOffset) {
      // The returned header encodes the field id and is passed back to each read call for that
      // field.
      int jniAccessClauseOffset = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(jniAccessClauseOffset)) {
        case 1:
          dataTypeName = SafeParcelReader.createString(parcel, jniAccessClauseOffset);
          continue;
        case 2:
          uid = SafeParcelReader.createString(parcel, jniAccessClauseOffset);
          continue;
        case 3:
          dataOrigin =
            SafeParcelReader.createParcelable(
              parcel, jniAccessClauseOffset, DataOrigin.CREATOR);
          continue;
        case 4:
          updateMillis = SafeParcelReader.readLongObject(parcel, jniAccessClauseOffset);
          continue;
        case 5:
          startTimeMillis = SafeParcelReader.readLongObject(parcel, jniAccessClauseOffset);
          continue;
        case 6:
          endTimeMillis = SafeParcelReader.readLongObject(parcel, jniAccessClauseOffset);
          continue;
        case 7:
          longValues = SafeParcelReader.createBundle(parcel, jniAccessClauseOffset);
          continue;
        case 8:
          doubleValues = SafeParcelReader.createBundle(parcel, jniAccessClauseOffset);
          continue;
        case 9:
          enumValues = SafeParcelReader.createBundle(parcel, jniAccessClauseOffset);
          continue;
        case 10:
          stringValues = SafeParcelReader.createBundle(parcel, jniAccessClauseOffset);
          continue;
        case 11:
          zoneOffsetSecs = SafeParcelReader.readIntegerObject(parcel, jniAccessClauseOffset);
          continue;
      }
      SafeParcelReader.skipUnknownField(parcel, jniAccessClauseOffset);
    }
    // Throws when reading did not stop exactly at the object's end offset.
    SafeParcelReader.ensureAtEnd(parcel, baseOffset);
    return new IntervalData(
      dataTypeName,
      uid,
      dataOrigin,
      zoneOffsetSecs,
      updateMillis,
      startTimeMillis,
      endTimeMillis,
      longValues,
      doubleValues,
      enumValues,
      stringValues);
  }

  @NonNull
  @Override
  public IntervalData[] newArray(int arrayLength) {
    // Parcelable array factory; every slot starts out null.
    return new IntervalData[arrayLength];
  }
}

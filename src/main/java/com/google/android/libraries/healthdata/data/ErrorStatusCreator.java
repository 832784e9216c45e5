/*
 * Rebuilds an ErrorStatus from a parcel written by ErrorStatus.writeToParcel. It reads tagged
 * fields until the block end and then passes them to the ErrorStatus constructor.
 */
package com.google.android.libraries.healthdata.data;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Creates {@link ErrorStatus} objects from a Parcel.
 */
public class ErrorStatusCreator implements Parcelable.Creator<ErrorStatus> {

  @Override
  public @NonNull ErrorStatus createFromParcel(@NonNull Parcel in) {
    // These defaults stand for any field absent from the parcel. A missing code gives 0, and a
    // missing message or intent gives null.
    int errorCode = 0;
    String errorMessage = null;
    PendingIntent resolutionIntent = null;

    int parcelableBlockEnd = SafeParcelReader.validateObjectHeader(in);
    // Each header encodes a field id and a size. Ids other than 1 to 3 are skipped by size, so
    // unknown fields do not break reading.
    while (in.dataPosition() < parcelableBlockEnd) {
      int fieldId = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(fieldId)) {
        case 1:
          errorCode = SafeParcelReader.readInt(in, fieldId);
          break;
        case 2:
          errorMessage = SafeParcelReader.createString(in, fieldId);
          break;
        case 3:
          resolutionIntent =
              SafeParcelReader.createParcelable(in, fieldId, PendingIntent.CREATOR);
          break;
        default:
          SafeParcelReader.skipUnknownField(in, fieldId);
          break;
      }
    }

    // Checks that reading stopped exactly at the block end, and throws if it ran past it.
    SafeParcelReader.ensureAtEnd(in, parcelableBlockEnd);
    return new ErrorStatus(errorCode, errorMessage, resolutionIntent);
  }

  @Override
  public @NonNull ErrorStatus[] newArray(int size) {
    return new ErrorStatus[size];
  }

  public static final int CONTENT_DESCRIPTION = 0;
}

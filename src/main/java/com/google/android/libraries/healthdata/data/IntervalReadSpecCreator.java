/*
 * Rebuilds an IntervalReadSpec from a SafeParcel-formatted Parcel by walking field headers up to
 * the object's end and keeping ids 1 to 6. Any field the writer left out keeps its default here
 * (null or 0) before the values go to IntervalReadSpec's parcel constructor.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * An implementation of {@link Parcelable.Creator} which can read a
 * {@link IntervalReadSpec} from a {@link Parcel}.
 */
public class IntervalReadSpecCreator
    implements Parcelable.Creator<IntervalReadSpec> {

  public static final int CONTENT_DESCRIPTION = 0;

  /**
   * Creates a {@link IntervalReadSpec} from the given
   * {@code readParcel}.
   */
  @Override
  @NonNull
  public IntervalReadSpec createFromParcel(@NonNull Parcel readParcel) {
    // Returns the end position of this object in the parcel; the loop reads headers until it is
    // reached.
    int validateObjectHeader = SafeParcelReader
        .validateObjectHeader(readParcel);
    String dataTypeName = null;
    // Defaults used when a field is absent: a parcel without id 6, for example, yields ordering 0.
    int limit = 0;
    int pageSize = 0;
    String pageToken = null;
    DataOrigin dataOrigin = null;
    @Ordering int ordering = 0;
    while (readParcel.dataPosition() < validateObjectHeader) {
      int readHeader = SafeParcelReader
          .readHeader(readParcel);
      switch (SafeParcelReader
          .getFieldId(readHeader)) {
        case 1:
          dataTypeName = SafeParcelReader
              .createString(readParcel, readHeader);
        break;
        case 2:
          limit = SafeParcelReader
              .readInt(readParcel, readHeader);
        break;
        case 3:
          pageSize = SafeParcelReader
              .readInt(readParcel, readHeader);
        break;
        case 4:
          pageToken = SafeParcelReader
              .createString(readParcel, readHeader);
        break;
        case 5:
          dataOrigin =
              SafeParcelReader.createParcelable(readParcel, readHeader, DataOrigin.CREATOR);
          break;
        case 6:
          ordering = SafeParcelReader.readInt(readParcel, readHeader);
          break;
        default:
          // Ids other than 1 to 6 are skipped by their header length, so extra fields do not break
          // reading.
          SafeParcelReader.skipUnknownField(readParcel, readHeader);
          break;
      }
    }
    // Fails if the read position is not exactly at the object's recorded end.
    SafeParcelReader.ensureAtEnd(readParcel, validateObjectHeader);
    return new IntervalReadSpec(dataTypeName, limit, pageSize, pageToken, dataOrigin, ordering);
  }

  @Override
  @NonNull
  public IntervalReadSpec[] newArray(int size) {
    // Required by Parcelable.Creator for arrays; the slots start out null.
    return new IntervalReadSpec[size];
  }

}

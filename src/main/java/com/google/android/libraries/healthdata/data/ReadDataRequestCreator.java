/*
 * Rebuilds a ReadDataRequest from a SafeParcel-format parcel. It reads the object header to find
 * where the object ends, decodes tagged fields 1 to 4, and then calls the constructor.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

/** Creator for {@link ReadDataRequest}. */
public class ReadDataRequestCreator implements Parcelable.Creator<ReadDataRequest> {
  public static final int CONTENT_DESCRIPTION = 0;

  @Override
  @NonNull
  public ReadDataRequest createFromParcel(@NonNull Parcel in) {
    // Position where this object ends; the loop stops here, not at the parcel's end.
    int size = SafeParcelReader.validateObjectHeader(in);
    // Fields absent from the parcel stay null, and a repeated id keeps its last value.
    List<SampleReadSpec> sampleReadSpecs = null;
    List<IntervalReadSpec> intervalReadSpecs = null;
    List<SeriesReadSpec> seriesReadSpecs = null;
    TimeSpec timeSpec = null;
    while (in.dataPosition() < size) {
      int header = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          sampleReadSpecs = SafeParcelReader.createTypedList(in, header, SampleReadSpec.CREATOR);
          break;
        case 2:
          intervalReadSpecs = SafeParcelReader.createTypedList(in, header, IntervalReadSpec.CREATOR);
          break;
        case 3:
          timeSpec = SafeParcelReader.createParcelable(in, header, TimeSpec.CREATOR);
          break;
        case 4:
          seriesReadSpecs = SafeParcelReader.createTypedList(in, header, SeriesReadSpec.CREATOR);
          break;
        default:
          // Unknown ids are skipped by their encoded length, so a parcel with extra fields still
          // decodes.
          SafeParcelReader.skipUnknownField(in, header);
          break;
      }
    }
    SafeParcelReader.ensureAtEnd(in, size);
    // Argument order differs from id order: the series list (id 4) comes before the time spec (id
    // 3).
    return new ReadDataRequest(sampleReadSpecs, intervalReadSpecs, seriesReadSpecs, timeSpec);
  }

  @Override
  @NonNull
  public ReadDataRequest[] newArray(int size) {
    return new ReadDataRequest[size];
  }
}

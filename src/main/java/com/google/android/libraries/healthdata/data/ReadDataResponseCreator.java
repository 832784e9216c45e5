/*
 * Rebuilds a ReadDataResponse from a SafeParcel parcel by walking tagged fields up to the end
 * offset given in the object header. It decodes ids 1 to 3 into sample, interval and series
 * data-set lists and passes them to the package-private constructor.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

/** Creator for {@link ReadDataResponse}. */
public class ReadDataResponseCreator implements Parcelable.Creator<ReadDataResponse> {
  public static final int CONTENT_DESCRIPTION = 0;

  @Override
  @NonNull
  public ReadDataResponse createFromParcel(@NonNull Parcel in) {
    int size = SafeParcelReader.validateObjectHeader(in);
    // A list whose id never appears stays null, and the response constructor then throws
    // NullPointerException when wrapping it.
    List<SampleDataSet> sampleDataSets = null;
    List<IntervalDataSet> intervalDataSets = null;
    List<SeriesDataSet> seriesDataSets = null;
    while (in.dataPosition() < size) {
      int header = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          sampleDataSets = SafeParcelReader.createTypedList(in, header, SampleDataSet.CREATOR);
          break;
        case 2:
          intervalDataSets = SafeParcelReader.createTypedList(in, header, IntervalDataSet.CREATOR);
          break;
        case 3:
          seriesDataSets = SafeParcelReader.createTypedList(in, header, SeriesDataSet.CREATOR);
          break;
        default:
          SafeParcelReader.skipUnknownField(in, header);
          break;
      }
    }
    // Fails the decode unless the read position ended exactly at the object's end.
    SafeParcelReader.ensureAtEnd(in, size);
    return new ReadDataResponse(sampleDataSets, intervalDataSets, seriesDataSets);
  }

  @Override
  @NonNull
  public ReadDataResponse[] newArray(int size) {
    return new ReadDataResponse[size];
  }
}

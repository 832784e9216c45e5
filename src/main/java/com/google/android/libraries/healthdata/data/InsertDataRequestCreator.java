/*
 * Rebuilds an InsertDataRequest from a parcel written by InsertDataRequest.writeToParcel. It reads
 * tagged fields until the block end, keeping the two DataHolder tables and the series list as they
 * arrive. It then passes them to the request's @Constructor, which converts the tables back into
 * lists. The class itself holds no state, so it can serve any number of parcels.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.libraries.healthdata.internal.DataHolder;

import java.util.ArrayList;

/**
 * Creator for InsertDataRequest. Should not be directly used. Use {@link InsertDataRequest.Builder}
 * instead.
 */
@SuppressWarnings({"rawtypes", "unchecked"}) // Needed for ArrayList.
public class InsertDataRequestCreator implements Parcelable.Creator<InsertDataRequest> {

  @Override
  @NonNull
  public InsertDataRequest createFromParcel(@NonNull Parcel in) {
    // Each value stays null unless its field appears, and a null reaches the request constructor
    // unchanged.
    DataHolder sampleDataHolder = null;
    DataHolder intervalDataHolder = null;
    ArrayList seriesDataList = null;
    int parcelableBlockEnd = SafeParcelReader.validateObjectHeader(in);
    // Reads one header per pass and dispatches on its id. Ids 1 and 2 are tables, 3 is the series
    // list, and any other id is skipped by its recorded size.
    while (in.dataPosition() < parcelableBlockEnd) {
      int fieldId = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(fieldId)) {
        case 1:
          sampleDataHolder =
              SafeParcelReader.createParcelable(in, fieldId, DataHolder.CREATOR);
          break;
        case 2:
          intervalDataHolder =
              SafeParcelReader.createParcelable(in, fieldId, DataHolder.CREATOR);
          break;
        case 3:
          // Builds an ArrayList by running SeriesData.CREATOR on each element.
          seriesDataList = SafeParcelReader.createTypedList(in, fieldId, SeriesData.CREATOR);
          break;
        default:
          SafeParcelReader.skipUnknownField(in, fieldId);
          break;
      }
    }
    // Throws if reading went past the end recorded by the writer's object header.
    SafeParcelReader.ensureAtEnd(in, parcelableBlockEnd);
    return new InsertDataRequest(sampleDataHolder, intervalDataHolder, seriesDataList);
  }

  @Override
  @NonNull
  public InsertDataRequest[] newArray(int size) {
    return new InsertDataRequest[size];
  }

  public static final int CONTENT_DESCRIPTION = 0;
}

/*
 * Rebuilds a ReadAssociatedDataRequest from a SafeParcel-encoded parcel. After the object header
 * it reads tagged fields until the object's end position, keeps each value by its field id, and
 * passes all eight values to the request's constructor.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

/** Reads a {@link ReadAssociatedDataRequest} from the fields its writeToParcel writes. */
public class ReadAssociatedDataRequestCreator implements Parcelable.Creator<ReadAssociatedDataRequest> {

  @NonNull
  @Override
  public ReadAssociatedDataRequest createFromParcel(@NonNull Parcel parcel) {
    // Reads the object header and returns the parcel position where this object's data ends; the
    // loop below stops there.
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // Every field starts as null, so a field the writer left out reaches the constructor as null.
    String sourceDataUid = null;
    String sourceDataTypeName = null;
    List<String> intervalDataTypeNames = null;
    List<String> sampleDataTypeNames = null;
    List<String> cumulativeDataTypeNames = null;
    List<String> statisticalDataTypeNames = null;
    List<String> countDataTypeNames = null;
    List<String> seriesDataTypeNames = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      // Fields may arrive in any order, and if an id appears twice the later value overwrites the
      // earlier one; ids 1 and 2 hold strings, ids 3 to 8 hold string lists.
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          sourceDataUid = SafeParcelReader.createString(parcel, header);
          break;
        case 2:
          sourceDataTypeName = SafeParcelReader.createString(parcel, header);
          break;
        case 3:
          intervalDataTypeNames = SafeParcelReader.createStringList(parcel, header);
          break;
        case 4:
          sampleDataTypeNames = SafeParcelReader.createStringList(parcel, header);
          break;
        case 5:
          cumulativeDataTypeNames = SafeParcelReader.createStringList(parcel, header);
          break;
        case 6:
          statisticalDataTypeNames = SafeParcelReader.createStringList(parcel, header);
          break;
        case 7:
          countDataTypeNames = SafeParcelReader.createStringList(parcel, header);
          break;
        case 8:
          seriesDataTypeNames = SafeParcelReader.createStringList(parcel, header);
          break;
        default:
          // Unknown ids are skipped by their encoded size, so a parcel that carries extra fields
          // can still be read.
          SafeParcelReader.skipUnknownField(parcel, header);
          break;
      }
    }
    // Fails if reading did not land exactly on the end position, so a wrong size is reported here
    // instead of being misread as the next object.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new ReadAssociatedDataRequest(sourceDataUid, sourceDataTypeName, intervalDataTypeNames, sampleDataTypeNames, cumulativeDataTypeNames, statisticalDataTypeNames, countDataTypeNames, seriesDataTypeNames);
  }

  @NonNull
  @Override
  public ReadAssociatedDataRequest[] newArray(int size) {
    return new ReadAssociatedDataRequest[size];
  }
}

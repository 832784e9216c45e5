/*
 * Rebuilds a SeriesReadSpec from a parcel written by its writeToParcel, reading fields by id until
 * the end recorded in the object header. Each known id overwrites a local default, unknown ids are
 * skipped, and the collected values go to the SafeParcelable constructor.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public class SeriesReadSpecCreator implements Parcelable.Creator<SeriesReadSpec> {
    public static final int CONTENT_DESCRIPTION = 0;

    @Override
    @NonNull
    public SeriesReadSpec createFromParcel(@NonNull Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        String dataTypeName = null;
        String pageToken = null;
        DataOrigin dataOrigin = null;
        // These defaults apply only when a field is absent: 0 for the ints and false for
        // sampleDataIncluded, which differs from the builder's default of true.
        int limit = 0;
        int pageSize = 0;
        int ordering = 0;
        boolean sampleDataIncluded = false;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(readHeader)) {
                case 1:
                    dataTypeName = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 2:
                    limit = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 3:
                    pageSize = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 4:
                    pageToken = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 5:
                    // The nested DataOrigin is unparceled with its own CREATOR.
                    dataOrigin = SafeParcelReader.createParcelable(parcel, readHeader, DataOrigin.CREATOR);
                    break;
                case 6:
                    ordering = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 7:
                    sampleDataIncluded = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                default:
                    // Skipping unknown ids lets a parcel with extra fields still be read.
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        // Checks that reading stopped exactly at the end recorded in the object header.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        // A missing id 1 leaves dataTypeName null, and the constructor passes that null on to
        // SeriesDataTypes.fromName.
        return new SeriesReadSpec(dataTypeName, limit, pageSize, pageToken, dataOrigin, ordering,
                sampleDataIncluded);
    }

    @Override
    @NonNull
    public SeriesReadSpec[] newArray(int size) {
        return new SeriesReadSpec[size];
    }
}

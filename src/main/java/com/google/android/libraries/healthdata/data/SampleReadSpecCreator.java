/*
 * Rebuilds a SampleReadSpec from a safe parcel written by SampleReadSpec.writeToParcel.
 * createFromParcel reads the object header to learn where the object ends. It then reads one field
 * header at a time and uses the field id to choose which local variable receives the value.
 * Finally it passes all seven values to the package-private SampleReadSpec constructor.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public class SampleReadSpecCreator implements Parcelable.Creator<SampleReadSpec> {
    public static final int CONTENT_DESCRIPTION = 0;

    @NonNull
    @Override
    public SampleReadSpec createFromParcel(@NonNull Parcel parcel) {
        // These defaults stand for fields absent from the parcel: null references, zero ints, and
        // false for the series flag, unlike the builder's default of true.
        DataOrigin dataOrigin = null;
        boolean seriesDataIncluded = false;
        String dataTypeName = null;
        String pageToken = null;
        int limit = 0;
        int pageSize = 0;
        int ordering = 0;
        // Returns the end position of this object, which bounds the loop below.
        int header = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < header) {
            int nextHeader = SafeParcelReader.readHeader(parcel);
            // Each field header carries an id and a size; the id decides which variable is filled.
            switch (SafeParcelReader.getFieldId(nextHeader)) {
                case 1:
                    dataTypeName = SafeParcelReader.createString(parcel, nextHeader);
                    break;
                case 2:
                    limit = SafeParcelReader.readInt(parcel, nextHeader);
                    break;
                case 3:
                    pageSize = SafeParcelReader.readInt(parcel, nextHeader);
                    break;
                case 4:
                    pageToken = SafeParcelReader.createString(parcel, nextHeader);
                    break;
                case 5:
                    dataOrigin = SafeParcelReader.createParcelable(parcel, nextHeader, DataOrigin.CREATOR);
                    break;
                case 6:
                    ordering = SafeParcelReader.readInt(parcel, nextHeader);
                    break;
                case 7:
                    seriesDataIncluded = SafeParcelReader.readBoolean(parcel, nextHeader);
                    break;
                default:
                    // Skips an unrecognised id by its size, so a parcel carrying extra fields can
                    // still be read.
                    SafeParcelReader.skipUnknownField(parcel, nextHeader);
                    break;
            }
        }
        // Checks that reading stopped exactly at the end position taken from the object header.
        SafeParcelReader.ensureAtEnd(parcel, header);
        return new SampleReadSpec(dataTypeName, limit, pageSize, pageToken, dataOrigin, ordering, seriesDataIncluded);
    }

    @NonNull
    @Override
    public SampleReadSpec[] newArray(int i) {
        // Returns an array of nulls of length i, as Parcelable.Creator requires for typed arrays.
        return new SampleReadSpec[i];
    }
}

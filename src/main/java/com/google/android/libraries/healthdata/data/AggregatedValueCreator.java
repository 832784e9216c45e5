/*
 * Rebuilds an AggregatedValue from a SafeParcelable parcel. It scans field headers until the end
 * recorded in the object header, picks out the two Bundles and the type name by id, and then calls
 * the package-private Bundle constructor.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public class AggregatedValueCreator implements Parcelable.Creator<AggregatedValue> {
    public static final int CONTENT_DESCRIPTION = 0;

    @Override // android.os.Parcelable.Creator
    @NonNull
    public AggregatedValue createFromParcel(@NonNull Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        Bundle longValues = null;
        Bundle doubleValues = null;
        String dataTypeName = null;
        // Fields may arrive in any order, because each header carries its own id and size.
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            if (fieldId == 1) {
                longValues = SafeParcelReader.createBundle(parcel, readHeader);
            } else if (fieldId == 2) {
                doubleValues = SafeParcelReader.createBundle(parcel, readHeader);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, readHeader);
            } else {
                dataTypeName = SafeParcelReader.createString(parcel, readHeader);
            }
        }
        // Throws unless the read position ends exactly at the end recorded in the header.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        // Any field absent from the parcel is still null here and is passed on as null.
        return new AggregatedValue(longValues, doubleValues, dataTypeName);
    }

    @Override // android.os.Parcelable.Creator
    @NonNull
    public AggregatedValue[] newArray(int i) {
        return new AggregatedValue[i];
    }
}

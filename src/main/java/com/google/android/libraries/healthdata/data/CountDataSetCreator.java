/*
 * Rebuilds a CountDataSet from a Parcel written by CountDataSet.writeToParcel. createFromParcel
 * finds where the object ends from its header, then reads field headers in a loop and stores each
 * value by its field id, 1 to 6. It finally passes all six values to the CountDataSet parcel
 * constructor, which converts the name, times and table into typed fields. newArray only allocates
 * an empty array of the given size.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.libraries.healthdata.internal.DataHolder;

public class CountDataSetCreator implements Parcelable.Creator<CountDataSet> {
    public static final int CONTENT_DESCRIPTION = 0;

    @Override
    @NonNull
    public CountDataSet createFromParcel(@NonNull Parcel parcel) {
        // Holds the parcel position where this object ends, not a count of fields.
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // Each local starts as null, so any field missing from the parcel reaches the constructor
        // as null.
        Long serializedStartTime = null;
        String dataTypeName = null;
        Long serializedEndTime = null;
        String startLocalDateTimeString = null;
        String endLocalDateTimeString = null;
        DataHolder dataHolder = null;
        // Fields may arrive in any order; the loop dispatches on each header's id until it reaches
        // the end position.
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(readHeader)) {
                case 1:
                    dataTypeName = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 2:
                    serializedStartTime = SafeParcelReader.readLongObject(parcel, readHeader);
                    break;
                case 3:
                    serializedEndTime = SafeParcelReader.readLongObject(parcel, readHeader);
                    break;
                case 4:
                    startLocalDateTimeString = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 5:
                    endLocalDateTimeString = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 6:
                    dataHolder = SafeParcelReader.createParcelable(parcel, readHeader, DataHolder.CREATOR);
                    break;
                default:
                    // An unrecognized id is skipped by its recorded size instead of failing the
                    // whole read.
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        // Confirms that reading stopped exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new CountDataSet(dataTypeName, serializedStartTime, serializedEndTime, startLocalDateTimeString, endLocalDateTimeString, dataHolder);
    }

    @Override
    @NonNull
    public CountDataSet[] newArray(int size) {
        return new CountDataSet[size];
    }
}

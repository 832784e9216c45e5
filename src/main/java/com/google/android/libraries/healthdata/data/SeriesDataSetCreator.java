/*
 * Rebuilds a SeriesDataSet from a parcel written by SeriesDataSet.writeToParcel. createFromParcel
 * reads the object header to learn where the object ends, then reads field headers in whatever
 * order they appear. It stores each known id in a local, skips unknown ids, and passes the
 * collected values to the SafeParcelable constructor.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public class SeriesDataSetCreator implements Parcelable.Creator<SeriesDataSet> {
    public static final int CONTENT_DESCRIPTION = 0;

    @Override
    @NonNull
    public SeriesDataSet createFromParcel(@NonNull Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        String dataTypeName = null;
        Long serializedStartTime = null;
        Long serializedEndTime = null;
        String startLocalDateTimeString = null;
        String endLocalDateTimeString = null;
        String pageToken = null;
        // Raw ArrayList filled by createTypedList with SeriesData.CREATOR, and it stays null if id
        // 5 is absent.
        ArrayList data = null;
        // Reads until the end position taken from the object header, and each readHeader advances
        // past one field's header.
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
                    pageToken = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 5:
                    data = SafeParcelReader.createTypedList(parcel, readHeader, SeriesData.CREATOR);
                    break;
                case 6:
                    startLocalDateTimeString = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 7:
                    endLocalDateTimeString = SafeParcelReader.createString(parcel, readHeader);
                    break;
                default:
                    // Skipping unknown ids lets a parcel with extra fields still be read.
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        // Checks that reading stopped exactly at the end recorded in the object header.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        // Arguments follow the constructor's parameter order, ids 1, 2, 3, 6, 7, 4, 5, not the id
        // order.
        return new SeriesDataSet(dataTypeName, serializedStartTime, serializedEndTime,
                startLocalDateTimeString, endLocalDateTimeString, pageToken, data);
    }

    @Override
    @NonNull
    public SeriesDataSet[] newArray(int size) {
        return new SeriesDataSet[size];
    }
}

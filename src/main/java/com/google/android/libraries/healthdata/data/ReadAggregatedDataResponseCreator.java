package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class ReadAggregatedDataResponseCreator
    implements Parcelable.Creator<ReadAggregatedDataResponse> {

    public ReadAggregatedDataResponseCreator() {
    }
    
    public static final int CONTENT_DESCRIPTION = 0;

    @Override
    @NonNull
    public ReadAggregatedDataResponse createFromParcel(@NonNull Parcel in) {
        // The returned value is the end position of this object; fields are read until it is
        // reached.
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(in);
        ArrayList list = null;
        ArrayList list2 = null;
        ArrayList list3 = null;
        while (in.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(readHeader)) {
                // A repeated id overwrites the earlier list, so the last one read wins.
                case 1:
                    list = SafeParcelReader.createTypedList(in, readHeader, CumulativeData.CREATOR);
                    break;
                case 2:
                    list2 = SafeParcelReader.createTypedList(in, readHeader, StatisticalData.CREATOR);
                    break;
                case 3:
                    list3 = SafeParcelReader.createTypedList(in, readHeader, CountData.CREATOR);
                    break;
                default:
                    // Skipping unknown ids keeps parcels that hold extra fields readable.
                    SafeParcelReader.skipUnknownField(in, readHeader);
                    break;
            }
        }
        // Checks that reading stopped exactly at the object's end.
        SafeParcelReader.ensureAtEnd(in, validateObjectHeader);
        return new ReadAggregatedDataResponse(list, list2, list3);
    }

    @Override
    @NonNull
    public ReadAggregatedDataResponse[] newArray(int size) {
        return new ReadAggregatedDataResponse[size];
    }
}

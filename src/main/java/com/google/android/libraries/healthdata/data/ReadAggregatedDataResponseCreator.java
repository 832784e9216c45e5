/*
 * Reads a ReadAggregatedDataResponse back from a Parcel by walking its fields, and makes typed
 * arrays for Parcelable.Creator.
 */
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
        // Returns the position where this object's data ends, which bounds the loop below.
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(in);
        ArrayList cumulativeData = null;
        ArrayList statisticalData = null;
        ArrayList countData = null;
        // Each pass reads one field header and acts on its id. If an id appears twice, the later
        // list replaces the earlier one.
        while (in.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(readHeader)) {
                case 1:
                    cumulativeData = SafeParcelReader.createTypedList(in, readHeader, CumulativeData.CREATOR);
                    break;
                case 2:
                    statisticalData = SafeParcelReader.createTypedList(in, readHeader, StatisticalData.CREATOR);
                    break;
                case 3:
                    countData = SafeParcelReader.createTypedList(in, readHeader, CountData.CREATOR);
                    break;
                default:
                    // Skipping unknown ids lets a parcel with fields that this reader does not
                    // handle still parse.
                    SafeParcelReader.skipUnknownField(in, readHeader);
                    break;
            }
        }
        // Confirms that the loop consumed data exactly up to the recorded end; reading past it is
        // reported as an error.
        SafeParcelReader.ensureAtEnd(in, validateObjectHeader);
        return new ReadAggregatedDataResponse(cumulativeData, statisticalData, countData);
    }

    @Override
    @NonNull
    public ReadAggregatedDataResponse[] newArray(int size) {
        return new ReadAggregatedDataResponse[size];
    }
}

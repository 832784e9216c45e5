/*
 * Rebuilds a ReadAggregatedDataRequest from a Parcel by reading its fields one header at a time,
 * and makes typed arrays for Parcelable.Creator.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

/**
 * The raw ArrayList locals match the raw List parameters that the request constructor takes.
 */
@SuppressWarnings("rawtypes")
public class ReadAggregatedDataRequestCreator
    implements Parcelable.Creator<ReadAggregatedDataRequest> {

    public ReadAggregatedDataRequestCreator() {
    }

    public static final int CONTENT_DESCRIPTION = 0;

    @Override
    @NonNull
    public ReadAggregatedDataRequest createFromParcel(@NonNull Parcel in) {
        // The returned value is the position where this object's data ends, and reading stops
        // there.
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(in);
        // Each of these stays null unless its field id shows up in the parcel.
        ArrayList cumulativeAggregationSpecs = null;
        ArrayList statisticalAggregationSpecs = null;
        ArrayList countAggregationSpecs = null;
        TimeSpec timeSpec = null;
        // Fields can arrive in any order. The id in each header picks the reader, so cases 1 to 4
        // must match the ids the request writes.
        while (in.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(readHeader)) {
                case 1:
                    cumulativeAggregationSpecs = SafeParcelReader.createTypedList(in, readHeader, CumulativeAggregationSpec.CREATOR);
                    break;
                case 2:
                    statisticalAggregationSpecs = SafeParcelReader.createTypedList(in, readHeader, StatisticalAggregationSpec.CREATOR);
                    break;
                case 3:
                    countAggregationSpecs = SafeParcelReader.createTypedList(in, readHeader, CountAggregationSpec.CREATOR);
                    break;
                case 4:
                    timeSpec = SafeParcelReader.createParcelable(in, readHeader, TimeSpec.CREATOR);
                    break;
                default:
                    // An unknown id is skipped rather than failing, so parcels with extra fields
                    // still read.
                    SafeParcelReader.skipUnknownField(in, readHeader);
                    break;
            }
        }
        // Checks that reading ended exactly at the recorded end position; any other position is
        // reported as an error.
        SafeParcelReader.ensureAtEnd(in, validateObjectHeader);
        return new ReadAggregatedDataRequest(cumulativeAggregationSpecs, statisticalAggregationSpecs, countAggregationSpecs, timeSpec);
    }

    @Override
    @NonNull
    public ReadAggregatedDataRequest[] newArray(int size) {
        return new ReadAggregatedDataRequest[size];
    }
}

/*
 * Rebuilds a SampleData from a parcel laid out by SampleData.writeToParcel. The object header is
 * read first, then each field is read by its id into a local until the payload end is reached.
 * Those locals are then passed to SampleData's parcel constructor, which converts them into typed
 * values.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Creates {@link SampleData} instances.
 */
public class SampleDataCreator implements Parcelable.Creator<SampleData> {
    public static final int CONTENT_DESCRIPTION = 0;

    public SampleDataCreator() {
    }

    @Override
    @NonNull
    public SampleData createFromParcel(@NonNull Parcel in) {
        // The returned value is the parcel position where this object's fields end; both the loop
        // and ensureAtEnd use it as the bound.
        int parcelableSize = SafeParcelReader.validateObjectHeader(in);
        Bundle stringValuesBundle = null;
        // Fields 4 and 5 are required: they are unboxed at construction, so a parcel missing
        // either throws NullPointerException.
        Long updateTimeMillis = null;
        Long timeMillis = null;
        Bundle longValuesBundle = null;
        Bundle doubleValuesBundle = null;
        Bundle enumsValuesBundle = null;
        // These stay null when absent, which SampleData reads as no recorded offset and no origin
        // series.
        Integer zoneOffsetSeconds = null;
        DataOrigin dataOrigin = null;
        String dateTypeName = null;
        String uid = null;
        String originSeriesUid = null;

        // Fields may arrive in any order; each header carries the field id and its size.
        while (in.dataPosition() < parcelableSize) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    dateTypeName = SafeParcelReader.createString(in, header);
                    break;
                case 2:
                    uid = SafeParcelReader.createString(in, header);
                    break;
                case 3:
                    dataOrigin = SafeParcelReader.createParcelable(in, header, DataOrigin.CREATOR);
                    break;
                case 4:
                    updateTimeMillis = SafeParcelReader.readLongObject(in, header);
                    break;
                case 5:
                    timeMillis = SafeParcelReader.readLongObject(in, header);
                    break;
                case 6:
                    longValuesBundle = SafeParcelReader.createBundle(in, header);
                    break;
                case 7:
                    doubleValuesBundle = SafeParcelReader.createBundle(in, header);
                    break;
                case 8:
                    enumsValuesBundle = SafeParcelReader.createBundle(in, header);
                    break;
                case 9:
                    stringValuesBundle = SafeParcelReader.createBundle(in, header);
                    break;
                case 10:
                    zoneOffsetSeconds = SafeParcelReader.readIntegerObject(in, header);
                    break;
                case 11:
                    originSeriesUid = SafeParcelReader.createString(in, header);
                    break;
                default:
                    // Unknown ids are skipped using the size in their header, so extra fields do
                    // not stop the read.
                    SafeParcelReader.skipUnknownField(in, header);
            }
        }

        // Throws if reading did not end exactly at the payload end.
        SafeParcelReader.ensureAtEnd(in, parcelableSize);
        // The argument order follows the constructor, not the field ids, so origin series UID
        // comes third.
        return new SampleData(dateTypeName, uid, originSeriesUid, dataOrigin, zoneOffsetSeconds, updateTimeMillis.longValue(), timeMillis.longValue(), longValuesBundle, doubleValuesBundle, enumsValuesBundle, stringValuesBundle);
    }

    @Override
    @NonNull
    public SampleData[] newArray(int size) {
        // Elements start out null.
        return new SampleData[size];
    }
}

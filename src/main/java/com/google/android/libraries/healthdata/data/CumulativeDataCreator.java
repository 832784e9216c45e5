/*
 * Rebuilds a CumulativeData from a safe-parcel blob. It reads the tagged fields in whatever order
 * they appear and keeps each in a local. Once the object's end is reached, it passes all six to
 * the CumulativeData constructor. Times arrive as boxed epoch-millisecond Longs and local times as
 * strings, and that constructor does the conversion.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * <p>Creator for {@link CumulativeData}.
 */
public class CumulativeDataCreator implements Parcelable.Creator<CumulativeData> {
    public static final int CONTENT_DESCRIPTION = 0;

    @Override
    @NonNull
    public CumulativeData createFromParcel(@NonNull Parcel in) {
        // Every local starts as null, so a field that is absent from the parcel reaches the
        // constructor as null instead of failing here.
        String dataTypeName = null;
        Long serializedStartTime = null;
        Long serializedEndTime = null;
        String startLocalDateTimeString = null;
        String endLocalDateTimeString = null;
        AggregatedValue aggregatedValue = null;

        // validateObjectHeader returns the absolute end position of this object's data. The loop
        // therefore stops at this object's own boundary even when more data follows it in the
        // parcel.
        int size = SafeParcelReader.validateObjectHeader(in);
        while (in.dataPosition() < size) {
            int position = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(position)) {
                case 1 /* dataTypeName */:
                    dataTypeName = SafeParcelReader.createString(in, position);
                    break;
                case 2 /* serializedStartTime */:
                    serializedStartTime = SafeParcelReader.readLongObject(in, position);
                    break;
                case 3 /* serializedEndTime */:
                    serializedEndTime = SafeParcelReader.readLongObject(in, position);
                    break;
                // Field ids follow the writer's numbering, not the constructor's argument order:
                // id 4 is the aggregated value, yet it is passed last.
                case 4 /* aggregatedValue */:
                    aggregatedValue =
                            SafeParcelReader.createParcelable(in, position, AggregatedValue.CREATOR);
                    break;
                case 5 /* startLocalDateTimeString */:
                    startLocalDateTimeString = SafeParcelReader.createString(in, position);
                    break;
                case 6 /* endLocalDateTimeString */:
                    endLocalDateTimeString = SafeParcelReader.createString(in, position);
                    break;
                // An unknown id is skipped by its recorded length, so a parcel that carries extra
                // fields can still be read.
                default:
                    SafeParcelReader.skipUnknownField(in, position);
            }
        }
        // Fails if reading did not finish exactly at the end position computed from the header.
        SafeParcelReader.ensureAtEnd(in, size);
        return new CumulativeData(
                dataTypeName,
                serializedStartTime,
                serializedEndTime,
                startLocalDateTimeString,
                endLocalDateTimeString,
                aggregatedValue);
    }

    @Override
    @NonNull
    public CumulativeData[] newArray(int size) {
        return new CumulativeData[size];
    }
}

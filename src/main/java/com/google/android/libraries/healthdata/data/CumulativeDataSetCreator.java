/*
 * Rebuilds a CumulativeDataSet from a safe-parcel blob. It collects the six tagged fields in any
 * order and then calls the annotated constructor, which converts them. The entries arrive as one
 * DataHolder table, not as individual parcelables.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.libraries.healthdata.internal.DataHolder;

/**
 * <p>Creator for {@link CumulativeDataSet}.
 */
public class CumulativeDataSetCreator implements Parcelable.Creator<CumulativeDataSet> {
    public static final int CONTENT_DESCRIPTION = 0;

    @Override
    @NonNull
    public CumulativeDataSet createFromParcel(@NonNull Parcel in) {
        // Every local starts as null, so a field that is absent from the parcel reaches the
        // constructor as null.
        String dataTypeName = null;
        Long serializedStartTime = null;
        Long serializedEndTime = null;
        String startLocalDateTimeString = null;
        String endLocalDateTimeString = null;
        DataHolder cumulativeDataHolder = null;

        // Gives the absolute end position of this object, which bounds the loop.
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
                // These ids differ from CumulativeData's numbering: here 4 and 5 are the local
                // time strings and 6 is the data table.
                case 4 /* startLocalDateTimeString */:
                    startLocalDateTimeString = SafeParcelReader.createString(in, position);
                    break;
                case 5 /* endLocalDateTimeString */:
                    endLocalDateTimeString = SafeParcelReader.createString(in, position);
                    break;
                // Only the table is decoded here; the constructor converts it into the entry list.
                case 6 /* cumulativeDataHolder */:
                    cumulativeDataHolder =
                            SafeParcelReader.createParcelable(in, position, DataHolder.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, position);
            }
        }
        // Fails if reading did not end exactly at the header's end position.
        SafeParcelReader.ensureAtEnd(in, size);
        return new CumulativeDataSet(
                dataTypeName,
                serializedStartTime,
                serializedEndTime,
                startLocalDateTimeString,
                endLocalDateTimeString,
                cumulativeDataHolder);
    }

    @Override
    @NonNull
    public CumulativeDataSet[] newArray(int size) {
        return new CumulativeDataSet[size];
    }
}

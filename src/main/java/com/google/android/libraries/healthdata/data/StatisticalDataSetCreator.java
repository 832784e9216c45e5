/*
 * Decodes a StatisticalDataSet from a SafeParcel stream written by
 * StatisticalDataSet.writeToParcel. It reads the header's end offset and collects each tagged
 * field into a local by id. It then passes the raw values to the parcel constructor, which
 * resolves the type name, converts the times and unpacks the table.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.libraries.healthdata.internal.DataHolder;

public class StatisticalDataSetCreator implements Parcelable.Creator<StatisticalDataSet> {
    public static final int CONTENT_DESCRIPTION = 0;

    /**
     * Required method for all Parcelable objects.
     */
    @Override
    @NonNull
    public StatisticalDataSet createFromParcel(@NonNull Parcel parcel) {
        // End offset of this object; reading stops there.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String dataTypeName = null;
        Long serializedStartTime = null;
        Long serializedEndTime = null;
        String startLocalDateTimeString = null;
        String endLocalDateTimeString = null;
        DataHolder statisticalDataHolder = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Ids follow the set's own layout: the local date-time strings are 4 and 5 and the
            // data table is 6, unlike the layout of StatisticalData.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    dataTypeName = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    serializedStartTime = SafeParcelReader.readLongObject(parcel, header);
                    break;
                case 3:
                    serializedEndTime = SafeParcelReader.readLongObject(parcel, header);
                    break;
                case 4:
                    startLocalDateTimeString = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    endLocalDateTimeString = SafeParcelReader.createString(parcel, header);
                    break;
                case 6:
                    // The holder is read with DataHolder.CREATOR; if field 6 is absent, null is
                    // passed on to the constructor.
                    statisticalDataHolder = SafeParcelReader.createParcelable(
                        parcel, header, DataHolder.CREATOR);
                    break;
                default:
                    // Unknown ids are skipped so that extra fields do not abort decoding.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if reading ran past the end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StatisticalDataSet(dataTypeName, serializedStartTime, serializedEndTime,
            startLocalDateTimeString, endLocalDateTimeString, statisticalDataHolder);
    }

    @Override
    @NonNull
    public StatisticalDataSet[] newArray(int size) {
        return new StatisticalDataSet[size];
    }
}

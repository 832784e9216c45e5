/*
 * Rebuilds a StatisticalData from a SafeParcel-encoded Parcel, undoing
 * StatisticalData.writeToParcel. It reads the header to learn where the record ends and loops over
 * the tagged fields, storing each one by its id. It then passes the raw values to the
 * package-private constructor, which resolves the type name and converts the serialized times.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public class StatisticalDataCreator implements Parcelable.Creator<StatisticalData> {
    public static final int CONTENT_DESCRIPTION = 0;

    /**
     * Required method for all Parcelable objects.
     */
    @Override
    @NonNull
    public StatisticalData createFromParcel(@NonNull Parcel parcel) {
        // End offset of this object's fields; the loop stops there so it never reads into data
        // that follows.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Locals start null, so any field missing from the parcel reaches the constructor as null.
        String dataTypeName = null;
        Long serializedStartTime = null;
        Long serializedEndTime = null;
        String startLocalDateTime = null;
        String endLocalDateTime = null;
        AggregatedValue min = null;
        AggregatedValue max = null;
        AggregatedValue avg = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Ids match StatisticalData.writeToParcel: 1 is the type name, 2 and 3 are epoch
            // millis, 4 to 6 are min, max and avg, and 7 and 8 are local date-time strings; case
            // order is irrelevant because fields are matched by id.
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
                case 7:
                    startLocalDateTime = SafeParcelReader.createString(parcel, header);
                    break;
                case 8:
                    endLocalDateTime = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    min = SafeParcelReader.createParcelable(
                        parcel, header, AggregatedValue.CREATOR);
                    break;
                case 5:
                    max = SafeParcelReader.createParcelable(
                        parcel, header, AggregatedValue.CREATOR);
                    break;
                case 6:
                    avg = SafeParcelReader.createParcelable(
                        parcel, header, AggregatedValue.CREATOR);
                    break;
                default:
                    // Unrecognised ids are skipped rather than treated as an error.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if reading ran past the end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StatisticalData(dataTypeName, serializedStartTime, serializedEndTime,
            startLocalDateTime, endLocalDateTime, min, max, avg);
    }

    @Override
    @NonNull
    public StatisticalData[] newArray(int size) {
        return new StatisticalData[size];
    }
}

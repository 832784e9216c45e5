/*
 * Rebuilds a SeriesValue from a parcel laid out by SeriesValue.writeToParcel: it reads id-tagged
 * fields until the object's end offset, then passes the raw bundles, epoch milliseconds and data
 * type name to the package-private constructor, which parses the bundles against the named type.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Used for Parcelizing SeriesValue class. **/
public class SeriesValueCreator implements Parcelable.Creator<SeriesValue> {
    public static final int CONTENT_DESCRIPTION = 0;

    @Override
    @NonNull
    public SeriesValue createFromParcel (@NonNull Parcel in) {
        // Reads the object header and returns the offset where this object's fields end; the loop
        // below reads only up to it.
        int end = SafeParcelReader.validateObjectHeader(in);
        Bundle longBundle = null;
        Bundle doubleBundle = null;
        Long timeMillis = null;
        String dataTypeName = null;
        while (in.dataPosition () < end) {
            int header = SafeParcelReader.readHeader(in);
            // Ids match SeriesValue.writeToParcel: 1 long bundle, 2 double bundle, 3 epoch millis,
            // 4 type name; other ids are skipped.
            switch (SafeParcelReader.getFieldId (header)) {
            case 1:
                longBundle = SafeParcelReader.createBundle(in, header);
                break;
            case 2:
                doubleBundle = SafeParcelReader.createBundle(in, header);
                break;
            case 3:
                timeMillis = SafeParcelReader.readLongObject(in, header);
                break;
            case 4:
                dataTypeName = SafeParcelReader.createString(in, header);
                break;
            default:
                SafeParcelReader.skipUnknownField(in, header);
                break;
            }
        }
        // Checks that the reads stopped exactly at the end offset.
        SafeParcelReader.ensureAtEnd(in, end);
        return new SeriesValue(longBundle, doubleBundle, timeMillis.longValue(), dataTypeName);
    }

    @Override
    @NonNull
    public SeriesValue[] newArray (int arraySize) {
        return new SeriesValue[arraySize];
    }
}

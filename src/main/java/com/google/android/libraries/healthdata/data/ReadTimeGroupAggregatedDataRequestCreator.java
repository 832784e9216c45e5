/*
 * Rebuilds a ReadTimeGroupAggregatedDataRequest from a Parcel in the SafeParcel format. The object
 * header gives the end position, each field header gives an id, and the id picks the creator for
 * that field. Ids 1 to 3 hold the cumulative, statistical and count spec lists, and id 4 holds the
 * TimeGroupSpec, matching what writeToParcel writes.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public class ReadTimeGroupAggregatedDataRequestCreator
        implements Parcelable.Creator<ReadTimeGroupAggregatedDataRequest> {

    public static final int CONTENT_DESCRIPTION = 0;

    @NonNull
    @Override
    public ReadTimeGroupAggregatedDataRequest createFromParcel(@NonNull Parcel in) {
        // The loop treats size as the parcel position where this object ends, comparing it with
        // dataPosition.
        int size = SafeParcelReader.validateObjectHeader(in);
        ArrayList<CumulativeAggregationSpec> cumulativeSpecs = null;
        ArrayList<StatisticalAggregationSpec> statisticalSpecs = null;
        ArrayList<CountAggregationSpec> countSpecs = null;
        // Any field that never appears stays null and reaches the constructor as null.
        TimeGroupSpec timeGroupSpec = null;
        while (in.dataPosition() < size) {
            int header = SafeParcelReader.readHeader(in);
            // Ids may arrive in any order; a repeated id overwrites the earlier value.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: {
                    cumulativeSpecs =
                            SafeParcelReader.createTypedList(in, header, CumulativeAggregationSpec.CREATOR);
                    break;
                }
                case 2: {
                    statisticalSpecs =
                            SafeParcelReader.createTypedList(in, header, StatisticalAggregationSpec.CREATOR);
                    break;
                }
                case 3: {
                    countSpecs = SafeParcelReader.createTypedList(in, header, CountAggregationSpec.CREATOR);
                    break;
                }
                case 4: {
                    timeGroupSpec = SafeParcelReader.createParcelable(in, header, TimeGroupSpec.CREATOR);
                    break;
                }
                default: {
                    // Unknown ids are skipped so a parcel carrying extra fields still parses.
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
                }
            }
        }
        // Checks that reading stopped exactly at the object's end.
        SafeParcelReader.ensureAtEnd(in, size);

        return new ReadTimeGroupAggregatedDataRequest(
                cumulativeSpecs, statisticalSpecs, countSpecs, timeGroupSpec);
    }

    @NonNull
    @Override
    public ReadTimeGroupAggregatedDataRequest[] newArray(int size) {
        return new ReadTimeGroupAggregatedDataRequest[size];
    }
}

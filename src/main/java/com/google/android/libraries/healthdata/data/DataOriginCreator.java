/*
 * Rebuilds a DataOrigin from a safe-parcel blob by reading its two string fields and passing them
 * to the package-private constructor.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * <p>Creator for {@link DataOrigin}.
 */
public class DataOriginCreator implements Parcelable.Creator<DataOrigin> {
    public static final int CONTENT_DESCRIPTION = 0;

    @Override
    @NonNull
    public DataOrigin createFromParcel(@NonNull Parcel in) {
        String applicationId = null;
        String deviceId = null;

        int size = SafeParcelReader.validateObjectHeader(in);
        while (in.dataPosition() < size) {
            int position = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(position)) {
                case 1 /* applicationId */:
                    applicationId = SafeParcelReader.createString(in, position);
                    break;
                case 2 /* deviceId */:
                    deviceId = SafeParcelReader.createString(in, position);
                    break;
                default:
                    // Unknown ids are skipped, so a parcel that carries extra fields still reads.
                    SafeParcelReader.skipUnknownField(in, position);
            }
        }
        SafeParcelReader.ensureAtEnd(in, size);
        // Calls the constructor directly rather than from(), so from()'s null and empty checks do
        // not run here. A missing field leaves that id null.
        return new DataOrigin(applicationId, deviceId);
    }

    @Override
    @NonNull
    public DataOrigin[] newArray(int size) {
        return new DataOrigin[size];
    }
}

/*
 * Holds one float, annotated for Room as the column value, and carries it through an Android
 * Parcel. The value passes through unchanged in both directions.
 */
package com.evvolor.core.utils.encryption;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;

public class EncryptionFloatField implements Parcelable {
    @ColumnInfo(name = "value")
    private final float value;

    public EncryptionFloatField(float value) {
        this.value = value;
    }

    /**
     * Reads exactly one float, matching what writeToParcel writes; a different read order would
     * misread whatever follows in the parcel.
     */
    protected EncryptionFloatField(Parcel in) {
        value = in.readFloat();
    }

    public float floatValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(value);
    }


    public static final Creator<EncryptionFloatField> CREATOR = new Creator<EncryptionFloatField>() {
        @Override
        public EncryptionFloatField createFromParcel(Parcel in) {
            return new EncryptionFloatField(in);
        }

        @Override
        public EncryptionFloatField[] newArray(int size) {
            return new EncryptionFloatField[size];
        }
    };
}

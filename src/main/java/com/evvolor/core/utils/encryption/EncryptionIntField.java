/*
 * Holds one int, annotated for Room as the column value, and carries it through an Android Parcel
 * by writing and reading a single int.
 */
package com.evvolor.core.utils.encryption;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;

/**
 * Encryption int field, for now it simply returns the data
 */

public class EncryptionIntField implements Parcelable {
    @ColumnInfo(name = "value")
    private final int value;

    public EncryptionIntField(int value) {
        this.value = value;
    }

    /**
     * Reads back the single int that writeToParcel wrote; the read order must match the write
     * order, or later parcel contents shift.
     */
    protected EncryptionIntField(Parcel in) {
        value = in.readInt();
    }

    public int intValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }


    public static final Creator<EncryptionIntField> CREATOR = new Creator<EncryptionIntField>() {
        @Override
        public EncryptionIntField createFromParcel(Parcel in) {
            return new EncryptionIntField(in);
        }

        @Override
        public EncryptionIntField[] newArray(int size) {
            return new EncryptionIntField[size];
        }
    };
}

/*
 * Stores one user as the scale reports it and carries it across a Parcel. writeToParcel and
 * CREATOR must use the same field order, the string id first and then four ints, or the values
 * land in the wrong fields.
 */
package com.drarebex.ssble.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user stored on the scale.
 */
public class UserInfo implements Parcelable {
    private final String id;
    private final int sex;
    private final int age;
    private final int height;
    private final int weight;

    /**
     * ScaleConnector builds these from single unsigned bytes, so each int there is in the range 0
     * to 255.
     */
    public UserInfo(String id, int sex, int age, int height, int weight) {
        this.id = id;
        this.sex = sex;
        this.age = age;
        this.height = height;
        this.weight = weight;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow writeToParcel's order.
            return new UserInfo(in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeInt(sex);
        parcel.writeInt(age);
        parcel.writeInt(height);
        parcel.writeInt(weight);
    }
}

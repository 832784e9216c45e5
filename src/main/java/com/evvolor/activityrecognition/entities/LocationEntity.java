/*
 * Holds one position fix copied from an Android Location, plus a timestamp the caller supplies, in
 * a form that Gson can turn into JSON and that can pass between components as a Parcelable.
 * writeToParcel and readFromParcel must keep the same field order, because the Parcel constructor
 * used by CREATOR delegates to readFromParcel. Equality and hash depend on latitude and longitude
 * alone.
 */
package com.evvolor.activityrecognition.entities;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class LocationEntity implements Parcelable {
    @SerializedName("lat")
    private double lat;
    @SerializedName("lon")
    private double lon;
    /**
     * The JSON form of the timestamp is decided by the adapter in DayActivityEntity, not by the
     * plain long.
     */
    @JsonAdapter(DayActivityEntity.TimestampAdapter.class)
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("bearing")
    private float bearing;
    @SerializedName("accuracy")
    private float accuracy;
    @SerializedName("speed")
    private float speed;
    @SerializedName("has_speed")
    private boolean has_speed;
    @SerializedName("provider")
    private String provider;

    public LocationEntity() {
    }

    /**
     * The timestamp comes from the caller rather than from the Location. has_speed is copied so
     * that a speed of 0 can be told apart from a fix with no speed.
     */
    public LocationEntity(Location location, long timestamp) {
        this.lat = location.getLatitude();
        this.lon = location.getLongitude();
        this.timestamp = timestamp;
        this.bearing = location.getBearing();
        this.accuracy = location.getAccuracy();
        this.speed = location.getSpeed();
        this.has_speed = location.hasSpeed();
        this.provider = location.getProvider();
    }

    public float getSpeed() {
        return speed;
    }

    public boolean hasSpeed() {
        return has_speed;
    }

    @Override
    public boolean equals(Object obj) {
        // Two entities are equal when lat and lon match exactly, whatever their time, speed or
        // provider. Any other object goes to Object.equals.
        if(obj instanceof LocationEntity) {
            LocationEntity targetObj = (LocationEntity) obj;
            return targetObj.lat == lat && targetObj.lon == lon;
        }

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Adding 0.0 turns -0.0 into 0.0, as the two compare equal in equals.
        long latBits = Double.doubleToLongBits(lat + 0.0);
        long lonBits = Double.doubleToLongBits(lon + 0.0);
        return 31 * (int) (latBits ^ (latBits >>> 32)) + (int) (lonBits ^ (lonBits >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /*  Mandatory */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match readFromParcel exactly. The boolean travels as the int 1 or 0.
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lon);
        dest.writeLong(this.timestamp);
        dest.writeFloat(this.bearing);
        dest.writeFloat(this.accuracy);
        dest.writeFloat(this.speed);
        dest.writeInt(this.has_speed ? 1 : 0);
        dest.writeString(this.provider);
    }

    @Override
    public String toString() {
        return "LocationEntity{" +
                "lat=" + lat +
                ", lon=" + lon +
                ", timestamp=" + new Date(timestamp) +
                ", bearing=" + bearing +
                ", accuracy=" + accuracy +
                ", speed=" + speed +
                ", has_speed=" + has_speed +
                ", provider=" + provider +
                '}';
    }

    /**
     * Reads in the same order as writeToParcel. Any nonzero int reads back as true.
     */
    public void readFromParcel(Parcel in) {
        this.lat = in.readDouble();
        this.lon = in.readDouble();
        this.timestamp = in.readLong();
        this.bearing = in.readFloat();
        this.accuracy = in.readFloat();
        this.speed = in.readFloat();
        this.has_speed = in.readInt() != 0;
        this.provider = in.readString();
    }

    /*  Mandatory */
    public static final Creator<LocationEntity> CREATOR = new Creator<LocationEntity>() {
        @Override
        public LocationEntity createFromParcel(Parcel source) {
            return new LocationEntity(source);
        }

        @Override
        public LocationEntity[] newArray(int size) {
            return new LocationEntity[size];
        }
    };

    /**
     * CREATOR builds entities through this constructor.
     */
    public LocationEntity(Parcel in) {
        this.readFromParcel(in);
    }
}

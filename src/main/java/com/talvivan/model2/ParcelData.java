/*
 * Holds one keyed record (key, label, value, two timestamps and a Location) that can pass between
 * Android components as a Parcel. The location constructor fills it as a geolocation entry. The
 * Parcel constructor and writeToParcel mirror each other, and CREATOR connects them for the
 * framework.
 */
package com.talvivan.model2;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Written to and read from a Parcel in one fixed order: key, label, value, createdAt, updatedAt,
 * location.
 * Serializable uses the fields directly instead.
 */
public class ParcelData implements Parcelable, Serializable {

    private String key;

    private String label;

    private String value;

    /**
     * Milliseconds since the epoch; the location constructor takes both timestamps from
     * Location.getTime.
     */
    private long createdAt;

    private long updatedAt;

    private Location location;

    public ParcelData() {
        super();
    }

    /**
     * The geolocation of a drawn signature: value holds the location data (the latitude and
     * longitude text) and label the location info (the address).
     */
    public ParcelData(Location location, String locationData, String locationInfo) {
        // location must be non-null because getTime is read from it; both timestamps start at the
        // fix time, and the key is always "geolocation".
        this.key = "geolocation";
        this.label = locationInfo;
        this.value = locationData;
        this.createdAt = location.getTime();
        this.updatedAt = location.getTime();
        this.location = location;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every value into the wrong field.
     */
    public ParcelData(Parcel in) {
        super();

        this.key = in.readString();
        this.label = in.readString();
        this.value = in.readString();
        this.createdAt = in.readLong();
        this.updatedAt = in.readLong();
        // The Location class loader lets readParcelable rebuild the Location; a location written
        // as null reads back as null.
        this.location = in.readParcelable(Location.class.getClassLoader());

    }

    public String getKey() {
        return key;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public String getValue() {
        return value;
    }

    /**
     * These two getters are aliases of value and label for the geolocation case.
     */
    public String getLocationData() {
        return value;
    }

    public String getLocationInfo() {
        return label;
    }

    /**
     * These getters read from location, so they need an instance built with a Location; the
     * no-argument constructor leaves it null.
     */
    public float getAccuracy() {
        return location.getAccuracy();
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.key);
        parcel.writeString(this.label);
        parcel.writeString(this.value);
        parcel.writeLong(this.createdAt);
        parcel.writeLong(this.updatedAt);
        parcel.writeParcelable(this.location, i);
    }

    /**
     * Parcelable requires this static field; createFromParcel delegates to the Parcel constructor,
     * and newArray allocates an empty typed array.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public ParcelData createFromParcel(Parcel in) {
            return new ParcelData(in);
        }

        @Override
        public ParcelData[] newArray(int size) {
            return new ParcelData[size];
        }
    };
}

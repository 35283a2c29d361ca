/*
 * Carries a page region through Android Parcels: writeToParcel writes five ints, and the Parcel
 * constructor, called through CREATOR, reads them back. Because it is also Serializable, the same
 * five int fields can travel through Java serialization.
 */
package com.talvivan.model2;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A region of a document page: its size, its position and the page it is on. Written to and read
 * from a Parcel in one fixed order: x, y, width, height, page.
 */
public class PageRegion implements Parcelable, Serializable {

    private int x;

    private int y;

    private int width;

    private int height;

    private int page;

    /**
     * Reads must follow the write order, because a Parcel stores bare ints; reading height before
     * width would silently swap them.
     */
    public PageRegion(Parcel in) {
        this.x = in.readInt();
        this.y = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.page = in.readInt();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPage() {
        return page;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.x);
        parcel.writeInt(this.y);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeInt(this.page);
    }

    public static final Creator<PageRegion> CREATOR = new Creator<PageRegion>() {
        @Override
        public PageRegion createFromParcel(Parcel in) {
            return new PageRegion(in);
        }

        @Override
        public PageRegion[] newArray(int size) {
            return new PageRegion[size];
        }
    };
}

/*
 * Carries a page's width, height and visibility through a Parcel, with visibility true unless a
 * parcel says otherwise.
 */
package com.talvivan.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PageSize implements Parcelable {
	
	private int width;
	private int height;
	private boolean visible = true;
	
	public PageSize() {
	}

	public PageSize(Parcel in) {
		width = in.readInt();
		height = in.readInt();
		// Visibility travels as an int; any value other than 1 reads back as false.
		visible = in.readInt()==1?true:false;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean getVisible() {
		return visible;
	}

	public static final Parcelable.Creator CREATOR = new Creator() {

		@Override
		public PageSize[] newArray(int size) {
			return new PageSize[size];
		}

		@Override
		public PageSize createFromParcel(Parcel source) {
			return new PageSize(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(visible?1:0);
	}
}

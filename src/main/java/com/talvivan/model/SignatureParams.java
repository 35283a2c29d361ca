/*
 * Parcels the settings and results of one signature: the input tool, pressure range, signature
 * rectangle, timestamp, help text, rotation flag, image string, device data and sampled page
 * regions. The Parcel constructor and writeToParcel must keep the same field order, since each
 * value is read back purely by position.
 */
package com.talvivan.model;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.talvivan.model2.PageRegion;
import com.talvivan.model2.ParcelData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Describe the page position and devices of a signature object
 * 
 */
public class SignatureParams implements Parcelable, Serializable {

	private InputTool inputTool;
	private float minPressure;
	private float maxPressure;
	private Rect signature;
	private long timestamp;
	private String helpText;

	private boolean rotationAllowed;
	private String image;
	private ParcelData device;
	private List<PageRegion> samples;
	
	/**
	 * Each tool crosses a parcel as its ordinal, so reordering or inserting constants changes what
	 * existing parcels decode to.
	 */
	public enum InputTool implements Parcelable {
		FINGER, 
		SPEN, 
		STYLUS;
	

	public static final Parcelable.Creator<InputTool> CREATOR = new Parcelable.Creator<InputTool>() {
         public InputTool createFromParcel(Parcel in) {
             // An ordinal outside the range of values() throws ArrayIndexOutOfBoundsException.
             return InputTool.values()[in.readInt()];
         }

         public InputTool[] newArray(int size) {
             return new InputTool[size];
         }
     };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 dest.writeInt(ordinal());
	}
}
	
	public SignatureParams(Parcel in) {
		inputTool = in.readParcelable(InputTool.class.getClassLoader());
		minPressure = in.readFloat();
		maxPressure = in.readFloat();
		signature = in.readParcelable(Rect.class.getClassLoader());		
		timestamp = in.readLong();
		helpText = in.readString();
		// Any nonzero int reads as true, matching the 1 or 0 written by writeToParcel.
		rotationAllowed = in.readInt() == 0 ? false : true;
		image = in.readString();
		device = in.readParcelable(ParcelData.class.getClassLoader());
		// A fresh list is created here, so samples is non-null after unparceling, unlike after the
		// no-argument constructor.
		samples = new ArrayList<PageRegion>();
		in.readTypedList(samples, PageRegion.CREATOR);
	}

	public static final Parcelable.Creator CREATOR = new Creator() {

		@Override
		public SignatureParams[] newArray(int size) {
			return new SignatureParams[size];
		}

		@Override
		public SignatureParams createFromParcel(Parcel source) {
			return new SignatureParams(source);
		}
	};

	/**
	 * Leaves every field at its default, with inputTool, signature, device and samples null until
	 * set.
	 */
	public SignatureParams() {
	}

	public float getMinPressure() {
		return minPressure;
	}

	public void setMinPressure(float minPressure) {
		this.minPressure = minPressure;
	}

	public void setTimestamp(long time) {
		this.timestamp = time;
	}

	public void setSignature(Rect signature) {
		this.signature = signature;
	}

	public void setInputTool(InputTool inputTool) {
		this.inputTool = inputTool;
	}

	public float getMaxPressure() {
		return maxPressure;
	}

	public void setMaxPressure(float maxPressure) {
		this.maxPressure = maxPressure;
	}

	public Rect getSignature() {
		return signature;
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public InputTool getInputTool() {
		return inputTool;
	}
	
	public String getHelpText() {
		return helpText;
	}

	public boolean isRotationAllowed() {
		return rotationAllowed;
	}

	public String getImage() {
		return image;
	}

	public ParcelData getDevice() {
		return device;
	}

	public void setDevice(ParcelData device) {
		this.device = device;
	}

	public List<PageRegion> getSamples() {
		return samples;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable stores the enum's class name ahead of its ordinal, which readParcelable
		// needs to find InputTool.CREATOR.
		dest.writeParcelable(inputTool, flags);
		dest.writeFloat(minPressure);
		dest.writeFloat(maxPressure);
		dest.writeParcelable(signature, flags);
		dest.writeLong(timestamp);
		dest.writeString(helpText);
		dest.writeInt(rotationAllowed ? 1:0);
		dest.writeString(image);
		dest.writeParcelable(device, flags);
		dest.writeTypedList(samples);
	}

}

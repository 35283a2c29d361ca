/*
 * Holds the data gathered around one captured signature (the image, biometric data string, page
 * marks, pressure range, signer notes and where the device was) and carries it between components
 * as a Parcelable. Location is filled in one of two ways: loadLastKnownLocation reads a cached fix
 * at once, while requestLocation waits for one fresh fix and reports the geocoded address through
 * a listener. Both paths run resolveAddress and then storeLocation, which fill the address,
 * latLong, locationDetails and location fields that the getters later read.
 */
package com.talvivan.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.talvivan.callback.StringListener;
import com.talvivan.sdk.SignatureManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DigitalizedParams implements Parcelable {

	/**
	 * Only assigned from a parcel, but still written back so the parcel layout keeps its position.
	 */
	@Deprecated
	private Bitmap thumbnail;
	private Bitmap image;
	private String biometricData;
	private List<PageMarks> pages;
	private Location location;
	private String locationDetails;
	/**
	 * Filled by storeLocation in the form "(lat,long): [ 45.1 , 9.2 ] ".
	 */
	private String latLong;
	private String address;
	private String maxPressure;
	private String minPressure;
	private String deviceModel;
	private String notes;
	private String signerNotes;

	public DigitalizedParams() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
	 * place without the other shifts every later value.
	 */
	public DigitalizedParams(Parcel in) {
		thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
		image = in.readParcelable(Bitmap.class.getClassLoader());
		biometricData = in.readString();
		pages = new ArrayList<PageMarks>();
		in.readTypedList(pages , PageMarks.CREATOR);
		location = in.readParcelable(Location.class.getClassLoader());
		locationDetails = in.readString();
		latLong = in.readString();
		address = in.readString();
		maxPressure = in.readString();
		minPressure = in.readString();
		deviceModel = in.readString();
		notes = in.readString();
		signerNotes = in.readString();
	}

	
	/**
	 * Reverse geocodes one result and stores its first line in the address field as well as
	 * returning it. A null location sets the field to "-" and returns null. An IOException logs,
	 * leaves the field unchanged and also returns null, so callers must handle a null result.
	 */
	private String resolveAddress(Context context, Location location){
		if(location!=null){
			Geocoder gcd = new Geocoder(context, Locale.getDefault());
			List<Address> addresses;
			try {
				addresses = gcd.getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (addresses.size() > 0) {
					Address addr = addresses.get(0);
					// The geocoder gives the full text, country included, in line 0.
					address = addr.getAddressLine(0);

				} else {

					// An empty result list stores and returns "-" instead of null.
					address = "-";
				}
				
				return address;
				
			} catch (IOException e) {
				Log.e("[DigitalizedParams]",
						"Unable to retrieve geolocation data.");
				e.printStackTrace();
				
			}

		}else{
			address = "-";
		}
		return null;
	}
	
	/**
	 * 
	 *Store location into String attributes from the Location object.
	 */
	private void storeLocation(Location location) {
		// Builds one string of provider, accuracy, altitude, bearing, coordinates, speed and fix
		// time, each prefixed by "--Name:", for getLocationDetails.
		String locationDetails;
		locationDetails = "--Provider:" + location.getProvider();
		locationDetails += "--Accuracy:" + location.getAccuracy();
		locationDetails += "--Altitude:" + location.getAltitude();
		locationDetails += "--Bearing:" + location.getBearing();
		locationDetails += "--Latitude:" + location.getLatitude();
		locationDetails += "--Longitude:" + location.getLongitude();
		locationDetails += "--Speed:" + location.getSpeed();
		locationDetails += "--Time:" + location.getTime();

		latLong = "(lat,long): [ " + location.getLatitude() + " , " + location.getLongitude()
				+ " ] ";

		// The Location itself is kept so it can be parceled with the derived strings.
		this.location = location;
		this.locationDetails = locationDetails;
	}

	
	public List<PageMarks> getPages() {
		return pages;
	}

	/**
	 * Takes the cached fix from the first enabled provider that has one, in the order getProviders
	 * returns them, without waiting for a new fix; geocoding runs on the calling thread before the
	 * values are stored.
	 */
	public void loadLastKnownLocation(final Context context) {
		final LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getProviders(true);
		Location location = null;
		for (String provider : providers) {
			location = locationManager.getLastKnownLocation(provider);
			if (location != null)
				break;
		}

		if(location!=null){
			resolveAddress(context, location);
			storeLocation(location);
		}else{
			// With no cached fix on any provider, all location fields keep their earlier values.
			Log.i("[DigitalizedParam]","Unable to retrieve localizable data. Please, turn on localization settings.");
			
		}
	}
	
	/**
	 * Dynamically request the geo localization that include gps information.
	 * 
	 * @param context
	 * @param listener
	 */
	public void requestLocation(final Context context,
			final StringListener listener) {

		final LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		Criteria crit = new Criteria();
		// The best provider is chosen among enabled ones only, preferring fine accuracy.
		crit.setAccuracy(Criteria.ACCURACY_FINE);
		String best = locationManager.getBestProvider(crit, true);
		// With every provider disabled there is none to ask.
		if (best == null) {
			return;
		}
		// Zero minimum time and distance ask for the first update as soon as possible; the main
		// looper delivers the callbacks on the main thread.
		locationManager.requestLocationUpdates(best, 0, 0,
				new LocationListener() {
					@Override
					public void onStatusChanged(String provider, int status,
							Bundle extras) {
						Log.d("DigitalizedParams", "onStatusChanged");
					}

					@Override
					public void onProviderEnabled(String provider) {
						Log.d("DigitalizedParams", "onProviderEnabled");

					}

					@Override
					public void onProviderDisabled(String provider) {
						Log.d("DigitalizedParams", "onProviderDisabled");

					}

					@Override
					public void onLocationChanged(Location location) {
						// Unregistering on the first fix makes this a one-shot request; without it
						// every later update would geocode and notify again.
						locationManager.removeUpdates(this);
						String address = resolveAddress(context, location);
						storeLocation(location);						
						// The address passed may be null when geocoding failed, even though the
						// location fields were still stored.
						if (listener != null)
							listener.onResult(address);
					}
				}, Looper.getMainLooper());

	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public void setBiometricData(String biometricData) {
		this.biometricData = biometricData;
	}

	public void setPages(List<PageMarks> pageMarks) {
		this.pages = pageMarks;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setMaxPressure(String maxPressure) {
		this.maxPressure = maxPressure;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setMinPressure(String minPressure) {
		this.minPressure = minPressure;
	}

	public String getBiometricData() {
		return biometricData;

	}

	public void setSignerNotes(String notes) {
		this.signerNotes = notes;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getLocationDetails() {
		return locationDetails;
	}

	public Location getLocation() {
		return location;
	}

	public String getLatLong() {
		// These getters substitute "-" for unset values so display code never receives null.
		return latLong == null ? "-" : latLong;
	}

	public String getAddress() {
		return address == null ? "-" : address;
	}

	public String getMaxPressure() {
		return maxPressure == null ? "-" : maxPressure;
	}

	public String getMinPressure() {
		return minPressure == null ? "-" : minPressure;
	}

	public String getInputTool() {

		// The label depends only on whether SignatureManager reports support, not on any stored
		// field.
		return SignatureManager.getInstance().isSupported() ? "Samsung S-Pen"
				: "Finger";
	}

	public String getDeviceModel() {
		// Built from the running device's Build values on each call.
		return Build.MODEL + " (" + Build.MANUFACTURER + ") ";
	}

	public String getNotes() {
		// Returns the value set by setSignerNotes, not the notes field.
		return signerNotes == null ? "-" : signerNotes;
	}
	
	 public static final Parcelable.Creator CREATOR = new Creator() {

			@Override
			public DigitalizedParams[] newArray(int size) {
				return new DigitalizedParams[size];
			}

			@Override
			public DigitalizedParams createFromParcel(Parcel source) {
				return new DigitalizedParams(source);
			}
		};


	@SuppressWarnings("deprecation")
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order here defines the parcel layout and must mirror the Parcel constructor.
		dest.writeParcelable(thumbnail, flags);
		dest.writeParcelable(image, flags);
		dest.writeString(biometricData);
		dest.writeTypedList(pages);
		dest.writeParcelable(location, flags);
		dest.writeString(locationDetails);
		dest.writeString(latLong);
		dest.writeString(address);
		dest.writeString(maxPressure);
		dest.writeString(minPressure);
		dest.writeString(deviceModel);
		dest.writeString(notes);
		dest.writeString(signerNotes);

	}
}

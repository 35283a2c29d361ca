/*
 * Tests the digitalized-signature dialog hosted in a bare AppCompatActivity: each test shows it,
 * waits for the pad and drives the pad with synthetic touch events. Whatever the dialog hands its
 * listener on signing is captured in a field. The checks cover the bitmap and a biometric JSON
 * with stroke points, device data and, when location is tracked, a GPS fix plus an address from a
 * shadow geocoder. Other tests cover clearing the pad, signing an empty pad, disabled location
 * providers and an S-Pen model without its SDK.
 */
package com.talvivan.inbox.dialogs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.talvivan.drawing.view.SignatureView;
import com.talvivan.inbox.sura.R;
import com.talvivan.model.DigitalizedParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DigitalizedSignatureDialogTest {

    /**
     * Set only by show's listener; JUnit makes a new instance per test, so null means onSigned was
     * never called in this test.
     */
    private DigitalizedParams signed;

    private DigitalizedSignatureDialog show(boolean trackLocation) {
        // A plain AppCompatActivity suffices as host, since the dialog is shown through its
        // support fragment manager.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // trackLocation decides whether the dialog reads a location and adds geolocation to the
        // biometric JSON.
        DigitalizedSignatureDialog dialog = DigitalizedSignatureDialogFragment.newInstance().setTrackLocation(trackLocation).build();
        dialog.setListener(new DigitalizedSignatureDialog.SignatureListener() {
            @Override
            public void onSigned(DigitalizedParams digitalizedParams) {
                signed = digitalizedParams;
            }
        });
        // Idling 100 ms leaves margin past the pad's delay, so child 0 of the frame is the pad in
        // every test.
        dialog.show(activity.getSupportFragmentManager(), "digitalized");
        // the pad is added 50 ms after the dialog shows
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return dialog;
    }

    /** A touch on the pad of a stroke that began at 1000 ms. */
    public static void touch(View pad, int action, long time, float x, float y, float pressure) {
        // Down time is fixed at 1000, so event time minus 1000 is the point's time in the stroke;
        // the other arguments are size 1, no meta state, precision 1 on both axes, device 0 and no
        // edge flags.
        pad.dispatchTouchEvent(MotionEvent.obtain(1000, time, action, x, y, pressure, 1f, 0, 1f, 1f, 0, 0));
    }

    /** Grants the location permission and gives the GPS a fix. */
    public static void fixLocation() {
        // Without the granted permission no location is read, whatever the provider state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.4168);
        fix.setLongitude(-3.7038);
        fix.setAccuracy(5f);
        // Accuracy 5 m; these coordinates are what the JSON must carry as latitude and longitude
        // strings.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Robolectric's geocoder answers per instance: this one gives every fix its address, all in line 0 as geocoders do. */
    @Implements(Geocoder.class)
    public static class ShadowAddressGeocoder {
        /**
         * Ignores the coordinates and maxResults, so any fix yields this single address.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Plaza Mayor 1, 28012 Madrid, España");
            address.setCountryName("España");
            return Collections.singletonList(address);
        }
    }

    /**
     * The xhdpi qualifier gives a density of 320 dpi, which the JSON must report as ppi "320.0";
     * the shadow geocoder applies only to this test.
     */
    @Test
    @Config(qualifiers = "xhdpi", shadows = ShadowAddressGeocoder.class)
    public void strokesDrawnOnThePadGiveTheImageAndTheBiometricJson() throws Exception {
        fixLocation();
        DigitalizedSignatureDialog dialog = show(true);
        View pad = ((FrameLayout) dialog.getDialog().findViewById(R.id.digitalized_signature_frame_layout)).getChildAt(0);
        // Down at 1000 ms, move at 1040, up at 1080: point 0 matches the down (t 1000-1000=0, p
        // 0.25) and point 1 the move (t 1040-1000=40, x 120, p 0.75); the up, at the move's
        // position, adds no third point.
        touch(pad, MotionEvent.ACTION_DOWN, 1000, 20, 30, 0.25f);
        touch(pad, MotionEvent.ACTION_MOVE, 1040, 120, 90, 0.75f);
        touch(pad, MotionEvent.ACTION_UP, 1080, 120, 90, 0.75f);
        // Nothing is idled after the click, so the listener runs synchronously and signed is read
        // straight away.
        dialog.getDialog().findViewById(R.id.digitalized_signature_sign_button).performClick();

        // the image is the pad's own drawing, the size of the pad
        Bitmap image = signed.getImage();
        // assertSame requires the pad's own bitmap object, not a copy.
        assertSame(((SignatureView) pad).getBitmap(), image);
        assertEquals(pad.getWidth(), image.getWidth());
        JSONObject json = new JSONObject(signed.getBiometricData());
        JSONArray points = json.getJSONObject("data").getJSONArray("strokes").getJSONObject(0).getJSONArray("points");
        assertEquals(2, points.length());
        assertEquals(0.25, points.getJSONObject(0).getDouble("p"), 1e-6);
        assertEquals(0, points.getJSONObject(0).getLong("t"));
        assertEquals(120, points.getJSONObject(1).getDouble("x"), 1e-6);
        assertEquals(0.75, points.getJSONObject(1).getDouble("p"), 1e-6);
        assertEquals(40, points.getJSONObject(1).getLong("t"));
        assertEquals("FINGER", json.getJSONObject("device").getString("penType"));
        assertEquals("320.0", json.getJSONObject("device").getJSONObject("specs").getJSONObject("screen").getString("ppi"));
        JSONObject geolocation = json.getJSONObject("geolocation");
        assertEquals("40.4168", geolocation.getString("latitude"));
        assertEquals("-3.7038", geolocation.getString("longitude"));
        assertEquals("Plaza Mayor 1, 28012 Madrid, España", geolocation.getString("locationInfo"));
    }

    /**
     * The first stroke spans pressures 0.25 to 0.75 and the second 0.5 to 0.6; had clear kept the
     * old range, min and max would still read 0.25 and 0.75.
     */
    @Test
    public void aClearedPadReportsTheNewSignaturesPressuresOnly() {
        DigitalizedSignatureDialog dialog = show(false);
        SignatureView pad = (SignatureView) ((FrameLayout) dialog.getDialog().findViewById(R.id.digitalized_signature_frame_layout)).getChildAt(0);
        touch(pad, MotionEvent.ACTION_DOWN, 1000, 20, 30, 0.25f);
        touch(pad, MotionEvent.ACTION_UP, 1040, 120, 90, 0.75f);
        dialog.getDialog().findViewById(R.id.digitalized_signature_clear_button).performClick();
        touch(pad, MotionEvent.ACTION_DOWN, 2000, 20, 30, 0.5f);
        touch(pad, MotionEvent.ACTION_UP, 2040, 120, 90, 0.6f);

        assertEquals(0.5f, pad.getMinPressure(), 1e-6);
        assertEquals(0.6f, pad.getMaxPressure(), 1e-6);
    }

    /**
     * With no stroke, sign neither calls the listener nor dismisses the dialog.
     */
    @Test
    public void signingWithNothingDrawnKeepsTheDialogOpen() {
        DigitalizedSignatureDialog dialog = show(false);
        dialog.getDialog().findViewById(R.id.digitalized_signature_sign_button).performClick();

        assertNull(signed);
        assertTrue(dialog.getDialog().isShowing());
    }

    /**
     * Permission granted but every provider disabled, with tracking on: the pad is still added
     * though no fix can be had.
     */
    @Test
    public void withEveryLocationProviderOffTheDialogStillShowsThePad() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getAllProviders()) {
            shadowOf(locationManager).setProviderEnabled(provider, false);
        }
        DigitalizedSignatureDialog dialog = show(true);
        FrameLayout frame = (FrameLayout) dialog.getDialog().findViewById(R.id.digitalized_signature_frame_layout);

        assertTrue(frame.getChildAt(0) instanceof SignatureView);
    }

    @Test
    public void onAnSPenModelWithoutTheSPenSdkThePadIsTheFingerPad() {
        // With this model name and no S-Pen SDK, the frame holds only the finger pad, a single
        // SignatureView, and a toast says the S-Pen is not supported.
        ShadowBuild.setModel("SM-N960F");
        DigitalizedSignatureDialog dialog = show(false);
        FrameLayout frame = (FrameLayout) dialog.getDialog().findViewById(R.id.digitalized_signature_frame_layout);

        assertEquals(1, frame.getChildCount());
        assertTrue(frame.getChildAt(0) instanceof SignatureView);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.spen_not_supported), ShadowToast.getTextOfLatestToast());
    }
}

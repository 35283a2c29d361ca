/*
 * Canvas-based signature collector. start creates a fresh SignatureParams stamped with the current
 * time and adds a full-size SignatureView to the container, and the other methods read from that
 * view. Before start has run they return 0, null or defaults.
 */
package com.talvivan.drawing.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talvivan.drawing.SignatureCollector;
import com.talvivan.model.PageSize;
import com.talvivan.model.SignatureParams;

/**
 * Implementaci√≥n de la captura de firmas utilizando Canvas.
 * 
 *
 */
public class DefaultSignatureCollector implements SignatureCollector {

	private SignatureView view;
	private SignatureParams signature;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reset() {
		if (view != null){
			view.reset();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean start(FrameLayout container, Activity context, PageSize ps) {
		
		// Each call to start replaces the earlier parameters and view reference. The timestamp is
		// in whole seconds, so 12345 ms becomes 12.
		signature = new SignatureParams();
    	signature.setTimestamp(System.currentTimeMillis() / 1000);
    	
		// The view is backed by the application context rather than the activity. The page size
		// carries the colour, the stroke width and whether fingers are allowed.
		view = new SignatureView(context.getApplicationContext(), ps);
		view.setDrawingCacheEnabled(true);
		
		// Both dimensions fill the container, so the view's bitmap takes the container's size once
		// it is laid out. This method always reports success.
		container.addView(view, new ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));		
		return true;
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public float getMaxPressure() {
		return view != null ? view.getMaxPressure() : 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public float getMinPressure() {
		// Before any point the view's min is still 1 and its max 0.
		return view != null && view.getMaxPressure() > 0 ? view.getMinPressure() : 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Bitmap getBitmap() {
		return view != null ? view.getBitmap() : null;
	}
	
	/**
	 * Se puede utilizar el sistema de firma simple.
	 */
	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public String getPoints() {
		// Traced for one closed stroke, the register "[[p]],[" loses its last two characters to
		// give "[[p]]", which is then wrapped as "[[[p]]]". For an open stroke, "[[p1]," gives
		// "[[p1", wrapped as "[[[p1]", and because the second-to-last character is not "]" another
		// "]]" is added.
		String result = null;

		if (view != null && view.getPointRegister() != null){
			StringBuilder register = new StringBuilder (view.getPointRegister());
			if (register != null && register.length() > 2){
				register.setLength(register.length() - 2);
				result = "[" + register + "]";
				if (result.length() > 3 && ! "]".equals(String.valueOf(result.charAt(result.length() - 2)))){
					result = result.concat("]]");	
				}
			}
		}
		
		return result;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public SignatureParams getSignature() {

		if (signature != null){
			// The reported range is fixed at 0 to 1, whatever pressures the view measured.
			signature.setMaxPressure(1f);
			signature.setMinPressure(0f);
			signature.setInputTool(getToolType());

			int[] locations = new int[2];
			int x = 0;
			int y = 0;
			int right = 0;
			int bottom = 0;
			// Without a view the bounds stay an empty rectangle at 0,0. Otherwise they are the
			// view's on-screen position and size.
			if (view != null){
				view.getLocationOnScreen(locations);
				x = locations[0];
				y = locations[1];
				right = x + view.getWidth();
				bottom = y + view.getHeight();				
			}
			signature.setSignature(new Rect(x, y, right, bottom));		
		}
		
		return signature;
	}
	
	public SignatureParams.InputTool getToolType() {		
		SignatureParams.InputTool result = SignatureParams.InputTool.FINGER;
		// This is stylus only once the view is in stylus mode, set either by the page size or by a
		// stylus touch. Otherwise it is finger.
		if (view != null && view.getEventToolType() == MotionEvent.TOOL_TYPE_STYLUS){
			result = SignatureParams.InputTool.STYLUS;
		}			
		return result;
	}
}

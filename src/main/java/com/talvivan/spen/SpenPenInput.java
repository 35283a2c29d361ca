/*
 * Captures a handwritten signature on a Spen surface view laid over a caller's FrameLayout, and
 * records every accepted touch and hover sample as nested-array text. start() first calls
 * release(), then initialises the Spen package, builds the transparent surface and a one-page note
 * document, and wires touch and hover listeners. Both listeners go through shouldHandleEvent and
 * then recordEvent, which share strokeBuilder, startTime and the pressure bounds. getPoints closes
 * the recorded text into an array of strokes, and getSignature adds the surface's on-screen
 * rectangle. reset() clears a signature between attempts, and release() frees the surface and
 * document.
 */
package com.talvivan.spen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.engine.SpenSimpleSurfaceView;
import com.samsung.android.sdk.pen.engine.SpenTouchListener;
import com.talvivan.drawing.SignatureCollector;
import com.talvivan.model.PageSize;
import com.talvivan.model.SignatureParams;
import com.talvivan.sdk.ResourceIds;
import com.talvivan.sdk.SignatureJsonBuilder;
import com.talvivan.sdk.TouchListener;

import java.io.IOException;
import java.util.Locale;

public class SpenPenInput implements SignatureCollector {

	/**
	 * The bounds start inverted, at max 0 and min 1, so the first sample above 0.001 pressure sets
	 * both.
	 */
	private float maxPressure = 0;
	private float minPressure = 1;
	private float scale = 1;
	/**
	 * A value of 0 means no stroke has started; the first handled event stores its event time
	 * here, and all recorded times are measured from it.
	 */
	private long startTime = 0L;
	/**
	 * True while the open stroke ends in a point with a trailing comma; the comma must be trimmed
	 * before the stroke is closed.
	 */
	private boolean hasPoints;
	/**
	 * Set only by pressed move points, not hover points, and cleared by reset.
	 */
	private boolean hasInk = false;
	SpenSimpleSurfaceView surfaceView;
	/**
	 * Null until the first recorded event, then "[" followed by points written as
	 * [x,y,pressure,time,0.0,azimuth,elevation,flag], each with a trailing comma, and "],["
	 * between strokes.
	 */
	private StringBuilder strokeBuilder;
	private SignatureParams signatureData;
	private int toolMode = MotionEvent.TOOL_TYPE_FINGER;
	/**
	 * stylusMode keeps the mode chosen in start; toolMode is the live mode, which updateToolType
	 * can switch from finger to stylus.
	 */
	private boolean stylusMode = true;
	private int penColor;
	private int penSize;
	private TouchListener touchCallback;
	
	private SpenNoteDoc noteDoc;
	private SpenPageDoc pageDoc;

	private enum SupportState {
		SUPPORTED,
		NOT_SUPPORTED,
		PARTIALLY_SUPPORTED
	};

	/**
	 * isSupported compares these prefixes with the upper-cased device model.
	 */
	private static String[] MODEL_PREFIXES = new String[] {
												"GT-N",
												"SM-P",
												"SM-N",
											};
	
	/**
	 * Only a recommended update returns PARTIALLY_SUPPORTED, which start treats as able to go on.
	 * Install-required, update-required and unknown types all end as NOT_SUPPORTED, and the first
	 * two also show the update dialog.
	 */
	private SupportState handleUnsupported(final Activity activity, SsdkUnsupportedException ex) {
		ex.printStackTrace();
		int type = ex.getType();
		switch (type) {
			case SsdkUnsupportedException.VENDOR_NOT_SUPPORTED :
			case SsdkUnsupportedException.DEVICE_NOT_SUPPORTED :
				Toast.makeText(activity, activity.getString(ResourceIds.StringIds.spen_not_supported), Toast.LENGTH_SHORT).show();
				return SupportState.NOT_SUPPORTED;
				
			case SsdkUnsupportedException.LIBRARY_NOT_INSTALLED :
				showUpdateDialog(activity, activity.getString(ResourceIds.StringIds.spen_need_install), false);
				break;
			case SsdkUnsupportedException.LIBRARY_UPDATE_IS_REQUIRED :
				showUpdateDialog(activity, activity.getString(ResourceIds.StringIds.spen_need_update), false);
				break;
			case SsdkUnsupportedException.LIBRARY_UPDATE_IS_RECOMMENDED :
				showUpdateDialog(activity, activity.getString(ResourceIds.StringIds.spen_recommend_update), false);
				return SupportState.PARTIALLY_SUPPORTED;
		}
		
		return SupportState.NOT_SUPPORTED;
	}

	
	/**
	 * Yes opens the store page for the SDK package and finishes the activity whatever closeAfter
	 * is. No and cancel finish it only when closeAfter is true, and every caller here passes
	 * false.
	 */
	private void showUpdateDialog(final Activity activity, String message, final boolean closeAfter) {
		// Create Dialog
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setIcon(activity.getResources().getDrawable(android.R.drawable.ic_dialog_alert));
		builder.setTitle(activity.getString(ResourceIds.StringIds.spen_update_available)).setMessage(message)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("market://details?id=com.samsung.android.sdk.spen30");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						activity.startActivity(intent);
						dialog.dismiss();
						activity.finish();
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (closeAfter) {
							activity.finish();
						}
						dialog.dismiss();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (closeAfter) {
							activity.finish();
						}
					}
				}).show();
	}

	/**
	 * While in stylus mode on API 14 or later, finger events return false, so the listener records
	 * nothing. Every other event, including all events on older APIs, passes through
	 * updateToolType and is accepted.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private boolean shouldHandleEvent(MotionEvent event) {
		// Ignore finger events while in stylus mode
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && toolMode == MotionEvent.TOOL_TYPE_STYLUS && event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
			// Re-applies the same tool-type setting that start uses when pageSize is not visible.
			surfaceView.setToolTypeAction(1, 0);

			updateToolType(event);
			return false;
		}
		updateToolType(event);
		return true;
	}

	@Override
	public void reset() {
		startTime = 0L;
		// toolMode goes back to the mode chosen in start. With strokeBuilder null, the next
		// recordEvent opens a fresh "[". With startTime 0, the next handled event fires
		// touchCallback again.
		if (stylusMode) {
			toolMode = MotionEvent.TOOL_TYPE_STYLUS;
		} else {
			toolMode = MotionEvent.TOOL_TYPE_FINGER;
		}
		strokeBuilder = null;
		hasInk = false;
		// Clears the drawn strokes, the recorded points and the pressure bounds.
		maxPressure = 0;
		minPressure = 1;
		if (pageDoc!=null) {
			pageDoc.removeAllObject();
		}

		if (surfaceView!=null) {
			surfaceView.update();
			if (stylusMode) {
				surfaceView.setToolTypeAction(1, 2);
			}
		}
	}

	/**
	 * Has no effect before start has created the surface; in that case the penColor field also
	 * stays unchanged. The current pen settings are reused when present, so only the colour
	 * changes.
	 */
	public void setPenColor(int penColor) {
		// set line color
		if (surfaceView!=null) {
			SpenSettingPenInfo penInfo = surfaceView.getPenSettingInfo();
			if (penInfo==null) {
				penInfo = new SpenSettingPenInfo();
			}
			penInfo.color = penColor;

			if(penInfo != null) {
				surfaceView.setPenSettingInfo(penInfo);
				this.penColor = penColor;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void updateToolType(MotionEvent event) {
		if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_HOVER_ENTER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (toolMode != event.getToolType(0) && toolMode == MotionEvent.TOOL_TYPE_FINGER && event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
				reset();
				toolMode = event.getToolType(0);
			}
		}
	}

	@Override
	public boolean start(FrameLayout view, final Activity parent, PageSize pageSize) {
		// Tears down any earlier surface first, so calling start again does not stack a second
		// surface in the layout.
		release();

		signatureData = new SignatureParams();
		// The timestamp is stored in seconds, not milliseconds.
		signatureData.setTimestamp(System.currentTimeMillis()/1000);
		signatureData.setInputTool(getCaptureMethod());
		// Screen density that setPenSize multiplies by: a pen size of 3 at density 2.0 becomes
		// 6.0.
		scale = parent.getResources().getDisplayMetrics().density;
		
		strokeBuilder = null;
		startTime = 0;
		boolean penAvailable = false;
		Spen spenPackage = new Spen();
		try {
			// Initialize Spen
			spenPackage.initialize(parent);
			// A disabled pen feature does not stop capture; it only triggers the toast shown
			// further down.
			penAvailable = spenPackage.isFeatureEnabled(Spen.DEVICE_PEN);
		} catch (Exception e) {
			// Check if exception occurred due to Sdk absence; with an update only recommended the
			// library works and capture goes on.
			if (!(e instanceof SsdkUnsupportedException)
					|| handleUnsupported(parent, (SsdkUnsupportedException)e) != SupportState.PARTIALLY_SUPPORTED) {
				return false;
			}
		}
		
		// Initialize SpenSimpleSurfaceView.create view and add it to the relevant view
		surfaceView = new SpenSimpleSurfaceView(parent);
		view.addView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// Keeping the surface on top with a transparent pixel format lets the layout underneath
		// show through the ink.
		surfaceView.setZOrderOnTop(true);
		surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
		
		// Set toolTypeAction for the new SpenSimpleSurfaceView.
		if (pageSize!=null && !pageSize.getVisible()) {
			surfaceView.setToolTypeAction(1, 0);
			toolMode = MotionEvent.TOOL_TYPE_FINGER;
			stylusMode = false;
		} else {
			surfaceView.setToolTypeAction(1, 2);
			toolMode = MotionEvent.TOOL_TYPE_STYLUS;
			stylusMode = true;
		}
		
		surfaceView.setToolTypeAction(5, 0);
		surfaceView.setToolTypeAction(6, 0);

		surfaceView.setTouchListener(new SpenTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (shouldHandleEvent(event)) {
					// Only the first accepted event after start or reset sets the time origin and
					// notifies touchCallback.
					if(startTime == 0) {
						startTime = event.getEventTime();
						if (touchCallback!=null) {
							touchCallback.onTouch(view, event);
						}
					}

					recordEvent(event);
				}
				// The touch listener has not consumed the event, 
				// we return false so that SpenSimpleSurfaceView
				// can process the event itself
				return false;
			}
		});

		// Hover samples are recorded as well; recordEvent writes them with a flag of 0 instead of
		// 1.
		surfaceView.setOnHoverListener(new View.OnHoverListener() {
			
			@Override
			public boolean onHover(View view, MotionEvent event) {
				if (shouldHandleEvent(event)) {
					if(startTime == 0) {
						startTime = event.getEventTime();
						if (touchCallback!=null) {
							touchCallback.onTouch(view, event);
						}
					}
					recordEvent(event);
				}
				// The touch listener has not consumed the event, 
				// we return false so that SpenSimpleSurfaceView
				// can process the event itself
				return false;
			}
		});
		
		if(!penAvailable){
			Toast.makeText(parent, parent.getString(ResourceIds.StringIds.spen_disabled), Toast.LENGTH_SHORT).show();
		}
		
		parent.getWindowManager().getDefaultDisplay();
        try {
        	// Create SpenNoteDoc

        	if (view.getWidth()!=0 && view.getHeight()!=0) {
	        	noteDoc = new SpenNoteDoc(parent, view.getWidth(), view.getHeight());
        	} else {
        		noteDoc = new SpenNoteDoc(parent,  parent.getWindowManager().getDefaultDisplay().getWidth(), parent.getWindowManager().getDefaultDisplay().getHeight());
        	}
            // Create SpenPageDoc
            pageDoc = noteDoc.appendPage();
            pageDoc.setBackgroundColor(Color.TRANSPARENT);

            // Remove recorded data
            pageDoc.clearHistory();

            // Sets the page doc to the view
            surfaceView.setPageDoc(pageDoc, true);
        } catch (IOException e) {
        	Toast.makeText(parent, parent.getString(ResourceIds.StringIds.error_create_doc), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The width of pageSize is passed on as the pen colour and its height as the pen size. A
        // zero width or a non-positive height leaves the surface's current setting in place.
        if (pageSize!=null && pageSize.getWidth()!=0) {
        	setPenColor(pageSize.getWidth());
        }
        
        if (pageSize!=null && pageSize.getHeight()>0) {
        	setPenSize(pageSize.getHeight());
        }
        
        
        return true;
	}

	
	@Override
	public float getMaxPressure() {
		return maxPressure;
	}

	public void setPenSize(int penSize) {
		if (surfaceView!=null) {
			SpenSettingPenInfo penInfo = surfaceView.getPenSettingInfo();
			if (penInfo==null) {
				penInfo = new SpenSettingPenInfo();
			}
			penInfo.size = penSize * scale;
			if(penInfo != null) {
				surfaceView.setPenSettingInfo(penInfo);
				this.penSize = penSize;
			}
		}
	}

	/**
	 * Historical samples batched in the event are written first, then the current sample, so
	 * points stay in time order. Synchronized so that the touch and hover callbacks never
	 * interleave their appends.
	 */
	public synchronized void recordEvent(MotionEvent event) {
		if (strokeBuilder==null) {
			strokeBuilder = new StringBuilder();
			strokeBuilder.append("[");
			hasPoints = false;
		}
		float x = event.getX();
		float y = event.getY();
		float elevation = SignatureJsonBuilder.convertAngle(event.getAxisValue(MotionEvent.AXIS_TILT));
		float azimuth = SignatureJsonBuilder.normalizeAngle(event.getAxisValue(MotionEvent.AXIS_ORIENTATION));
		float pressure = event.getPressure();
		// Near-zero pressures are left out of the minimum so lift-off samples do not pull it to 0.
		// Reset restores both bounds; start does not.
		minPressure = pressure > 0.001 ? Math.min(pressure, minPressure) : minPressure;
		maxPressure = Math.max(pressure, maxPressure);
		// This is computed before the history loop below, which may still move startTime.
		long timestamp = event.getEventTime() - startTime;

		int historySize = event.getHistorySize();
		for (int h = 0; h < historySize; h++) {
			float historicalX = event.getHistoricalX(h);
			float historicalY = event.getHistoricalY(h);
			elevation = SignatureJsonBuilder.convertAngle(event.getHistoricalAxisValue(MotionEvent.AXIS_TILT, h));
			azimuth = SignatureJsonBuilder.normalizeAngle(event.getHistoricalAxisValue(MotionEvent.AXIS_ORIENTATION, h));
			Log.d("Pencil", "elevation:" + elevation + " azimuth:" + azimuth);
			
			float historicalPressure = event.getHistoricalPressure(h);
			minPressure = historicalPressure > 0.001 ? Math.min(historicalPressure, minPressure) : minPressure;
			maxPressure = Math.max(historicalPressure, maxPressure);
			// A historical sample earlier than startTime pulls startTime back, so historicalTime
			// is never negative.
			if(event.getHistoricalEventTime(h) < startTime) {
				startTime = event.getHistoricalEventTime(h);
			}
			long historicalTime = event.getHistoricalEventTime(h) - startTime;
			switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// A historical sample with the same time as the current one is skipped,
					// because the current sample is appended after the loop. Pressed points also
					// need a pressure above 0.001.
					if(historicalTime != timestamp && historicalPressure > 0.001) {
						strokeBuilder.append("["+ historicalX +","+historicalY+","+historicalPressure+","+historicalTime+","+0.0F+","+azimuth+","+elevation+",1],");
						hasPoints = true;
						hasInk = true;
					}
					break;
				case MotionEvent.ACTION_HOVER_MOVE:
					if(historicalTime != timestamp) {
						strokeBuilder.append("["+ historicalX +","+historicalY+","+historicalPressure+","+historicalTime+","+0.0F+","+azimuth+","+elevation+","+0+"],");
						hasPoints = true;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_HOVER_EXIT:
					if (hasPoints) {
						// Closing a stroke: "[[x,...,1]," loses its final comma and gains "],[",
						// which gives "[[x,...,1]],[" and leaves a new stroke open.
						strokeBuilder.setLength(strokeBuilder.length()-1);
						strokeBuilder.append("],[");
						hasPoints = false;
					}
					break;
			}
		}
		
		// The current sample follows the same rules as the historical ones, except that a hover
		// point is never skipped.
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if(pressure > 0.001) {
					strokeBuilder.append("["+ x +","+y+","+pressure+","+timestamp+","+0.0F+","+azimuth+","+elevation+",1],");
					hasPoints = true;
					hasInk = true;
				}
				break;
			case MotionEvent.ACTION_HOVER_MOVE:
				strokeBuilder.append("["+ x +","+y+","+pressure+","+timestamp+","+0.0F+","+azimuth+","+elevation+","+0+"],");
				hasPoints = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_HOVER_EXIT:
				if (hasPoints) {
					strokeBuilder.setLength(strokeBuilder.length()-1);
					strokeBuilder.append("],[");
					hasPoints = false;
				}
				break;
		}
	}

	@Override
	public float getMinPressure() {
		// Before any inked point min is still 1 and max 0.
		return maxPressure > 0 ? minPressure : 0;
	}

	@Override
	public Bitmap getBitmap() {
		Bitmap bitmap = null;
		try {
			if (surfaceView!=null) {
				bitmap = surfaceView.captureCurrentView(false);
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), e.getLocalizedMessage(), e);
		}
		return bitmap;
	}

	@Override
	public boolean isSupported() {
		// Supported devices are recognised by their model prefix
		for(String prefix: MODEL_PREFIXES) {
			// The English locale keeps upper-casing independent of the device language, so a
			// prefix match cannot fail for locale-specific reasons.
			if(Build.MODEL.toUpperCase(Locale.ENGLISH).startsWith(prefix)) {				
				return true;
			}
		}
		return false;
	}

	@Override
	public String getPoints() {
		StringBuilder builder = null;
		if (strokeBuilder!=null && surfaceView!=null) {
			builder = new StringBuilder(strokeBuilder);
			if (builder!=null && builder.length()>2) {
				builder.setLength(builder.length()-2);
				String st = "["+builder+"]";
				if (st.length()>3 && !"]".equals(String.valueOf(st.charAt(st.length()-2)))) {
					st += "]]";
				}
				return st;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public SignatureParams getSignature() {
		if (signatureData!=null) {
			signatureData.setMaxPressure(1);
			signatureData.setMinPressure(0);
			int left = 0;
			int top = 0;
			int right = 0;
			int bottom = 0;
			int[] pos = new int[2];
			if (surfaceView!=null) {
				surfaceView.getLocationOnScreen(pos);
				
				left = pos[0];
				top = pos[1];
				right = left + surfaceView.getWidth();
				bottom = top + surfaceView.getHeight();
			}
			Rect rect = new Rect(left, top, right, bottom);
			signatureData.setSignature(rect);
		}
		return signatureData;
	}

	public SignatureParams.InputTool getCaptureMethod() {
		return SignatureParams.InputTool.SPEN;
	}
	
	/**
	 * Can be called repeatedly; the surface leaves its layout, and each resource is closed once
	 * and then dropped.
	 */
	public void release() {
		if (surfaceView!=null) {
			if (surfaceView.getParent()!=null) {
				((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
			}
			surfaceView.close();
			surfaceView = null;
		}
		if (noteDoc!=null) {
			try {
				// A failed close is only printed, and the document reference is dropped either
				// way.
				noteDoc.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			noteDoc = null;
		}
	}
}

/*
 * Records a signature drawn by finger or stylus. Touch events and, through a hover listener, hover
 * events both go to handleEvent. That method draws each sample onto an off-screen bitmap, appends
 * it to a text register of per-stroke bracketed arrays and tracks the lowest and highest pressure.
 * The bitmap and its canvas exist only after onSizeChanged, so drawing, reset and onDraw need the
 * view to have been laid out. A stylus touch while in finger mode clears everything and switches
 * to stylus-only mode, after which finger events are ignored.
 */
package com.talvivan.drawing.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.talvivan.sdk.SignatureJsonBuilder;
import com.talvivan.sdk.TouchListener;
import com.talvivan.model.PageSize;

/**
 * Custom view for recording of signatures made with your finger or a stylus. The
 * listener is notified when the first point of a signature is captured.
 * 
 *
 */
public class SignatureView extends View {

	// Signature
	private Bitmap bitmap;
	/**
	 * Draws into bitmap and is recreated along with it on every size change.
	 */
	private Canvas canvas;
	private Paint paint;
	/**
	 * End point of the last drawn segment, where the next drawLine starts.
	 */
	private float lastX;
	private float lastY;

	// Constraints
	private int toolType = MotionEvent.TOOL_TYPE_FINGER;
	/**
	 * False when the page size disables fingers, in which case reset keeps stylus mode instead of
	 * returning to finger mode.
	 */
	private boolean fingerAllowed = true;

	// Pressure detection
	private float maxPressure = 0;
	/**
	 * Min starts at 1 and max at 0, so before any point the range reads 1 to 0. Reset restores
	 * them.
	 */
	private float minPressure = 1;

	// Touch listener.
	private TouchListener canvasListener;
	/**
	 * Zero means no event has been accepted since construction or reset. The first accepted event
	 * sets it and notifies the listener.
	 */
	private long startTime = 0;
	/**
	 * Cleared only when a new register is created. Closing a stroke strips a trailing comma only
	 * once a point has been recorded.
	 */
	private boolean hasPoints = false;
	/**
	 * Base width in dp. It is an int, so the divisions in pressureToWidth are integer divisions.
	 */
	private int strokeWidth = 10;
	
	private boolean strokeStarted = false;

	/**
	 * Null until the first accepted event after construction or reset, and then it starts as a
	 * lone opening bracket.
	 */
	private StringBuilder pointRegister = null;

	public SignatureView(Context context, PageSize ps) {
		super(context);
		startTime = 0;
		configure(ps);
	}

	// Recalcula el pincel segun la presion
	private float pressureToWidth(float pressure){
		// With strokeWidth 10, (2*10)/3 is 6 and 10/3 is 3, so the width in dp is pressure*6+3. A
		// pressure of 0.5 gives 6 and a pressure of 1 gives 9.
		return pressure * ((2 * strokeWidth)/3) + (strokeWidth/3);
	}

	// Recalcula el pincel segun la presion
	private void startStroke(float x, float y, float pressure) {
		strokeStarted = true;
		// The width is converted from dp to pixels, and a single point is drawn so that a tap
		// alone leaves a dot.
		paint.setStrokeWidth(dpToPx(pressureToWidth(pressure)));
		
		//Test si el inicio es de un punto
		canvas.drawPoint(x, y, paint);

		lastX = x;
		lastY = y;
	}

	private void configure(PageSize ps) {
		
		// The page size carries the pen, as in SpenPenInput: its width is the colour and its height
		// the stroke width.
		// A color of 0, or a width of 0 or less, keeps the defaults of opaque black and 10 dp.
		int color = Color.BLACK;
		
		if (ps != null && ps.getWidth() != 0){
			color = ps.getWidth();
		}
		
		if (ps != null && ps.getHeight() > 0){
			strokeWidth = ps.getHeight();
		}

		// An invisible page size means stylus only, and acceptsEvent then rejects finger events.
		if (ps != null && ! ps.getVisible()){			
			fingerAllowed = false;
			toolType = MotionEvent.TOOL_TYPE_STYLUS;
		}
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);

		paint.setStrokeWidth(dpToPx(strokeWidth));
	
		// Hover events, such as a stylus held above the screen, take the same path as touches.
		// They are recorded with a contact flag of 0 and are not drawn.
		setOnHoverListener(new OnHoverListener() {
			
			@Override
			public boolean onHover(View view, MotionEvent event) {
				return handleEvent(event);
			}
		});
		
	}

	// Convierte densidades de pantalla (dp) en pixeles (portabilidad)
	private float dpToPx(float dp) {
		// On a screen with density 2, 10 dp gives 20 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	// Recalcula el pincel segun la presion
	private void drawSegment(float x, float y, float pressure) {
		strokeStarted = true;
		
		// Each segment takes its width from the pressure of its end sample, so the width changes
		// from segment to segment, not along a segment.
		paint.setStrokeWidth(dpToPx(pressureToWidth(pressure)));
		
		//Pintar la linea
		canvas.drawLine(lastX, lastY, x, y, paint);
		
		lastX = x;
		lastY = y;

	}
	
	/**
	 * Unlike drawSegment, this leaves lastX and lastY unchanged. The next startStroke overwrites
	 * them.
	 */
	private void endStroke(float x, float y, float pressure) {
		strokeStarted = true;
		
		paint.setStrokeWidth(dpToPx(pressureToWidth(pressure)));

		//Pintar la linea
		canvas.drawLine(lastX, lastY, x, y, paint);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private boolean acceptsEvent(MotionEvent event){
		boolean result = true;

		// Before API 14 the tool type cannot be read, so every event is accepted. From API 14 on,
		// only a finger event in stylus mode is rejected.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			result = (toolType != MotionEvent.TOOL_TYPE_STYLUS || event.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER );		
		}

		// The tool check runs even for rejected events and can reset the view before the event is
		// handled.
		updateToolType(event);
		return result; 
	}

	public void reset() {
		startTime = 0;
		pointRegister = null;
		strokeStarted = false;
		maxPressure = 0;
		minPressure = 1;
		// This needs the bitmap from onSizeChanged. hasPoints is left as it is and is cleared when
		// the next register is created.
		bitmap.eraseColor(Color.TRANSPARENT);
		
		// Finger mode is restored unless the page size made the view stylus only.
		if (fingerAllowed){
			toolType = MotionEvent.TOOL_TYPE_FINGER;
		}
		else {
			toolType = MotionEvent.TOOL_TYPE_STYLUS;
		}
		invalidate();		
	}

	public boolean handleEvent(MotionEvent event){
		if (acceptsEvent(event)){

			// The listener hears only the first accepted event of each signature.
			if (startTime == 0){
				startTime = event.getEventTime();
				if(canvasListener != null){
					canvasListener.onTouch(SignatureView.this, event);
				}
			}

			if (pointRegister == null){
				pointRegister = new StringBuilder();					
				pointRegister.append("[");
				hasPoints = false;
			}

			// The current event's time relative to the start. Historical samples use their own
			// times.
			long eventTime = event.getEventTime() - startTime;
			float x = 0;
			float y = 0;
			
			// The batched samples of a move come before the current one, and each is drawn and
			// recorded in order.
			int historySize = event.getHistorySize();
			for (int i = 0; i < historySize; i++) {
				
				x = event.getHistoricalX(i);
				y = event.getHistoricalY(i);
				float altitudeAngle = SignatureJsonBuilder.convertAngle(event.getHistoricalAxisValue(MotionEvent.AXIS_TILT, i));
				
				float orientation = SignatureJsonBuilder.normalizeAngle(event.getHistoricalAxisValue(MotionEvent.AXIS_ORIENTATION, i));

				float pressure = event.getHistoricalPressure(i);
				// Actualizar los valores de la presion
				minPressure = Math.min(pressure, minPressure);
				maxPressure = Math.max(pressure, maxPressure);

				// El tiempo de inicio no puede ser posterior a un punto del historial
				if (event.getHistoricalEventTime(i) < startTime){
					startTime = event.getHistoricalEventTime(i);
				}
							
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Each entry is [x,y,pressure,time,0.0,orientation,altitude,contact] followed
					// by a comma. Contact is 1 for a sample on the screen and 0 for a hovering
					// one.
					pointRegister.append("[" + x + "," + y + "," + pressure
							+ "," + (event.getHistoricalEventTime(i) - startTime) + "," + 0.0F
							+ "," + orientation + "," + altitudeAngle + "," + 1
							+ "]" + "," );
					hasPoints = true;

					startStroke(x, y, pressure);
					invalidate();
					break;

				case MotionEvent.ACTION_MOVE:
					// A historical sample with the same relative time as the event itself is drawn
					// but not recorded. The current sample is appended after the loop.
					if (eventTime == (event.getHistoricalEventTime(i) - startTime)) {
						// similar al action down
					} else {
						pointRegister.append("[" + x + "," + y + "," + pressure
								+ "," + (event.getHistoricalEventTime(i) - startTime) + "," + 0.0F
								+ "," + orientation + "," + altitudeAngle + "," + 1
								+ "]" + "," );
						hasPoints = true;
					}
					// bitmap
					drawSegment(x, y, pressure);
					invalidate();
					break;

				case MotionEvent.ACTION_UP:
					if (hasPoints){
						// The register "[[a]," becomes "[[a]],[". The trailing comma is dropped,
						// this stroke's array closes and the next one opens.
						pointRegister.setLength(pointRegister.length()-1);
						pointRegister.append("],[");
					}
					endStroke(x, y, pressure);
					invalidate();
					break;
					
				case MotionEvent.ACTION_HOVER_ENTER:
						pointRegister.append("[" + x + "," + y + "," + pressure
								+ "," + (event.getHistoricalEventTime(i) - startTime) + "," + 0.0F
								+ "," + orientation + "," + altitudeAngle + "," + 0
								+ "]" + "," );
						hasPoints = true;					
					
					break;

				case MotionEvent.ACTION_HOVER_MOVE:
						if (eventTime != (event.getHistoricalEventTime(i) - startTime)) {
							pointRegister.append("[" + x + "," + y + "," + pressure
									+ "," + (event.getHistoricalEventTime(i) - startTime) + "," + 0.0F
									+ "," + orientation + "," + altitudeAngle + "," + 0
									+ "]" + "," );
							hasPoints = true;
						}
					
					break;
					
				case MotionEvent.ACTION_HOVER_EXIT:
					if (hasPoints){
						pointRegister.setLength(pointRegister.length()-1);
						pointRegister.append("],[");
					}
				}
				
			}

			// The current sample is processed after the history, so it always comes last in the
			// register for this event.
			x = event.getX();
			y = event.getY();
			
			float altitudeAngle = SignatureJsonBuilder.convertAngle(event.getAxisValue(MotionEvent.AXIS_TILT));
			float orientation = SignatureJsonBuilder.normalizeAngle(event.getAxisValue(MotionEvent.AXIS_ORIENTATION));
			float pressure = event.getPressure();
			
			// Actualizar los valores de la presion
			minPressure = Math.min(pressure, minPressure);
			maxPressure = Math.max(pressure, maxPressure);
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pointRegister.append("[" + x + "," + y + "," + pressure + ","
						+ eventTime + "," + 0.0F + "," + orientation + "," + altitudeAngle + ",1],");
				hasPoints = true;

				startStroke(x, y, pressure);
				invalidate();
				break;

			case MotionEvent.ACTION_MOVE:
				pointRegister.append("[" + x + "," + y + "," + pressure + ","
						+ eventTime + "," + 0.0F + "," + orientation + "," + altitudeAngle + ",1],");
				hasPoints = true;

				// bitmap
				drawSegment(x, y, pressure);
				invalidate();
				break;

			case MotionEvent.ACTION_UP:
				if (hasPoints){
					pointRegister.setLength(pointRegister.length()-1);
					pointRegister.append("],[");
				}
				// The last segment is drawn to the lift-off point.
				endStroke(x, y, pressure);
				invalidate();
				break;
				
			case MotionEvent.ACTION_HOVER_ENTER:
				
				pointRegister.append("[" + x + "," + y + "," + pressure + ","
						+ eventTime + "," + 0.0F + "," + orientation + "," + altitudeAngle + ",0],");
				
				hasPoints = true;					
				
				break;

			case MotionEvent.ACTION_HOVER_MOVE:
				pointRegister.append("[" + x + "," + y + "," + pressure + ","
						+ eventTime + "," + 0.0F + "," + orientation + "," + altitudeAngle + ",0],");
				hasPoints = true;
				
				break;
				
			case MotionEvent.ACTION_HOVER_EXIT:
				if (hasPoints){
					pointRegister.setLength(pointRegister.length()-1);
					pointRegister.append("],[");
				}
			}
		}
		
		// Returning true consumes every event, rejected or not, so the rest of a touch gesture
		// keeps coming to this view.
		return true;
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void updateToolType(MotionEvent event) {
		int eventToolType = MotionEvent.TOOL_TYPE_FINGER;
		// Solo se consulta el tipo de pincel si la SDK lo soporta
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_HOVER_ENTER){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				// Only a stylus touching or entering hover while in finger mode causes a switch.
				// reset wipes the finger drawing and the register, and then stylus mode is set,
				// overriding the finger mode that reset restored.
				if (toolType == MotionEvent.TOOL_TYPE_FINGER && event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
					reset();
					eventToolType = event.getToolType(0);
					toolType = eventToolType;
				}
			}
		}
	}

	public int getColor() {
		return paint != null ? paint.getColor() : 0;
	}

	public int getEventToolType() {
		return toolType;
	}

	public float getMaxPressure() {
		return maxPressure;
	}

	public float getMinPressure() {
		return minPressure;
	}

	/**
	 * Returns the live builder, so callers that change it change the view's register.
	 */
	public StringBuilder getPointRegister() {
		return pointRegister;
	}

	public float getStrokeWidth() {
		return paint != null ? paint.getStrokeWidth() : 0;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The whole recorded drawing is copied to the screen on each redraw.
		canvas.drawBitmap(bitmap, 0, 0, paint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A resize creates a new blank bitmap, so anything drawn at the earlier size is not
		// carried over.
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return handleEvent(event);
	}

	public void setCanvasListener(TouchListener canvasListener) {
		this.canvasListener = canvasListener;
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	public void setPointRegister(StringBuilder pointRegister) {
		this.pointRegister = pointRegister;
	}

	public void setStrokeWidth(float strokeWidth) {
		// The int copy drives later pressure-based widths. The exact value applies only until the
		// next stroke sets a new width.
		this.strokeWidth = (int)strokeWidth;
		paint.setStrokeWidth(dpToPx(strokeWidth));
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
}

package com.samsung.android.sdk.pen.engine;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for Samsung's S Pen SDK (not served): the touch listener of the drawing surface.
 */
public interface SpenTouchListener {

    boolean onTouch(View view, MotionEvent event);
}

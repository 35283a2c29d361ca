/*
 * Stand-in for Samsung's S Pen SDK (a device's SDK that no registry serves): the touch listener of
 * the drawing surface.
 */
package com.samsung.android.sdk.pen.engine;

import android.view.MotionEvent;
import android.view.View;

public interface SpenTouchListener {

    boolean onTouch(View view, MotionEvent event);
}

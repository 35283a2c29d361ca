package com.talvivan.sdk;

import android.view.MotionEvent;
import android.view.View;

/**
 * Listener de eventos táctiles.
 */
public interface TouchListener {
    /**
     * Called for each touch event delivered to the given view.
     */
    void onTouch(View view, MotionEvent event);
}

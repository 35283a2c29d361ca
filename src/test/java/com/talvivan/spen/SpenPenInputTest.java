/*
 * Feeds SpenPenInput a stylus move, lift, hover exit and second move, and checks that getPoints
 * gives a JSON array of two strokes, the second holding one point.
 */
package com.talvivan.spen;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.samsung.android.sdk.pen.engine.SpenSimpleSurfaceView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpenPenInputTest {

    private static MotionEvent pen(int action, long time, float pressure) {
        // Down time 1000, the given event time, a fixed point (20, 30), the given pressure, and
        // size and precision 1.
        return MotionEvent.obtain(1000, time, action, 20, 30, pressure, 1f, 0, 1f, 1f, 0, 0);
    }

    @Test
    public void aStylusLiftedOutOfRangeKeepsOneStrokePerContact() throws Exception {
        SpenPenInput input = new SpenPenInput();
        // the surface start would add, which the S Pen SDK's stand-in never gets to
        input.surfaceView = new SpenSimpleSurfaceView(RuntimeEnvironment.getApplication());
        input.recordEvent(pen(MotionEvent.ACTION_MOVE, 1040, 0.5f));
        input.recordEvent(pen(MotionEvent.ACTION_UP, 1080, 0.5f));
        // The hover exit after the lift must not open an extra stroke; the next move starts the
        // second one.
        input.recordEvent(pen(MotionEvent.ACTION_HOVER_EXIT, 1120, 0f));
        input.recordEvent(pen(MotionEvent.ACTION_MOVE, 1200, 0.5f));

        JSONArray strokes = new JSONArray(input.getPoints());
        assertEquals(2, strokes.length());
        assertEquals(1, strokes.getJSONArray(1).length());
    }
}

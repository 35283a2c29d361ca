/*
 * Stand-in for Samsung's S Pen SDK (a device's SDK that no registry serves): the S Pen drawing
 * surface. There is no S Pen engine here (Spen.initialize always fails first), so it keeps its pen
 * settings and draws nothing.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

public class SpenSimpleSurfaceView extends SurfaceView {

    private SpenSettingPenInfo penSettingInfo;

    public SpenSimpleSurfaceView(Context context) {
        super(context);
    }

    public void setToolTypeAction(int toolType, int action) {
    }

    public void setTouchListener(SpenTouchListener listener) {
    }

    public SpenSettingPenInfo getPenSettingInfo() {
        return penSettingInfo;
    }

    public void setPenSettingInfo(SpenSettingPenInfo info) {
        this.penSettingInfo = info;
    }

    public void setPageDoc(SpenPageDoc pageDoc, boolean update) {
    }

    public void update() {
    }

    public Bitmap captureCurrentView(boolean includeBlank) {
        // Always null here, where the S Pen SDK returns a bitmap of the drawn view.
        return null;
    }

    public void close() {
    }
}

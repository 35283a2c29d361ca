package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

/**
 * Stand-in for Samsung's S Pen SDK (not served): the S Pen drawing surface. There is no S Pen
 * engine here (Spen.initialize always fails first), so it keeps its settings and draws nothing.
 */
public class SpenSimpleSurfaceView extends SurfaceView {

    private SpenSettingPenInfo penSettingInfo;

    private SpenTouchListener touchListener;

    private SpenPageDoc pageDoc;

    public SpenSimpleSurfaceView(Context context) {
        super(context);
    }

    public void setToolTypeAction(int toolType, int action) {
    }

    public void setTouchListener(SpenTouchListener listener) {
        this.touchListener = listener;
    }

    public SpenSettingPenInfo getPenSettingInfo() {
        return penSettingInfo;
    }

    public void setPenSettingInfo(SpenSettingPenInfo info) {
        this.penSettingInfo = info;
    }

    public void setPageDoc(SpenPageDoc pageDoc, boolean update) {
        this.pageDoc = pageDoc;
    }

    public void update() {
    }

    public Bitmap captureCurrentView(boolean includeBlank) {
        return null;
    }

    public void close() {
    }
}

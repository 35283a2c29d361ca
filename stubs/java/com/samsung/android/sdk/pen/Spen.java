/*
 * Stand-in for Samsung's S Pen SDK (a device's SDK that no registry serves). There is no S Pen
 * engine here, so initialisation always reports the device as not supported and the app falls back
 * to its finger pad.
 */
package com.samsung.android.sdk.pen;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spen {

    public static final int DEVICE_PEN = 0;

    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("S Pen SDK stand-in: no S Pen engine",
                SsdkUnsupportedException.DEVICE_NOT_SUPPORTED);
    }

    public boolean isFeatureEnabled(int feature) {
        // Always false here, unlike the S Pen SDK, which reports whether the device supports the
        // feature.
        return false;
    }
}

package com.samsung.android.sdk.pen;

/**
 * Stand-in for Samsung's S Pen SDK (not served): the pen's colour and size.
 */
public class SpenSettingPenInfo {

    public int color;

    public float size;
}

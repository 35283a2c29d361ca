/*
 * Stand-in for Samsung's S Pen SDK (a device's SDK that no registry serves): the pen's colour and
 * size.
 */
package com.samsung.android.sdk.pen;

public class SpenSettingPenInfo {

    public int color;

    public float size;
}

/*
 * Stand-in: the MuPDF viewer fork's bitmap mark (the fork is served by no registry; its real names
 * are unknown, so the obfuscated ones the app calls are kept).
 */
package com.artifex.a;

import android.graphics.Bitmap;

/**
 * A mark: an image of the given size placed with its centre on a point of a page. Only the
 * members the app calls.
 */
public class b_2 {

    /** The kind of mark. */
    public enum a_2 {
        SIGNATURE
    }

    private final int width;
    private final int height;
    private final int x;
    private final int y;
    private final int page;

    public b_2(Bitmap bitmap, int width, int height, int x, int y, int page, a_2 type) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.page = page;
    }

    /** Width of the mark. */
    public int b() {
        return width;
    }

    /** Height of the mark. */
    public int c() {
        return height;
    }

    /** Page the mark is on. */
    public int d() {
        return page;
    }

    /** X of the mark's centre. */
    public int e() {
        return x;
    }

    /** Y of the mark's centre. */
    public int f() {
        return y;
    }
}

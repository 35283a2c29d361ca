package com.samsung.android.sdk.pen.document;

/**
 * Stand-in for Samsung's S Pen SDK (not served): a page of a note. It holds no drawn objects.
 */
public class SpenPageDoc {

    private int backgroundColor;

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void clearHistory() {
    }

    public void removeAllObject() {
    }
}

/*
 * Stand-in for Samsung's S Pen SDK (a device's SDK that no registry serves): a page of a note.
 * It holds no drawn objects.
 */
package com.samsung.android.sdk.pen.document;

public class SpenPageDoc {

    public void setBackgroundColor(int color) {
    }

    public void clearHistory() {
    }

    public void removeAllObject() {
    }
}

package com.samsung.android.sdk.pen.document;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Samsung's S Pen SDK (not served): a note of the given size and its pages.
 */
public class SpenNoteDoc {

    private final int width;

    private final int height;

    public SpenNoteDoc(Context context, int width, int height) throws IOException {
        this.width = width;
        this.height = height;
    }

    public SpenPageDoc appendPage() {
        return new SpenPageDoc();
    }

    public void close() throws IOException {
    }
}

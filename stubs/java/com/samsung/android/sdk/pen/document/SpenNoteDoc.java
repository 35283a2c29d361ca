/*
 * Stand-in for Samsung's S Pen SDK (a device's SDK that no registry serves): a note and its pages.
 */
package com.samsung.android.sdk.pen.document;

import android.content.Context;

import java.io.IOException;

public class SpenNoteDoc {

    public SpenNoteDoc(Context context, int width, int height) throws IOException {
    }

    public SpenPageDoc appendPage() {
        // The note keeps no pages here, so each call gives a separate empty page, whereas the S
        // Pen SDK adds the appended page to the note.
        return new SpenPageDoc();
    }

    public void close() throws IOException {
    }
}

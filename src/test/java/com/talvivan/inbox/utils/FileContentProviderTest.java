/*
 * Writes one file into the app's files directory and an empty one into its parent, then opens both
 * through FileContentProvider's content URI. The first must come back byte for byte, and a path
 * that climbs out with .. must fail with FileNotFoundException.
 */
package com.talvivan.inbox.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/** The provider the viewer shares through serves the files under files/ and nothing outside it. */
@RunWith(RobolectricTestRunner.class)
public class FileContentProviderTest {

    @Test
    public void servesFilesOnlyFromTheFilesDirectory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (FileOutputStream output = new FileOutputStream(new File(context.getFilesDir(), "document.pdf"))) {
            output.write("%PDF-1.4".getBytes("UTF-8"));
        }
        // The target of the escape attempt below, one level above files/.
        new FileOutputStream(new File(context.getFilesDir().getParentFile(), "secret.txt")).close();
        String base = FileContentProvider.getContentUri(context);

        // Left open: closing a provider's stream needs java.io opened to Robolectric.
        assertEquals("%PDF-1.4", IOUtils.toString(context.getContentResolver().openInputStream(Uri.parse(base + "/document.pdf")), "UTF-8"));
        try {
            context.getContentResolver().openInputStream(Uri.parse(base + "/../secret.txt"));
            // Thrown inside the try but not a FileNotFoundException, so it escapes the catch and
            // fails the test if the outside file opened.
            throw new AssertionError("a path outside files/ was served");
        } catch (FileNotFoundException expected) {
        }
    }
}

package com.talvivan.inbox.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class InboxHelperTest {

    @Test
    public void versionsCompareByNumberAndMalformedOnesPass() {
        assertTrue(InboxHelper.isVersionAtLeast("2.13.1", "2.6.0"));
        assertTrue(InboxHelper.isVersionAtLeast("2.6", "2.6.0"));
        assertFalse(InboxHelper.isVersionAtLeast("2.5.9", "2.6.0"));
        assertTrue(InboxHelper.isVersionAtLeast("2.6.0-beta", "2.6.0"));
    }

    /** The shared file reaches the other app through FileContentProvider, read only from files/. */
    @Test
    public void sharedFileIsServedByTheProvider() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        File file = new File(activity.getFilesDir(), "document.pdf");
        FileOutputStream output = new FileOutputStream(file);
        output.write("%PDF-1.4".getBytes("UTF-8"));
        output.close();

        InboxHelper.shareFile(activity, file, "application/pdf");

        Intent chooser = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        // Left open: closing a provider's stream needs java.io opened to Robolectric.
        InputStream input = activity.getContentResolver().openInputStream(uri);
        assertEquals("%PDF-1.4", IOUtils.toString(input, "UTF-8"));

        new FileOutputStream(new File(activity.getFilesDir().getParentFile(), "secret.txt")).close();
        try {
            activity.getContentResolver().openInputStream(Uri.parse(FileContentProvider.getContentUri(activity) + "/../secret.txt"));
            throw new AssertionError("a path outside files/ was served");
        } catch (FileNotFoundException expected) {
        }
    }
}

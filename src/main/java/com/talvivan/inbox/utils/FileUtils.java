/*
 * Copies a stream into a named file under a directory, creating the directory if it is missing.
 * Also gives the app's files directory path, which FileContentProvider serves from.
 */
package com.talvivan.inbox.utils;

import android.content.Context;
import android.util.Log;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    public static File copyStreamToFile(InputStream input, String path, String fileName) {

        File f = null;
        FileOutputStream output = null;
        try {
            f = new File(path);
            if(!f.exists()) {
                f.mkdirs();
            }

            f = new File(path, fileName);
            output = new FileOutputStream(f);
            // The method takes ownership of input: it is closed in every case, even when copying
            // fails.
            IOUtils.copy(input, output);
        } catch (IOException e) {
            Log.e (FileUtils.class.getCanonicalName(), e.getLocalizedMessage(), e);
        } finally {
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(output);
        }
        // The File for path and fileName is returned even after an IOException, so it may be
        // missing or hold only part of the data.
        return f;
    }

    public static String getFilesDirPath(final Context context) {
        return  context.getFilesDir().toString();
    }

}

/*
 * A read-only ContentProvider that serves files from the app's files directory under the authority
 * built by getContentUri. openFile resolves the URI path inside that directory, refuses anything
 * outside it and opens files read-only. query gives a one-row cursor with the name and size, and
 * getType guesses the MIME type from the URI. insert, update and delete all throw.
 */
package com.talvivan.inbox.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

public class FileContentProvider extends ContentProvider {

    private File cacheDir;
    private Context appContext;

    /** Content URI prefix for the files served by this provider. */
    public static String getContentUri(Context context) {
        // The authority is the package name followed by ".utils.provider.pdf". The path after it
        // names a file relative to the files directory.
        return "content://" + context.getApplicationContext().getPackageName() + ".utils.provider.pdf";
    }
    
    @Override
    public boolean onCreate() {
        boolean result = false;
        appContext = getContext();
        // cacheDir is set to the app's files directory, the same path FileUtils writes to.
        String outString = FileUtils.getFilesDirPath(appContext);
        cacheDir = new File(outString);
        // The provider reports a failed start when that directory does not exist.
        if (cacheDir == null || !cacheDir.exists()) {
            Log.e ("FileProvider", "Can't access cache directory");
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The URI path is resolved inside the files directory.
        File file = new File(cacheDir, uri.getPath());
        try {
            // Comparing canonical paths rejects URIs that resolve outside the directory, for
            // example a path with "/../". A file that does not exist is refused in the same way.
            if (file.exists() && file.getCanonicalPath().startsWith(cacheDir.getCanonicalPath())) {
                // The file is opened read-only whatever mode the caller asks for.
                return ParcelFileDescriptor.open(file,  ParcelFileDescriptor.MODE_READ_ONLY);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        throw new FileNotFoundException(uri.getPath());
    }

    /**
     * The columns returned when the caller gives no projection.
     */
    private static final String[] DEFAULT_PROJECTION = new String[] {
            "_display_name", "_size", "_data"};


    protected String getFileName(Uri uri) {
        return uri.getLastPathSegment();
    }

    protected long getFileSize(Uri uri) {
        // A file that does not exist reports a size of 0.
        return new File(cacheDir, uri.getPath()).length();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        if (projection == null)  {
            projection = DEFAULT_PROJECTION;
        }
        // The cursor always holds exactly one row, which describes the file named by the URI.
        MatrixCursor cursor = new MatrixCursor(projection,  1);
        MatrixCursor.RowBuilder row_builder = cursor.newRow();
        int size = projection.length;
        for (int i=0; i<size;  i++)  {
            String column_name = projection[i];
            if ("_display_name".equals(column_name)) {
                row_builder.add(getFileName(uri));
                continue;
            }
            if ("_size".equals(column_name)) {
                row_builder.add(getFileSize(uri));
                continue;
            }
            if ("_data".equals(column_name)) {
                row_builder.add(getFileName(uri));
                continue;
            }
            // Columns that are not recognized are filled with null, so the row always has as many
            // values as the projection.
            row_builder.add(null);
        }
        return cursor;
    }
    @Override
    public String getType(Uri uri) {
        String extension = uri.toString();
        // The guess is made from the name at the end of the URI string. It is null when the
        // extension is not known.
        return URLConnection.guessContentTypeFromName(extension);
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        throw new RuntimeException("Operation not supported");
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        throw new RuntimeException("Operation not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new RuntimeException("Operation not supported");
    }
}

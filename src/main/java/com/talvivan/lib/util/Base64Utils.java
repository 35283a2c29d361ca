/*
 * Encodes bytes, or a bitmap as PNG, to Base64 text through Apache Commons Codec.
 */
package com.talvivan.lib.util;

import android.graphics.Bitmap;

import org.apache.commons.codec.binary.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Base64 text on one line, without line breaks.
 */
public class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeBase64String(data);
    }

    /**
     * The bitmap as PNG, which keeps the transparent background; null for a null bitmap.
     */
    public static String encode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return encode(out.toByteArray());
    }
}

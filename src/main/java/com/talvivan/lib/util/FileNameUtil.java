/*
 * Static string helpers; all but toFileName return a neutral result instead of throwing when the
 * text is null.
 */
package com.talvivan.lib.util;

/**
 * Null-safe string helpers for names and paths.
 */
public class FileNameUtil {

    /**
     * Text before the last separator; the whole name when the separator is absent.
     */
    public static String stripExtension(String name, String separator) {
        int index = name == null ? -1 : name.lastIndexOf(separator);
        // "report.v2.pdf" with "." gives "report.v2", and null gives null.
        return index < 0 ? name : name.substring(0, index);
    }

    /**
     * Makes Base64 text safe as a file or preference name, keeping its length.
     */
    public static String toFileName(String base64) {
        // Swaps the two Base64 characters that can't sit in a file name for their URL-safe
        // counterparts; the '=' padding stays.
        return base64.replace('/', '_').replace('+', '-');
    }

    public static boolean contains(String text, String search) {
        return text != null && search != null && text.contains(search);
    }

    public static String substringBefore(String text, String separator) {
        int index = text == null ? -1 : text.indexOf(separator);
        return index < 0 ? text : text.substring(0, index);
    }

    public static String substringAfter(String text, String separator) {
        int index = text == null ? -1 : text.indexOf(separator);
        // Unlike substringBefore, a missing separator or null text yields an empty string, not the
        // input.
        return index < 0 ? "" : text.substring(index + separator.length());
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }
}

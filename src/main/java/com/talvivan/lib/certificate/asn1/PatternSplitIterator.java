/*
 * Splits a character sequence around the matches of a regex, returning each match and, when
 * keepSegments is set, also the text before each match and the text after the last one. hasNext
 * does all the matching and stages up to two tokens. next then hands them out, segment first and
 * match second.
 */
package com.talvivan.lib.certificate.asn1;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternSplitIterator implements Iterator {

    private final boolean keepSegments;

    private final CharSequence input;

    private Matcher matcher;

    /**
     * Staged segment text, returned before matchedToken; it is an empty string when two matches
     * touch or a match starts the input.
     */
    private String pendingToken;

    private String matchedToken;

    private int position = 0;

    public PatternSplitIterator(CharSequence input,
            Pattern pattern, boolean keepSegments) {
        this.input = input;
        this.keepSegments = keepSegments;
        matcher = pattern.matcher(input);
    }

    /**
     * Only returns what hasNext staged, so calling it without a preceding hasNext yields null.
     */
    public String nextToken() {
        String token;
        if (pendingToken != null) {
            token = pendingToken;
            pendingToken = null;
        } else if (matchedToken != null) {
            token = matchedToken;
            matchedToken = null;
        } else {
            token = null;
        }
        return token;
    }

    @Override
    public boolean hasNext() {
        boolean next = false;
        if (matcher != null) {
            if (pendingToken != null || matchedToken != null) {
                next = true;
            } else if (matcher.find()) {
                if (keepSegments) {
                    pendingToken = input.subSequence(position, matcher.start()).toString();
                }
                matchedToken = matcher.group();
                position = matcher.end();
            } else if (keepSegments && position < input.length()) {
                pendingToken = input.subSequence(position, input.length()).toString();
                position = input.length();
                matcher = null;
            }
            if (pendingToken != null || matchedToken != null) {
                next = true;
            }
        }
        return next;
    }

    @Override
    public Object next() {
        return nextToken();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

}

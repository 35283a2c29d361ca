package com.talvivan.lib.util;

import org.bouncycastle.util.Arrays;

public class ByteUtils {

    public static byte[] concat(byte[] first, byte[] second) {
        return Arrays.concatenate(first, second);
    }
}

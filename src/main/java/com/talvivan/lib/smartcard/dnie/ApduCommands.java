package com.talvivan.lib.smartcard.dnie;

/**
 * Shared command templates. Interface fields are static and final, but array contents are not:
 * verifyPin, selectKey, readFileChunks and getResponse overwrite bytes in place before sending,
 * so lengths and byte positions must stay as they are.
 */
public interface ApduCommands {
    byte[] initCommand = new byte[]{
            (byte) 0x3B, (byte) 0x7D, (byte) 0x95, 0x00, 0x00, (byte) 0x80, 0x31, (byte) 0x80,
            0x65, (byte) 0xB0, (byte) 0x83, 0x11, 0x00, 0x00, (byte) 0x83, 0x00, (byte) 0x90, 0x00};
    byte[] ffMask = new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, 0x00, 0x00, (byte) 0xff,
            (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x00,
            0x00, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};

    /**
     * verifyPin writes 0x81, 0x82 or 0x83 into index 3, then appends Lc and an 8-byte PIN block.
     */
    byte[] verifyHeader = new byte[]{
            0x00, 0x20, 0x00, 0x00 //p2 changes to indicate pin type
    };
    //Last byte changes to indicate the key reference
    byte[] mseSetHeader = new byte[]{
            0x00, 0x22, 0x41, (byte) 0xB6, 0x06, (byte) 0x80, 0x01, 0x42, (byte) 0x84, 0x01, 0x00
    };
    /**
     * signData appends Lc, a 0x90 byte, the digest length and the digest.
     */
    byte[] psoHeader = new byte[]{
            0x00, 0x2A, (byte) 0x90, (byte) 0xA0
    };
    /**
     * Sent only after the psoHeader command reports success or more data. The last two bytes of
     * its reply are stripped.
     */
    byte[] psoSignHeader = new byte[]{
            0x00, 0x2A, (byte) 0x9E, (byte) 0x9A, (byte) 0x80
    };
    byte[] ciaPrefix = new byte[]{
            0x6E, 0x00
    };
    /**
     * getResponse replaces the final byte with the last byte of the previous reply.
     */
    byte[] getResponseHeader = new byte[]{
            0x00, (byte) 0xC0, 0x00, 0x00, 0x00
    };
    /**
     * Sent before every PIN verification and before reading the card serial.
     */
    byte[] selectAidMaster = new byte[]{
            0x00, (byte) 0xA4, 0x04, 0x0C, 0x07, (byte) 0x60, 0x46, 0x32, (byte) 0xFF, 0x00, 0x00,
            0x02
    };
    byte[] selectAidAlt = new byte[]{
            0x00, (byte) 0xA4, 0x04, 0x00, 0x07, (byte) 0x60, 0x46, 0x32, (byte) 0xFF, 0x00, 0x00,
            0x01
    };
    byte[] selectEfDir = new byte[]{
            0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x50,
            0x32 //Last byte (fileid)
    };
    /**
     * readCardData reads this file as 1503 bytes, the full SmartcardData layout.
     */
    byte[] selectEfCardInfo = new byte[]{
            0x00, (byte) 0xA4, 0x00, 0x00, 0x02, (byte) 0xEF,
            0x02 //Last byte (fileid)
    };
    byte[] selectEfCert1 = new byte[]{
            0x00, (byte) 0xA4, 0x00, 0x00, 0x02, (byte) 0xEF,
            0x05 //Last byte (fileid)
    };
    byte[] selectEfCert2 = new byte[]{
            0x00, (byte) 0xA4, 0x00, 0x00, 0x02, (byte) 0xEF,
            0x07 //Last byte (fileid)
    };
    /**
     * Read as the signature certificate.
     */
    byte[] selectEfCert3 = new byte[]{
            0x00, (byte) 0xA4, 0x00, 0x00, 0x02, (byte) 0xEF,
            0x08 //Last byte (fileid)
    };
    byte[] selectEfCert4 = new byte[]{
            0x00, (byte) 0xA4, 0x00, 0x00, 0x02, (byte) 0xEF,
            0x0F //Last byte (fileid)
    };
    /**
     * Read as the authentication certificate.
     */
    byte[] selectEfCert5 = new byte[]{
            0x00, (byte) 0xA4, 0x00, 0x00, 0x02, (byte) 0xEF,
            0x09 //Last byte (fileid)
    };
    byte[] selectEfCert6 = new byte[]{
            0x00, (byte) 0xA4, 0x00, 0x00, 0x02, (byte) 0xEF,
            0x10 //Last byte (fileid)
    };
    byte[] selectEfCert7 = new byte[]{
            0x00, (byte) 0xA4, 0x00, 0x00, 0x02, (byte) 0xEF,
            0x11 //Last byte (fileid)
    };
    byte[] selectEfCert8 = new byte[]{
            0x00, (byte) 0xA4, 0x00, 0x00, 0x02, (byte) 0xEF,
            0x0C //Last byte (fileid)
    };
    /**
     * readFileChunks overwrites bytes 2 to 4 before every send, so the 0xFF length here is never
     * sent as is.
     */
    byte[] readBinary = new byte[]{
            0x00, (byte) 0xB0,
            0x00, 0x00, // P1/P2  - Actual read position (absolute)
            (byte) 0xFF
            //Last byte (length of chunk)
    };
    /**
     * readFileChunks stops on this status with an ApduException.
     */
    byte[] swSecurityNotSatisfied = new byte[]{
            0x69, (byte) 0x82
    };
    byte[] swConditionsNotSatisfied = new byte[]{
            0x69, (byte) 0x85
    };
    byte[] swInsNotSupported = new byte[]{
            0x6D, 0x00
    }; //Ins not supported (instruction byte)
    byte[] swSuccess = new byte[]{
            (byte) 0x90, 0x00
    }; //Success
    byte[] swMoreData = new byte[]{
            0x61, 0x17
    }; //Expects getResponseHeader
}

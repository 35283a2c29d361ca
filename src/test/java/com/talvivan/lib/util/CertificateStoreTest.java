/*
 * Saves certificate bytes under a 7-byte chip serial and the SIGN kind, then checks they load back
 * by the same serial and kind, while the AUTH kind gives null.
 */
package com.talvivan.lib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CertificateStoreTest {

    /** A card's cached data (a 7-byte chip serial names it) is read back under the name it was written with. */
    @Test
    public void savedCardDataIsLoadedBackByKeyAndKind() {
        Context context = RuntimeEnvironment.getApplication();
        byte[] serial = {4, 0x7f, (byte) 0xe0, 0x3b, 0x12, (byte) 0xfe, 9};
        byte[] certificate = "certificate bytes".getBytes();

        assertTrue(CertificateStore.saveData(context, serial, certificate, CertificateStore.KeyKind.SIGN));

        assertArrayEquals(certificate, CertificateStore.loadData(context, serial, CertificateStore.KeyKind.SIGN));
        // The kind is part of the key, so the same serial with another kind finds nothing.
        assertNull(CertificateStore.loadData(context, serial, CertificateStore.KeyKind.AUTH));
    }
}

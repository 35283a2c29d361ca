/*
 * Checks InboxHelper.isVersionAtLeast: parts compare as numbers, so 2.13.1 passes 2.6.0 though it
 * sorts lower as text, and shorter or suffixed versions pass.
 */
package com.talvivan.inbox.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InboxHelperTest {

    @Test
    public void versionsCompareByNumberAndMalformedOnesPass() {
        assertTrue(InboxHelper.isVersionAtLeast("2.13.1", "2.6.0"));
        assertTrue(InboxHelper.isVersionAtLeast("2.6", "2.6.0"));
        assertFalse(InboxHelper.isVersionAtLeast("2.5.9", "2.6.0"));
        assertTrue(InboxHelper.isVersionAtLeast("2.6.0-beta", "2.6.0"));
    }
}

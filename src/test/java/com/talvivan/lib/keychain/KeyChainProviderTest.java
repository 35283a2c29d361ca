/*
 * Replaces KeyChain's alias dialog with a shadow that at once answers no alias, then checks that
 * reading the certificate of the first entry KeyChainProvider lists fails with the keychain-cancel
 * error code.
 */
package com.talvivan.lib.keychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;

import com.talvivan.lib.signing.keystore.SignatureRequest;
import com.talvivan.lib.util.exception.ErrorCode;
import com.talvivan.lib.util.exception.TalvivanException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.Principal;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyChainProviderTest.ShadowCancelledKeyChain.class)
public class KeyChainProviderTest {

    /** The user closes the keychain dialog: the dialog answers with no alias. */
    @Implements(KeyChain.class)
    public static class ShadowCancelledKeyChain {
        @Implementation
        protected static void choosePrivateKeyAlias(Activity activity, KeyChainAliasCallback response, String[] keyTypes,
                                                    Principal[] issuers, String host, int port, String alias) {
            // The callback runs on the calling thread before choosePrivateKeyAlias returns, so the
            // provider sees the cancel without any dialog.
            response.alias(null);
        }
    }

    /** Reading the certificate of the keychain item ends with the cancel error when the dialog is cancelled. */
    @Test(timeout = 20000)
    public void cancelledAliasDialogEndsTheCertificateRead() {
        // The 20-second timeout turns a read that keeps waiting for an alias into a failure rather
        // than a run that never ends.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyChainProvider provider = new KeyChainProvider();
        // The first listed entry is expected to be the keychain one.
        SignatureRequest keychainItem = provider.listCertificates(activity).get(0);
        try {
            provider.readCertificate(activity, keychainItem, null);
            fail();
        } catch (TalvivanException e) {
            assertEquals(ErrorCode.ERROR_KEYCHAIN_CANCELED.getCode(), e.getCode());
        }
    }
}

package com.talvivan.lib.api.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;

import com.talvivan.inbox.network.InboxApi2;
import com.talvivan.inbox.network.dto.ConfigDTO;
import com.talvivan.inbox.utils.AppPreferences;
import com.talvivan.lib.pkcs12.TestCertificates;
import com.talvivan.lib.signing.keystore.SignatureRequest;
import com.talvivan.lib.util.listener.OperationListener;
import com.talvivan.stubs.platform.SigningPlatform;
import com.talvivan.stubs.server.InboxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

/** Signing through SignFacade against the platform replacement, for a request of the Inbox replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignFacadeTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private InboxServer inbox;
    private SigningPlatform platform;

    @Before
    public void startServers() throws Exception {
        inbox = new InboxServer().start(0);
        platform = new SigningPlatform(InboxServer.PLATFORM_USER, InboxServer.PLATFORM_PASS).start(0, inbox);
        AppPreferences.saveBaseUrl(context, inbox.getBaseUrl());
    }

    @After
    public void stopServers() {
        platform.stop();
        inbox.stop();
    }

    /** The platform credentials from the server's config, for the request prepared for user 2 (luis.mora). */
    private com.talvivan.lib.model.SignatureRequest credentials(long requestId) throws Exception {
        ConfigDTO config = InboxApi2.getConfig(context);
        com.talvivan.lib.model.SignatureRequest credentials = new com.talvivan.lib.model.SignatureRequest(
                config.getPlatformUrl(), config.getPlatformUser(), config.getPlatformPass());
        credentials.setPin(InboxApi2.prepareSignaturesOrThrow(context, 2, Collections.singletonList(requestId))
                .get(0).getTemporalTalvivanId());
        return credentials;
    }

    private SignatureRequest listedP12() throws Exception {
        File file = TestCertificates.p12(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "luis.p12", TestCertificates.LUIS, "1234");
        List<SignatureRequest> certificates = SignFacade.listP12Certificates(context);
        assertEquals(1, certificates.size());
        assertEquals("luis", certificates.get(0).getRequestId());
        assertEquals(file.getPath(), certificates.get(0).getTitle());
        return certificates.get(0);
    }

    /** Job: list the .p12 files and log in on the platform with one; the holder's id is the user id. */
    @Test
    public void listsP12FilesAndLogsInWithOne() throws Exception {
        ConfigDTO config = InboxApi2.getConfig(context);
        com.talvivan.lib.model.SignatureRequest credentials = new com.talvivan.lib.model.SignatureRequest(
                config.getPlatformUrl(), config.getPlatformUser(), config.getPlatformPass());
        SignatureRequest certificate = listedP12();

        String userInfo = SignFacade.signAndRelease(context, credentials, certificate, "1234");

        assertTrue(userInfo, userInfo.contains("&numberUserId=22222222J"));
        assertEquals("22222222J", SignFacade.signDocument(context, certificate, "1234").getReason());
    }

    /** Job: sign a request with a .p12 file; the Inbox server records it as signed. */
    @Test
    public void signsARequestWithAP12File() throws Exception {
        SignatureRequest certificate = listedP12();

        assertNotNull(SignFacade.signHashAndRelease(context, credentials(107), certificate, "1234"));
        assertEquals("COMPLETED", inbox.folderOf(107, 2));
    }

    /** Job: sign with the certificate the user picks from the Android KeyChain. */
    @Test
    @Config(shadows = ShadowKeyChainStore.class)
    public void signsARequestWithAKeyChainCertificate() throws Exception {
        KeyStore keyStore = TestCertificates.keyStore(TestCertificates.LUIS, "1234");
        ShadowKeyChainStore.key = (PrivateKey) keyStore.getKey("key", "1234".toCharArray());
        ShadowKeyChainStore.certificate = (X509Certificate) keyStore.getCertificate("key");
        final SignatureRequest[] picked = new SignatureRequest[1];
        SignFacade.pickKeychainCertificate(Robolectric.setupActivity(Activity.class), new OperationListener() {
            public void onResult(SignatureRequest signatureRequest) {
                picked[0] = signatureRequest;
            }

            public void onError(int errorCode, String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        });

        assertNotNull(SignFacade.signHashAndRelease(context, credentials(107), picked[0], null));
        assertEquals("COMPLETED", inbox.folderOf(107, 2));
    }

    /** Robolectric 4.18.1 has no KeyChain shadow: this one holds one installed key under the alias "luis". */
    @Implements(KeyChain.class)
    public static class ShadowKeyChainStore {
        static PrivateKey key;
        static X509Certificate certificate;

        @Implementation
        protected static void choosePrivateKeyAlias(Activity activity, KeyChainAliasCallback response, String[] keyTypes,
                                                    Principal[] issuers, String host, int port, String alias) {
            response.alias("luis");
        }

        @Implementation
        protected static X509Certificate[] getCertificateChain(Context context, String alias) {
            return "luis".equals(alias) ? new X509Certificate[]{certificate} : null;
        }

        @Implementation
        protected static PrivateKey getPrivateKey(Context context, String alias) {
            return "luis".equals(alias) ? key : null;
        }
    }
}

package com.talvivan.lib.pkcs12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;

import com.talvivan.lib.SignProvider;
import com.talvivan.lib.signing.keystore.KeyStoreType;
import com.talvivan.lib.signing.keystore.SignatureRequest;
import com.talvivan.lib.util.exception.ErrorCode;
import com.talvivan.lib.util.exception.TalvivanException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class P12ProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private SignatureRequest listed(String password) throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = TestCertificates.p12(downloads, "luis.p12", TestCertificates.LUIS, password);
        List<SignatureRequest> certificates = SignProvider.listP12Certificates(context);
        assertEquals(1, certificates.size());
        assertEquals("luis", certificates.get(0).getRequestId());
        assertEquals(KeyStoreType.P12, certificates.get(0).getKeyStoreType());
        assertEquals(file.getPath(), certificates.get(0).getTitle());
        return certificates.get(0);
    }

    /** Job: list the .p12 files and read the holder of the one picked. */
    @Test
    public void listsP12FilesAndReadsTheHolder() throws Exception {
        SignatureRequest certificate = listed("1234");
        String body = certificate.getSignerConfig().readCertificate(context, certificate, "1234");
        com.talvivan.lib.certificate.SignatureUtils.attachCertificate(certificate, body);
        assertEquals("22222222J", certificate.getReason());
        assertEquals("Luis Mora Sanz", certificate.getLocation());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        SignatureRequest certificate = listed("1234");
        try {
            certificate.getSignerConfig().readCertificate(context, certificate, "4321");
            fail();
        } catch (TalvivanException e) {
            assertEquals(ErrorCode.ERROR_WITH_CERTIFICATE_PASSWORD.getCode(), e.getCode());
        }
    }
}

/*
 * Writes a .p12 for one holder with password 1234, lists it through SignFacade and checks what
 * InboxHelper makes of it. Only the user whose details match the certificate's subject may use it,
 * and a wrong password gives the app's certificate-password message.
 */
package com.talvivan.lib.pkcs12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.talvivan.inbox.network.dto.InboxUserDTO;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.utils.InboxHelper;
import com.talvivan.lib.api.facade.SignFacade;
import com.talvivan.lib.signing.keystore.SignatureRequest;
import com.talvivan.lib.util.exception.TalvivanException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the .p12 jobs rest on, as the inbox checks a picked certificate. */
@RunWith(RobolectricTestRunner.class)
public class P12ProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The file is written before listing, so the list holds at least this certificate, and the
     * first entry is taken as it.
     */
    private SignatureRequest listedP12() throws Exception {
        TestCertificates.p12("luis.p12", TestCertificates.LUIS, "1234");
        return SignFacade.listP12Certificates(context).get(0);
    }

    @Test
    public void certificateOfAnotherHolderIsFilteredOut() throws Exception {
        SignatureRequest certificate = listedP12();
        InboxUserDTO ana = new InboxUserDTO(1, "Ana", "Gil", "Ruiz", "ana@inbox.test", "11111111H", true);
        InboxUserDTO luis = new InboxUserDTO(2, "Luis", "Mora", "Sanz", "luis@inbox.test", "22222222J", true);

        // The first user shares nothing with the subject, while the second has its names and
        // serial number, so only the second is allowed.
        assertFalse(InboxHelper.isCertificateAllowed(context, certificate, "1234", ana));
        assertTrue(InboxHelper.isCertificateAllowed(context, certificate, "1234", luis));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheAppsMessage() throws Exception {
        try {
            // 4321 is not the store's password 1234, so signing must throw.
            SignFacade.signDocument(context, listedP12(), "4321");
            fail("a wrong password opened the .p12");
        } catch (TalvivanException e) {
            assertEquals(context.getString(R.string.inbox_error_certificate_password), InboxHelper.getExceptionMessage(context, e));
        }
    }
}

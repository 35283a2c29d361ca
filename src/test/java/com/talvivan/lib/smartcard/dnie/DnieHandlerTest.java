/*
 * Drives DnieHandler against StandInReader, which answers fixed APDUs. It covers listing the card,
 * a wrong then a right PIN, signing, releasing the reader, and certificate reads that break off or
 * are refused. The reader keeps the selected file and the stored hash between commands, so the
 * order of the handler's commands decides the replies.
 */
package com.talvivan.lib.smartcard.dnie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.Base64;

import com.talvivan.lib.signing.keystore.KeyStoreType;
import com.talvivan.lib.signing.keystore.SignatureRequest;
import com.talvivan.lib.smartcard.CardSettings;
import com.talvivan.lib.smartcard.apdu.message.ApduResponse;
import com.talvivan.lib.smartcard.apdu.message.exception.ApduException;
import com.talvivan.lib.util.HexUtils;
import com.talvivan.lib.util.exception.ErrorException;
import com.talvivan.lib.util.exception.WrongPinException;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.List;

import org.bouncycastle.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DnieHandlerTest {

    /**
     * A contact reader with a card: its serial file, its 1503-byte data file, a 32-byte signature
     * certificate, PIN 1234, an RSA key.
     */
    static class StandInReader implements CardSettings {
        final PrivateKey key;
        final byte[] info = new byte[1503];
        final byte[] certificate = new byte[32];
        /**
         * The file the last select chose; READ BINARY reads from it.
         */
        byte[] file;
        /**
         * Set by the command that stores the hash and used by the later sign command.
         */
        byte[] hash;
        boolean closed;
        /** The next READ BINARY's fault: the status word the card answers, or "lost" for a broken link. */
        String readFault;

        StandInReader(PrivateKey key) {
            this.key = key;
            Arrays.fill(info, (byte) ' ');
            System.arraycopy("MARIA SILVA".getBytes(), 0, info, 450, 11);
            Arrays.fill(certificate, (byte) 0x30);
        }

        @Override
        public ApduResponse transmit(byte[] command) throws ApduException {
            String apdu = HexUtils.toHex(command);
            String reply = "9000";
            // 5032 selects a 32-byte all-zero file and EF08 the certificate; both answer 6106, and
            // the next branch gives a fixed six-byte reply.
            if (apdu.equals("00A40000025032") || apdu.equals("00A4000002EF08")) {
                file = apdu.endsWith("EF08") ? certificate : new byte[32];
                reply = "6106";
            } else if (apdu.equals("00C0000006")) {
                reply = "6F04810200209000";
            } else if (apdu.equals("00A4000002EF02")) {
                // EF02 selects the 1503-byte data file that holds the name.
                file = info;
            } else if (apdu.startsWith("00B0") && readFault != null) {
                // A fault applies to one read only and is then cleared, so the next read succeeds;
                // lost throws instead of answering.
                reply = readFault;
                readFault = null;
                if (reply.equals("lost")) throw new ApduException("link lost");
            } else if (apdu.startsWith("00B0")) {
                // P1 and P2 form a big-endian offset and byte 4 is the length, so 00 B0 01 00 FF
                // reads from offset 256 for 255 bytes; the 1503-byte file takes at least six
                // reads.
                int offset = (command[2] & 0xFF) << 8 | command[3] & 0xFF;
                reply = HexUtils.toHex(Arrays.copyOfRange(file, offset, offset + (command[4] & 0xFF))) + reply;
            } else if (apdu.startsWith("00200082")) {
                // Only 1234 padded with FF to 8 bytes succeeds; anything else gets 63C2.
                reply = apdu.endsWith("31323334FFFFFFFF") ? reply : "63C2";
            } else if (apdu.startsWith("002A90A0")) {
                // Keeps the command's bytes from index 7 on as the hash to sign.
                hash = Arrays.copyOfRange(command, 7, command.length);
            } else if (apdu.equals("002A9E9A80")) {
                // Signs a fixed prefix plus the stored hash; the first test's SHA256withRSA
                // verification passes only if both match what that algorithm expects.
                reply = HexUtils.toHex(sign(Arrays.concatenate(HexUtils.fromHex("3031300D060960864801650304020105000420"), hash))) + reply;
            }
            return new ApduResponse(HexUtils.fromHex(reply));
        }

        private byte[] sign(byte[] digestInfo) {
            try {
                // NONEwithRSA pads and signs the given bytes without hashing them again.
                Signature signature = Signature.getInstance("NONEwithRSA");
                signature.initSign(key);
                signature.update(digestInfo);
                return signature.sign();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public ApduResponse sendApdu(byte[] command) throws ApduException {
            return transmit(command);
        }

        @Override
        public void reset() {
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    @Test
    public void listsTheCardThenSignsWithItsSignatureKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        StandInReader reader = new StandInReader(keys.getPrivate());
        Context context = RuntimeEnvironment.getApplication();
        byte[] data = "document".getBytes();

        DnieHandler handler = new DnieHandler(reader, context, false);
        List<SignatureRequest> certificates = handler.listCertificates(context);
        // The second entry is expected to be the signing one, named after the data file with a
        // dash before the holder's name.
        assertEquals(KeyStoreType.CARTAO_SIGN, certificates.get(1).getKeyStoreType());
        assertTrue(certificates.get(1).getRequestId().endsWith(" - MARIA SILVA"));

        try {
            handler.sign(context, certificates.get(1), "0000", data, "SHA256withRSA");
            fail();
        } catch (WrongPinException e) {
            // The reader's 63C2 must become WrongPinException with 2 retries left.
            assertEquals(2, e.getRetriesLeft());
        }
        byte[] signed = handler.sign(context, certificates.get(1), "1234", data, "SHA256withRSA");
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update(data);
        assertTrue(verifier.verify(signed));

        handler.release();
        assertTrue(reader.closed);
    }

    /** A certificate read that breaks off or is refused is reported as the card's error and leaves nothing cached. */
    @Test
    public void aFailedOrRefusedCertificateReadIsReportedAsACardError() throws Exception {
        StandInReader reader = new StandInReader(null);
        Context context = RuntimeEnvironment.getApplication();
        DnieHandler handler = new DnieHandler(reader, context, true);
        SignatureRequest signing = handler.listCertificates(context).get(1);

        // lost makes the reader throw ApduException, while 6982 is an ordinary reply the handler
        // must turn into an error; both must surface as ErrorException caused by an ApduException.
        for (String fault : new String[]{"lost", "6982"}) {
            reader.readFault = fault;
            try {
                handler.readCertificate(context, signing, null);
                fail(fault);
            } catch (ErrorException e) {
                assertTrue(e.getCause() instanceof ApduException);
            }
        }
        // After both faults a clean read still returns the whole certificate in Base64 with flag
        // 0, so nothing from the failed reads was kept.
        assertEquals(Base64.encodeToString(reader.certificate, 0), handler.readCertificate(context, signing, null));
    }
}

/*
 * Stand-in for pace.nfc.lib (PACE and secure messaging over NFC), which no package registry
 * serves: a small replacement written from this app's calls. ISO 7816-4 secure messaging with the
 * AES session keys that PACE agrees (ICAO 9303-11): data in DO87 (AES-CBC, IV = E(KSenc, SSC)),
 * Le in DO97, an 8-byte AES-CMAC over SSC and the objects in DO8E; the cipher work is done by
 * app.crypto.cipher.AesCipher (BouncyCastle).
 */
package pace.nfc.lib.messaging;

import android.nfc.tech.IsoDep;

import com.talvivan.lib.crypto.ApduCommand;
import com.talvivan.lib.dnie.channel.apdu.tlv.TlvBuffer;
import com.talvivan.lib.dnie.channel.apdu.tlv.TlvTag;

import org.bouncycastle.util.Arrays;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

import app.crypto.cipher.CipherException;
import app.crypto.cipher.AesCipher;

public class SecureMessagingSession {

    private final IsoDep transport;
    private final byte[] encKey;
    private final byte[] macKey;
    private final byte[] ssc;

    public SecureMessagingSession(IsoDep transport, byte[] encKey, byte[] macKey, byte[] ssc) {
        this.transport = transport;
        this.encKey = encKey;
        this.macKey = macKey;
        this.ssc = ssc;
    }

    /** Wraps the command, sends it and returns the checked, unwrapped reply (data and status word). */
    public byte[] transceive(byte[] apdu) throws IOException, SecureMessagingException {
        return unwrap(transport.transceive(wrap(apdu)));
    }

    private byte[] wrap(byte[] apdu) throws SecureMessagingException {
        ApduCommand command = new ApduCommand(apdu);
        increment();
        ByteArrayOutputStream objects = new ByteArrayOutputStream();
        if (command.getData().length > 0) {
            write(objects, object(0x87, Arrays.concatenate(new byte[]{0x01}, encrypt(command.getData()))));
        }
        if (command.getLe() != 0) {
            write(objects, object(0x97, new byte[]{(byte) command.getLe()}));
        }
        byte[] header = {(byte) (command.getCla() | 0x0C), (byte) command.getIns(), (byte) command.getP1(), (byte) command.getP2()};
        byte[] mac = cipher(macKey).wrap(Arrays.concatenate(cipher(macKey).pad(header), objects.toByteArray()));
        write(objects, object(0x8E, mac));
        byte[] body = objects.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, header);
        out.write(body.length);
        write(out, body);
        out.write(0x00);
        return out.toByteArray();
    }

    private byte[] unwrap(byte[] response) throws SecureMessagingException {
        increment();
        if (response.length == 2) {
            return response; // a plain status word: the card dropped secure messaging
        }
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(response, 0, response.length - 2);
            TlvBuffer data = null;
            TlvBuffer status = null;
            TlvBuffer next = new TlvBuffer();
            next.read(in);
            if (next.getTag().equals(new TlvTag(0x87))) {
                data = next;
                next = new TlvBuffer();
                next.read(in);
            }
            if (next.getTag().equals(new TlvTag(0x99))) {
                status = next;
                next = new TlvBuffer();
                next.read(in);
            }
            byte[] covered = Arrays.concatenate(data == null ? new byte[0] : data.encode(), status == null ? new byte[0] : status.encode());
            if (status == null || !next.getTag().equals(new TlvTag(0x8E))
                    || !MessageDigest.isEqual(cipher(macKey).wrap(covered), next.getValue())) {
                throw new SecureMessagingException("Secure messaging: the reply's MAC does not match");
            }
            byte[] plain = data == null ? new byte[0] : decrypt(Arrays.copyOfRange(data.getValue(), 1, data.getValue().length));
            return Arrays.concatenate(plain, status.getValue());
        } catch (IOException e) {
            throw new SecureMessagingException("Secure messaging: malformed reply");
        }
    }

    private AesCipher cipher(byte[] key) {
        AesCipher cipher = new AesCipher();
        cipher.initialize(key, ssc);
        return cipher;
    }

    private byte[] encrypt(byte[] data) throws SecureMessagingException {
        try {
            return cipher(encKey).encrypt(data);
        } catch (CipherException e) {
            throw new SecureMessagingException(String.valueOf(e.getCause()));
        }
    }

    private byte[] decrypt(byte[] data) throws SecureMessagingException {
        try {
            return cipher(encKey).decrypt(data);
        } catch (CipherException e) {
            throw new SecureMessagingException("Secure messaging: bad cryptogram");
        }
    }

    private void increment() {
        for (int i = ssc.length - 1; i >= 0 && ++ssc[i] == 0; i--) {
        }
    }

    private static byte[] object(int tag, byte[] value) {
        TlvBuffer buffer = new TlvBuffer();
        buffer.setTag(new TlvTag(tag));
        buffer.setValue(value);
        return buffer.encode();
    }

    private static void write(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }
}

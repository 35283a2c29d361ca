/*
 * Holds card holder data as strings and turns it into Base64 text through Java serialization and
 * back. serialize writes the whole object with ObjectOutputStream and encodes it without line
 * breaks. deserialize reverses that, logging any failure and returning null. The serial number is
 * kept as hex text and converted to bytes on request, and the static arrays list issuer name
 * components and a country code.
 */
package com.talvivan.lib.dnie;

import android.util.Base64;
import android.util.Log;

import com.talvivan.lib.smartcard.BaseCardData;
import com.talvivan.lib.util.HexUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SmartCardData extends BaseCardData implements Serializable{

    /**
     * Hex text; getSerialNumberBytes decodes it with HexUtils.
     */
    private String serialNumber;
    private String issuer;
    private String subject;
    private String name;
    private String identity;

    /**
     * Issuer distinguished-name components, one attribute per entry, in the order written.
     */
    public static String[] issuers = new String[] {
            "CN=AC COMPONENTES",
            "OU=FNMT",
            "OU=DNIE",
            "O=DIRECCION GENERAL DE LA POLICIA",
            "C=ES"
    };

    public static String[] countries = new String[] {
            "C=ES"
    };

    /**
     * Expects Base64 without line breaks, as serialize writes it. A null input, bad Base64 or an
     * object that is not a SmartCardData all end in the catch and return null.
     */
    public static SmartCardData deserialize(String serializedCardData) {
        SmartCardData ret = null;
        try {
            byte[] cardData = Base64.decode(serializedCardData.getBytes(), Base64.NO_WRAP);
            ByteArrayInputStream bais = new ByteArrayInputStream(cardData);
            ObjectInputStream ois = new ObjectInputStream(bais);
            ret = (SmartCardData) ois.readObject();
            bais.close();
            ois.close();
        } catch (Exception e) {
          Log.e(SmartCardData.class.getSimpleName(), e.getLocalizedMessage(), e);
        }
        return ret;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Converts the stored hex text through HexUtils on each call.
     */
    public byte[] getSerialNumberBytes() {
        return HexUtils.fromHex(serialNumber);
    }

    public String getIssuer() {
        return this.issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentity() {
        return this.identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    /**
     * Any failure while writing or encoding is logged and gives null.
     */
    public String serialize() {
        String ret = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(this);
            // The flush pushes any bytes buffered in the object stream into baos before the buffer
            // is read and encoded.
            oos.flush();
            ret = new String(Base64.encode(baos.toByteArray(), Base64.NO_WRAP));
            oos.close();
            baos.close();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getLocalizedMessage(), e);
        }
        return ret;
    }

    @Override
    public String toString() {
        // Issuer and subject are left out of this text.
        return "SMARTCARD DATA: Name - " + name
                + " ;; Identity - " + identity
                + " ;; SerialNumber - " + serialNumber
                ;
    }

}

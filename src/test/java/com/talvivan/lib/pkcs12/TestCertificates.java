/*
 * Builds a PKCS12 key store holding a fresh 2048-bit RSA key and a self-signed SHA256withRSA
 * certificate for a given subject. It can also write that store as a .p12 file to the public
 * Downloads directory under a given password.
 */
package com.talvivan.lib.pkcs12;

import android.os.Environment;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

/** Makes the key stores the signing tests use: a self-signed RSA certificate for a holder. */
public class TestCertificates {

    /** The seeded Inbox user 2 (luis.mora, nifCif 22222222J). */
    public static final String LUIS = "CN=Luis Mora Sanz,GIVENNAME=Luis,SURNAME=Mora Sanz,SERIALNUMBER=22222222J";

    public static KeyStore keyStore(String subject, String password) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name(subject);
        long now = System.currentTimeMillis();
        // Subject and issuer are the same name; the serial is the current time in milliseconds,
        // and validity runs from one day before now to 365 days after.
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.valueOf(now), new Date(now - 86400000L), new Date(now + 86400000L * 365), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // A key store must be loaded before entries are set; null loads an empty one.
        keyStore.load(null, null);
        // The key is stored under the alias key with the same password as the file, so one
        // password opens both.
        keyStore.setKeyEntry("key", keys.getPrivate(), password.toCharArray(), new Certificate[]{certificate});
        return keyStore;
    }

    /** Writes a .p12 file with that holder and password where the app looks for certificate files. */
    public static void p12(String fileName, String subject, String password) throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Creates the directory, which may not exist yet, so the output stream can open the file.
        downloads.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(downloads, fileName))) {
            keyStore(subject, password).store(out, password.toCharArray());
        }
    }
}

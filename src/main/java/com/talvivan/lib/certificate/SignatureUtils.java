/*
 * Helpers shared by the sign providers. toPem turns DER bytes into a PEM block, and sign produces
 * a JCA signature with a new Signature instance on each call. attachCertificate reads the subject
 * of a Base64 certificate through value to fill a SignatureRequest. The methods are static and
 * keep no state, so they can be called in any order.
 */
package com.talvivan.lib.certificate;

import com.talvivan.lib.signing.keystore.SignatureRequest;
import com.talvivan.lib.util.exception.ErrorCode;
import com.talvivan.lib.util.exception.TalvivanException;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Certificate text and signatures for the sign providers.
 */
public class SignatureUtils {

    /** Used when the caller names no algorithm, as on the card path. */
    public static final String DEFAULT_ALGORITHM = "SHA1withRSA";

    public static String toPem(byte[] der) {
        // Commons Codec's chunked mode breaks the Base64 into 76-character lines, each ending in
        // CRLF including the last, so the END marker starts on its own line.
        return "-----BEGIN CERTIFICATE-----\n" + new String(Base64.encodeBase64(der, true)) + "-----END CERTIFICATE-----";
    }

    public static byte[] sign(PrivateKey key, byte[] data, String algorithm) throws Exception {
        // A null algorithm falls back to DEFAULT_ALGORITHM; an unknown algorithm name or a key of
        // the wrong type raises the JCA exception, which passes out through the throws clause.
        Signature signature = Signature.getInstance(algorithm == null ? DEFAULT_ALGORITHM : algorithm);
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }

    /**
     * Fills the request from the certificate (Base64 DER, PEM markers removed) as the platform's
     * login answer does: reason is the holder's id (serialNumber, else CN), location the surnames,
     * reference the given name (each else the CN).
     */
    public static void attachCertificate(SignatureRequest signatureRequest, String certificateBody) throws TalvivanException {
        try {
            // The body must be plain Base64 of the DER bytes; any decode or parse failure is
            // caught below and rethrown as ERROR_WITH_CERTIFICATE.
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.decodeBase64(certificateBody)));
            // Re-reads the subject from its encoded form, so the Bouncy Castle name can be
            // searched by attribute type.
            X500Name subject = X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded());
            String commonName = value(subject, BCStyle.CN);
            String holderId = value(subject, BCStyle.SERIALNUMBER);
            String givenName = value(subject, BCStyle.GIVENNAME);
            String surname = value(subject, BCStyle.SURNAME);
            // Each field falls back to CN alone: a subject with only CN=X gives X as reason,
            // location and reference, and if CN is missing too, all three become null.
            signatureRequest.setReason(holderId != null ? holderId : commonName);
            signatureRequest.setLocation(surname != null ? surname : commonName);
            signatureRequest.setReference(givenName != null ? givenName : commonName);
        } catch (Exception e) {
            throw new TalvivanException(ErrorCode.ERROR_WITH_CERTIFICATE, e);
        }
    }

    public static String value(X500Name name, ASN1ObjectIdentifier type) {
        RDN[] rdns = name.getRDNs(type);
        // Takes the first attribute of the first matching RDN, or null when none match;
        // valueToString returns the escaped string form, so a comma in the value comes back as \,.
        return rdns.length == 0 ? null : IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }
}

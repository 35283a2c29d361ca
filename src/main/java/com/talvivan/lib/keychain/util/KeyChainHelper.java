package com.talvivan.lib.keychain.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.util.Log;

import com.talvivan.lib.certificate.SignatureUtils;
import com.talvivan.lib.signing.keystore.SignatureRequest;
import com.talvivan.lib.util.exception.TalvivanException;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * this class will use the android keychain API in order to read certificates and sign with their private keys
 */
public class KeyChainHelper {

    /**
     * Returns null for a null alias. Any failure, including a null chain, is logged and rethrown
     * as TalvivanException with only the message.
     */
    @TargetApi(14)
    public static String loadCertificatePem(Context context, String alias, SignatureRequest certificateItem) throws TalvivanException {

        String pem = null;
        if (alias != null) {

            try {
                // Obtiene la cadena de certificación
                X509Certificate[] x509CertificateChain = KeyChain.getCertificateChain(context, alias);

                byte[] x509Certificate = null;
                // Only the first chain entry is encoded; the rest of the chain is ignored.
                x509Certificate = x509CertificateChain[0].getEncoded();

                pem = SignatureUtils.toPem(x509Certificate);

                // The alias is stored on the item only after the PEM was built.
                certificateItem.setAlias(alias);

            } catch (Exception e) {
                Log.e(KeyChainHelper.class.getName(), e.getLocalizedMessage(), e);
                throw new TalvivanException(e.getMessage());
            }
        }
        return pem;
    }

    @TargetApi(14)
    public static void chooseAlias(Activity activity, KeyChainAliasCallback onAliasChosen) {
        // Only RSA and DSA keys are offered. Null issuers and host accept any, and the port is
        // only a hint shown to the dialog.
        KeyChain.choosePrivateKeyAlias(activity, onAliasChosen, // Callback
                new String[]{"RSA", "DSA"}, // RSA or DSA keys.
                null, // Any issuers.
                null, // Any host
                443, // Requesting port
                null); // Any alias; we'll ask the user.
    }

    @TargetApi(14)
    public static byte[] signWithPrivateKey(final SignatureRequest certificateItem, String alias, byte[] plainTextData, String algorithm, Context context)
            throws TalvivanException {

        PrivateKey privateKey = null;

        try {
            // The key is looked up by certificateItem's alias.
            privateKey = KeyChain.getPrivateKey(context, certificateItem.getAlias());
            return SignatureUtils.sign(privateKey, plainTextData, algorithm);
        } catch (Exception e) {
            // KeyChain and signing failures surface alike, carrying only the original message.
            throw new TalvivanException(e.getMessage());
        }
    }
}

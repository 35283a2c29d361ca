package com.talvivan.lib.keychain;

import android.app.Activity;
import android.content.Context;
import android.security.KeyChainAliasCallback;

import com.talvivan.lib.R;
import com.talvivan.lib.SignProvider;
import com.talvivan.lib.keychain.util.KeyChainHelper;
import com.talvivan.lib.signing.keystore.SignatureRequest;
import com.talvivan.lib.signing.keystore.KeyStoreType;
import com.talvivan.lib.util.exception.ErrorCode;
import com.talvivan.lib.util.exception.TalvivanException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Signing provider backed by the Android KeyChain. Certificates are chosen through the system
 * alias dialog rather than listed one by one.
 */
public class KeyChainProvider extends SignProvider {

    @Override
    public String getType() {
        return "keychain";
    }

    @Override
    public boolean isAvailable() {
        // Reports false in every case. isKeyChainAvailable is the runtime check for the KeyChain
        // class itself.
        return false;
    }

    public boolean isKeyChainAvailable() {
        try {
            // Loading succeeds only where the platform ships android.security.KeyChain; any
            // failure to load it reports false.
            Class.forName("android.security.KeyChain");
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    @Override
    public String readCertificate(Context context, final SignatureRequest certificateItem, final String pin)
            throws TalvivanException {

        // An alias already on the item means the certificate is loaded directly, with no dialog.
        if (certificateItem != null && certificateItem.getAlias() != null) {
            String pemCertificate = KeyChainHelper.loadCertificatePem(context, certificateItem.getAlias(), certificateItem);
            // Only the two marker strings are removed; line breaks and other whitespace in the
            // body stay.
            String certificate = pemCertificate.replace("-----BEGIN CERTIFICATE-----", "");
            certificate = certificate.replace("-----END CERTIFICATE-----", "");
            // The item keeps the full PEM, while the caller gets the body without markers.
            certificateItem.setDescription(pemCertificate);
            return certificate;

        } else if (context instanceof Activity) {
            // Blocks until the dialog answers, and needs an Activity to show it.
            String alias = selectAlias((Activity) context);
            if (alias == null) {
                throw new TalvivanException(ErrorCode.ERROR_KEYCHAIN_CANCELED);
            }
            certificateItem.setAlias(alias);
            String pemCertificate = KeyChainHelper.loadCertificatePem(context, certificateItem.getAlias(), certificateItem);
            String certificate = pemCertificate.replace("-----BEGIN CERTIFICATE-----", "");
            certificate = certificate.replace("-----END CERTIFICATE-----", "");
            certificateItem.setDescription(pemCertificate);
            return certificate;
        } else {
            // Reached when no alias is set and the context cannot host the dialog.
            throw new TalvivanException("Alias not defined on CertificateItem instance. You need to select your certificate in the keychain popup, or pass an Activity as a Context in order to show the keychain dialog");
        }

    }

    @Override
    public byte[] sign(final Context context, final SignatureRequest certificateItem, final String alias, byte[] text, String signatureAlgorithm)
            throws TalvivanException {

        // The helper fetches the private key by certificateItem's alias.
        return KeyChainHelper.signWithPrivateKey(certificateItem, alias, text, signatureAlgorithm, context);

    }

    /**
     * Return a list of the certificates available on this provider
     *
     * @param context the current appllication context
     * @return a list of certificates
     */
    @Override
    public List<SignatureRequest> listCertificates(Context context) {

        // Keychain entries are not enumerated here. A single item labelled from
        // R.string.OpenKeyChainKey stands for the whole keychain.
        SignatureRequest certificateItem = new SignatureRequest(context.getString(R.string.OpenKeyChainKey), this);
        certificateItem.setKeyStoreType(KeyStoreType.KEYCHAIN);

        List<SignatureRequest> listCertificates = new ArrayList<SignatureRequest>();
        listCertificates.add(certificateItem);

        return listCertificates;
    }

    /**
     * Shows the keychain dialog and waits until it answers.
     *
     * @param activity the activity that shows the keychain dialog
     * @return the selected alias, or null if the user cancelled the dialog or waiting for it fails
     */
    public String selectAlias(final Activity activity) {
        String alias = null;
        try {
            // The reference carries the alias from the callback and also serves as the monitor the
            // caller waits on.
            final AtomicReference<String> aliasRef = new AtomicReference<String>();
            final boolean[] answered = {false};
            KeyChainHelper.chooseAlias(activity, new KeyChainAliasCallback() {
                @Override
                public void alias(final String chosenAlias) {
                    // Setting and notifying under the same lock as the wait loop means a callback
                    // that fires before wait() is not missed.
                    synchronized (aliasRef) {
                        aliasRef.set(chosenAlias);
                        answered[0] = true;
                        aliasRef.notify();
                    }

                }

            });

            synchronized (aliasRef) {
                // Loops until the callback has answered (a null alias when cancelled), which also
                // absorbs spurious wake-ups; wait() releases the lock so the callback can enter.
                while (!answered[0]) {
                    aliasRef.wait();
                }

                alias = aliasRef.get();
            }
        } catch (Exception e) {

        }
        // Null when the wait was interrupted or any other exception was thrown.
        return alias;
    }

    @Override
    public String getCertificate(Context context, SignatureRequest certificateItem, String pin) throws TalvivanException {
        // Same behaviour as readCertificate, including the dialog when no alias is set.
        return readCertificate(context,certificateItem,pin);
    }
}

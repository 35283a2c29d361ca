/*
 * Abstract base for certificate providers, plus two static helpers that gather SignatureRequest
 * entries from a concrete provider. listAllCertificates asks only the provider that NfcHandler
 * hands back, and listP12Certificates builds a fresh P12Provider on each call. Both return a new
 * list that is empty when nothing is found.
 */
package com.talvivan.lib;

import android.content.Context;

import com.talvivan.lib.signing.keystore.SignatureRequest;
import com.talvivan.lib.nfc.NfcHandler;
import com.talvivan.lib.pkcs12.P12Provider;
import com.talvivan.lib.util.exception.TalvivanException;

import java.util.ArrayList;
import java.util.List;

public abstract class SignProvider {

    public abstract boolean isAvailable();

    public abstract byte[] sign(Context context,SignatureRequest signatureRequest, String pin, byte[] data, String algorithm) throws TalvivanException;

    public abstract String getType();

    public abstract String getCertificate(Context context,SignatureRequest signatureRequest, String pin) throws TalvivanException;

    public abstract List<SignatureRequest> listCertificates(Context context);

    public abstract String readCertificate(Context context,SignatureRequest signatureRequest, String pin) throws TalvivanException;

    public static List<SignatureRequest> listAllCertificates(Context activity){
        List<SignatureRequest> result = new ArrayList<SignatureRequest>();
        // When no provider is counted, getProvider is never called. A null provider likewise
        // leaves the list empty.
        if(NfcHandler.getProviderCount() > 0) {
            SignProvider currentProvider = NfcHandler.getProvider(activity);
            if (currentProvider != null) {
                result.addAll(currentProvider.listCertificates(activity));
            }
        }
        return result;
    }

    public static List<SignatureRequest> listP12Certificates(Context activity){
        List<SignatureRequest> result = new ArrayList<SignatureRequest>();
        P12Provider p12Provider = new P12Provider();
        // P12Provider.isSupported returns true unconditionally, so the file scan runs on every
        // call.
        if(p12Provider.isSupported()){
            result.addAll(p12Provider.listCertificates(activity));
        }

        return result;
    }
}

/*
 * Static entry points that route signing work to DigitalSignatureService, certificate listing to
 * SignProvider, key picking to the Android KeyChain and NFC tags to NfcHandler, with
 * SignatureManager's singleton as shared configuration. The signing methods share one order: run
 * the service step, then call finishSigning to release a releasable signer, then clear the
 * request's signature data. A TalvivanException from the service step is rethrown unchanged and
 * skips both later steps. showWithDelay and release drive the same SignatureManager instance that
 * configure hands to the service.
 */
package com.talvivan.lib.api.facade;

import android.app.Activity;
import android.content.Context;
import android.nfc.Tag;
import android.os.Handler;
import android.os.Looper;
import android.security.KeyChainAliasCallback;
import android.widget.FrameLayout;

import com.talvivan.lib.SignProvider;
import com.talvivan.lib.certificate.SignatureUtils;
import com.talvivan.lib.signing.DigitalSignatureService;
import com.talvivan.lib.keychain.KeyChainProvider;
import com.talvivan.lib.keychain.util.KeyChainHelper;
import com.talvivan.lib.signing.keystore.KeyStoreType;
import com.talvivan.lib.signing.keystore.SignatureRequest;
import com.talvivan.lib.nfc.NfcHandler;
import com.talvivan.lib.smartcard.ReleasableSigner;
import com.talvivan.lib.util.exception.ErrorCode;
import com.talvivan.lib.util.exception.TalvivanException;
import com.talvivan.lib.util.listener.OperationListener;
import com.talvivan.sdk.SignatureManager;
import com.talvivan.model.DigitalizedParams;
import com.talvivan.model.PageSize;

import java.util.List;

public class SignFacade {
    private static final String TAG = SignFacade.class.getSimpleName();

    /**
     * A null argument is replaced by a new DigitalizedParams before filling. Callers should use
     * the returned object, which is whatever the service gives back.
     */
    public static DigitalizedParams configure(Context context, DigitalizedParams digitalizedParams) {
        if(digitalizedParams==null){
            digitalizedParams = new DigitalizedParams();
        }
        digitalizedParams = DigitalSignatureService.getInstance().fillDigitalizedParams(context, digitalizedParams,getConfig(),null);
        return digitalizedParams;
    }

    public static SignatureManager getConfig() {
        return SignatureManager.getInstance();
    }


    /**
     * The certificate is read with the PIN through the request's own signer config and attached to
     * that same request, which is then returned. If readCertificate throws, the signer is not
     * released.
     */
    public static SignatureRequest signDocument(Context activity,SignatureRequest signatureRequest, String pin) throws TalvivanException {
        SignatureUtils.attachCertificate(signatureRequest, signatureRequest.getSignerConfig().readCertificate(activity, signatureRequest, pin));
        finishSigning(signatureRequest);
        return signatureRequest;
    }

    public static String signWithConfig(Context context, com.talvivan.lib.model.SignatureRequest signatureRequestTalvivan,DigitalizedParams digitalizedParams  ) throws TalvivanException {
        try {
            String result = DigitalSignatureService.getInstance().sign(context, signatureRequestTalvivan,digitalizedParams);
            // Signature data is cleared only on success. A TalvivanException propagates with the
            // data still in place.
            signatureRequestTalvivan.clearSignatureData();
            return result;
        } catch (TalvivanException e) {
            throw  e;
        }
    }

    /**
     * authenticateUser must succeed before the signer is released and the signature data cleared.
     * On failure, both stay as they were.
     */
    public static String signAndRelease(Context context, com.talvivan.lib.model.SignatureRequest signatureRequestTalvivan, SignatureRequest signatureRequest, String pin) throws TalvivanException {
        try {
            String result = DigitalSignatureService.getInstance().authenticateUser(context, signatureRequestTalvivan,signatureRequest,pin);
            finishSigning(signatureRequest);
            signatureRequestTalvivan.clearSignatureData();
            return result;
        } catch (TalvivanException e) {
            throw e;
        }

    }

    //PROVIDERS

    public static List<SignatureRequest> listAllCertificates(Context context) {
        return SignProvider.listAllCertificates(context);
    }

    public static List<SignatureRequest> listP12Certificates(Context context) {
        return SignProvider.listP12Certificates(context);
    }

    /**
     * The listener gets one of two outcomes. With a KeyChain, the chosen alias or a cancellation
     * arrives later through the chooser callback. Without one, onError(-1, ...) is called at once,
     * before this method returns.
     */
    public static void pickKeychainCertificate(Activity activity, final OperationListener operationListener) {
        final KeyChainProvider provider = new KeyChainProvider();
            if (provider.isKeyChainAvailable()) {

                KeyChainHelper.chooseAlias(activity, new KeyChainAliasCallback() {
                    @Override
                    public void alias(String alias) {
                        if (alias != null) {
                            // The alias serves as both the request's name and its key alias, and
                            // the request is tied to this KeyChainProvider.
                            SignatureRequest signatureRequest = new SignatureRequest(alias,provider);
                            signatureRequest.setKeyStoreType(KeyStoreType.KEYCHAIN);
                            signatureRequest.setAlias(alias);
                            operationListener.onResult(signatureRequest);

                        } else {
                            operationListener.onError(ErrorCode.ERROR_KEYCHAIN_CANCELED.getCode(), ErrorCode.ERROR_KEYCHAIN_CANCELED.getKey());
                        }
                    }
                });

            } else {
                operationListener.onError(-1,"Keychain not supported.");
            }
    }

    /**
     * Nfc handle
     */
    public static void handleNfcTag(Context context, Tag tag, String pinDNI) {
        NfcHandler.handleTag(context, tag, pinDNI);
    }

    /**
     * Only the first delay counts, and it defaults to 50 ms; extra values are ignored. Posting to
     * the main looper makes show run on the UI thread, whatever thread calls this.
     */
    public static void showWithDelay(final FrameLayout frame, final Activity activity, final PageSize pageSize, Integer... delays){
        Integer delaySign = 50;
        if(delays.length>0){
            delaySign=delays[0];
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getConfig().show(frame, activity, pageSize);
            }
        }, delaySign);
    }

    private static void finishSigning(SignatureRequest signatureRequest) {
        // Signer configs that do not implement ReleasableSigner are left untouched.
        if (signatureRequest.getSignerConfig() instanceof ReleasableSigner) {
            ((ReleasableSigner) signatureRequest.getSignerConfig()).release();
        }
    }

    /**
     * Completes a signature based on a signature request
     *
     * @param signatureRequestTalvivan signature request with all the params to sign.
     */
    public static String signHashAndRelease(Context context, com.talvivan.lib.model.SignatureRequest signatureRequestTalvivan, SignatureRequest signatureRequest, String pin) throws TalvivanException {
        // Same order as signAndRelease, with completeSignature as the service step.
        try {
            String result = DigitalSignatureService.getInstance().completeSignature(context, signatureRequestTalvivan,signatureRequest,pin);
            finishSigning(signatureRequest);
            signatureRequestTalvivan.clearSignatureData();
            return result;
        } catch (TalvivanException e) {
            throw  e;
        }
    }

    public static void release(){
        // dismiss is called only when getInstance returns a non-null manager.
        if(getConfig()!=null){
            getConfig().dismiss();
        }
    }
}

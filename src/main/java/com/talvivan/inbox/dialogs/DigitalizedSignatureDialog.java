/*
 * Hosts a handwritten signature capture. startCapture may start a location lookup and then hands
 * the frame to SignFacade; the clear button calls SignFacade.release, and the sign button builds
 * the result. onSignClicked needs a signature JSON in SignFacade's config. It then adds location
 * and biometric data, lets SignFacade.configure produce the final DigitalizedParams, and passes
 * that to the listener. DigitalizedSignatureDialogFragment binds the views and calls startCapture.
 */
package com.talvivan.inbox.dialogs;

import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.FrameLayout;

import com.normeno.chocolib.widget.ExButton;
import com.talvivan.inbox.sura.R;
import com.talvivan.lib.api.facade.SignFacade;
import com.talvivan.sdk.SignatureJsonBuilder;
import com.talvivan.sdk.SignatureManager;
import com.talvivan.callback.StringListener;
import com.talvivan.model.DigitalizedParams;
import com.talvivan.model2.ParcelData;

public class DigitalizedSignatureDialog extends BaseDialogFragment {

    FrameLayout signatureFrame;

    ExButton cancelButton;

    ExButton clearButton;

    ExButton signButton;

    boolean trackLocation = false;

    /**
     * Gathers location and biometric data, and is replaced by the object SignFacade.configure
     * returns.
     */
    private DigitalizedParams signature = new DigitalizedParams();

    private SignatureListener listener;

    public interface SignatureListener {
        void onSigned(DigitalizedParams digitalizedParams);
    }

    public void setListener(SignatureListener listener) {
        this.listener = listener;
    }

    void applyDialogStyle() {
        setStyle(STYLE_NO_TITLE, R.style.CustomDialogTheme);
    }

    void onCancelClicked() {
        dismiss();
    }

    void onClearClicked() {
        SignFacade.release();
    }

    void onSignClicked() {
        // Without a signature JSON the dialog stays open and shows the error text instead.
        if (SignFacade.getConfig().getSignatureJson() != null) {
            dismiss();
            // The location is loaded again at sign time, after the request made in startCapture,
            // and goes into the signature JSON's geolocation.
            if (trackLocation) {
                signature.loadLastKnownLocation(getContext());
            }
            if (signature.getLocation() != null) {
                // Device data is set only when a location was found; otherwise the signature data
                // keeps whatever device it held.
                SignatureManager.getInstance().getSignatureData().setDevice(new ParcelData(signature.getLocation(), signature.getLatLong(), signature.getAddress()));
            }
            signature.setBiometricData(SignatureJsonBuilder.buildSignatureJson(getContext(), SignatureManager.getInstance().getSignatureJson(), SignatureManager.getInstance().getSignatureData()));

            signature = SignFacade.configure(getContext(), signature);

            listener.onSigned(signature);
        } else {
            showMessage(getContext().getString(R.string.inbox_digitalized_error_no_signature)).show();
        }
    }

    @Override
    public int getDialogWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The smaller screen side less 10 pixels; for example, 1080 by 1920 gives 1070.
        return Math.min(dm.heightPixels, dm.widthPixels) - 10;
    }

    void startCapture() {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        if (trackLocation) {
            signature.loadLastKnownLocation(getContext());
            // Requested here so a newer fix may be ready when onSignClicked loads the last known
            // location again.
            signature.requestLocation(getContext(), new StringListener() {
                @Override
                public void onResult(String s) {
                }
            });
        }

        SignFacade.showWithDelay(signatureFrame, getActivity(), null);
    }
}

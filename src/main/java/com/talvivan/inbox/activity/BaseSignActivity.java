/*
 * Reads smartcard certificates over NFC and shows certificates in a selection dialog. Subclasses
 * supply the dialog listener and the operation type used to filter certificates. showPinDialog
 * collects a CAN and stores it. Foreground dispatch, enabled only between onResume and onPause,
 * sends tag intents back to this activity through onNewIntent. A tag is read only when the CAN
 * dialog has been submitted with a CAN; processTag then reads the card, keeps the certificates
 * allowed for getLoginType, and shows them in a dialog built for the given SignSource.
 */
package com.talvivan.inbox.activity;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.talvivan.inbox.InboxBaseActivity;
import com.talvivan.inbox.dialogs.CanDialog;
import com.talvivan.inbox.dialogs.CanNfcDialog;
import com.talvivan.inbox.dialogs.CertificateSelectionDialog;
import com.talvivan.inbox.dialogs.CertificateSelectionDialogFragment;
import com.talvivan.inbox.dialogs.SmartcardCertificateDialogFragment;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.utils.AppPreferences;
import com.talvivan.inbox.utils.InboxHelper;
import com.talvivan.lib.api.facade.SignFacade;
import com.talvivan.lib.signing.keystore.SignatureRequest;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseSignActivity extends InboxBaseActivity {

    NfcAdapter nfcAdapter;
    PendingIntent nfcPendingIntent;
    IntentFilter[] nfcFilters;
    boolean foregroundEnabled;
    Tag currentTag;
    protected CertificateSelectionDialog certificateDialog;
    private CanDialog pinDialog;
    /**
     * Holds the CAN only from submit until the next tag read or a cancel, so each CAN is used for
     * at most one read.
     */
    private String pin;

    protected abstract CertificateSelectionDialog.CertificateListener createCertificateListener();
    protected abstract InboxHelper.OperationType getLoginType();

    /**
     * Crea el dialogo de seleccion de cetificados.
     */
    private void createCertificateDialog(SignSource dataSource) {
        if (dataSource==SignSource.CERT) {
            certificateDialog = CertificateSelectionDialogFragment.newInstance()
                    .setDialogTitle(getString(R.string.inbox_sign_certificate_title))
                    .build();
        }else{
            certificateDialog = SmartcardCertificateDialogFragment.builder()
                    .setDialogTitle(getString(R.string.inbox_sign_certificate_title))
                    .setNfcEnabled(dataSource==SignSource.NFC)
                    .build();

        }

        certificateDialog.setListener(createCertificateListener());
        certificateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideKeyboardDelayed();
            }
        });

    }

    protected void showPinDialog() {
        String cachedCan=AppPreferences.getDnieCredential(getApplicationContext());
        // The stored CAN is prefilled, and each submit overwrites the stored value.
        pinDialog = CanNfcDialog.newBuilder()
                .withPreviousCan(cachedCan)
                .build();

        pinDialog.setListener(new CanDialog.CanListener() {
            @Override
            public void onCancel() {
                pin=null;
            }

            @Override
            public void onSubmit(String can) {
                pin=can;
                AppPreferences.saveDnieCredential(getApplicationContext(), pin);
            }
        });

        showLoadingDialog(pinDialog);

    }

    protected void initNfc() {
        if (nfcAdapter==null || nfcPendingIntent==null) {
            nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
            if (nfcAdapter != null) {
                // SINGLE_TOP targets this same activity class, so a discovered tag arrives through
                // onNewIntent instead of starting a new activity. On devices without NFC the
                // adapter stays null and all dispatch calls do nothing.
                nfcPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                        (new Intent(this, getClass())).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

                IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                nfcFilters = new IntentFilter[]{filter};
            }
        }
    }

    protected void enableNfcDispatch(){
        foregroundEnabled=true;
        if (nfcAdapter==null){
            initNfc();
        }
        if (nfcAdapter!=null) {
            nfcAdapter.enableForegroundDispatch(this,nfcPendingIntent,nfcFilters,null);
        }
    }

    protected void disableNfcDispatch() {
        foregroundEnabled=false;
        if (nfcAdapter!=null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }


    public void onTagDiscovered(final Tag tag) {
        // Tags that arrive before a CAN has been submitted are ignored. Resetting the submitted
        // flag stops a second tag from being read until the user submits again.
        if (pinDialog!=null && pinDialog.isSubmitted() && pin!=null) {
            pinDialog.dismiss();
            pinDialog.setSubmitted(false);
            currentTag=tag;
            showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_smartcard_load));
            processTag(currentTag, pin);
        }
    }


    /**
     * The CAN is cleared right after the card is read. Only certificates usable for the subclass's
     * operation type are offered.
     */
    public void processTag(Tag tag, String userPin) {
        SignFacade.handleNfcTag(this, tag,userPin);
        pin=null;
        // load certificates from dnie
        List<SignatureRequest> dniCertificates = SignFacade.listAllCertificates(this);
        // keep the certificates usable for the current operation
        List<SignatureRequest> signableCertificates = InboxHelper.filterByOperationType(dniCertificates, getLoginType());
        dismissInfoDialog();
        showCertificates(signableCertificates, SignSource.NFC);
    }


    public void showCertificates(List<SignatureRequest> signatureRequests, SignSource source) {
        createCertificateDialog(source);
        // Sorts the caller's list in place, so it must be mutable.
        Collections.sort(signatureRequests, new Comparator<SignatureRequest>() {
            @Override
            public int compare(SignatureRequest a, SignatureRequest b) {
                return a.getRequestId().compareToIgnoreCase(b.getRequestId());
            }
        });
        certificateDialog.setCertificates(signatureRequests);
        showLoadingDialog(certificateDialog);
    }


    @Override
    protected void onNewIntent(Intent intent) {

        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            currentTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            onTagDiscovered(currentTag);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        disableNfcDispatch();
    }

    @Override
    public void onResume() {
        super.onResume();
        enableNfcDispatch();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initNfc();
    }


    /**
     * Enum to define source of signature data
     */
    public enum SignSource{
        CERT, READER, NFC
    }

}

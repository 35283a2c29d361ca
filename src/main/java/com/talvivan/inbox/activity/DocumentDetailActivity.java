/*
 * Shows one inbox message and runs what a user can do with it: approve, reject, comment, browse
 * attachments and workflow, and sign. setupViews chooses the visible action bar from documentState
 * and calls loadDetail, whose onDetailLoaded fills the labels, badges and the attachment, comment
 * and workflow popups. Signing branches on a stored LoginType: certificate signing goes through
 * certificate selection, signDocument, signWithPlatformCert and sendSignatures; the FORTRESS type
 * prepares a URL opened in WebViewActivity and ends in onSignResult and submitSignature; the
 * digitalized type downloads a PDF, lets the user place signature images, then prepares, signs and
 * reports it. Most server calls choose an endpoint by whether the configured version is at least
 * 3.0.0, and each success callback returns to MainActivity with a success flag and folderIndex.
 */
package com.talvivan.inbox.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.artifex.mupdfdemo.MuPDFFragment;
import com.normeno.chocolib.widget.ExLabel;
import com.talvivan.inbox.InboxBaseActivity;
import com.talvivan.inbox.adapter.AttachedFileAdapter;
import com.talvivan.inbox.dialogs.CertificateSelectionDialog;
import com.talvivan.inbox.dialogs.DigitalizedSignatureDialog;
import com.talvivan.inbox.dialogs.DigitalizedSignatureDialogFragment;
import com.talvivan.inbox.dialogs.MessageDialog;
import com.talvivan.inbox.dialogs.RejectBoundDialog;
import com.talvivan.inbox.dialogs.RejectDialog;
import com.talvivan.inbox.dialogs.SignTypeDialog;
import com.talvivan.inbox.dialogs.SignTypeDialogFragment;
import com.talvivan.inbox.network.InboxApiClient;
import com.talvivan.inbox.network.dto.AttachedFileDTO;
import com.talvivan.inbox.network.dto.CommentDTO;
import com.talvivan.inbox.network.dto.ConfigDTO;
import com.talvivan.inbox.network.dto.InboxUserDTO;
import com.talvivan.inbox.network.dto.MessageDetailDTO;
import com.talvivan.inbox.network.dto.PrepareFortressInfoDTO;
import com.talvivan.inbox.network.dto.PrepareSignatureInfoDTO;
import com.talvivan.inbox.network.dto.RejectReasonDTO;
import com.talvivan.inbox.network.dto.SignInfoDTO;
import com.talvivan.inbox.network.dto.SignatureInfoCompleteDTO;
import com.talvivan.inbox.network.dto.SignatureInfoDTO;
import com.talvivan.inbox.network.dto.UserWorkFlowDTO;
import com.talvivan.inbox.network.exception.ApiException;
import com.talvivan.inbox.network.type.LoginType;
import com.talvivan.inbox.popup.AttachmentsPopup;
import com.talvivan.inbox.popup.CommentsPopup;
import com.talvivan.inbox.popup.StatusPopup;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.utils.AppPreferences;
import com.talvivan.inbox.utils.FileUtils;
import com.talvivan.inbox.utils.InboxHelper;
import com.talvivan.inbox.utils.SnackbarWrapper;
import com.talvivan.inbox.utils.folder.DocumentState;
import com.talvivan.lib.api.facade.SignFacade;
import com.talvivan.lib.model.SignatureRequest;
import com.talvivan.lib.signing.operation.OperationType;
import com.talvivan.lib.util.listener.OperationListener;
import com.talvivan.lib.util.exception.ErrorCode;
import com.talvivan.lib.util.exception.TalvivanException;
import com.talvivan.sdk.SignatureManager;
import com.talvivan.model.DigitalizedParams;
import com.talvivan.model.PageMarks;

import okhttp3.ResponseBody;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Activity in charge to show a document in signature request or result state.
 */
public class DocumentDetailActivity extends BaseSignActivity {

    Toolbar toolbar;

    ImageView attachmentIcon;

    ImageView commentIcon;

    ImageView workflowIcon;

    LinearLayout workflowAnchor;

    LinearLayout commentAnchor;

    /**
     * Shown only when documentState equals the INBOX type name; setupViews and showStateActions
     * both test that.
     */
    LinearLayout inboxActions;

    /**
     * Shown only for COMPLETED documents. setupViews leaves it INVISIBLE rather than GONE, so it
     * keeps its layout space until showStateActions fades it in.
     */
    LinearLayout completedActions;

    FrameLayout pdfViewerFrame;

    FrameLayout pdfContainer;

    LinearLayout attachmentAnchor;

    ExLabel attachmentCount;

    ExLabel workflowCount;

    ExLabel commentCount;

    /**
     * Its text is set from canApprove in onDetailLoaded, and approveOrSign later compares this
     * text to decide between approving and signing.
     */
    ExLabel actionLabel;

    ExLabel attachmentAnchorLabel;

    ExLabel infoLabel;

    /**
     * Filled from the loaded MessageDetailDTO in onDetailLoaded; the time goes through formatTime
     * first.
     */
    ExLabel subjectText, authorText, timeText, messageText;

    /**
     * Compared against the localized names from DocumentState.getTypeName, so it must hold exactly
     * one of those strings for the inbox or completed actions to appear.
     */
    String documentState;

    /**
     * Sent only on the 3.0.0+ endpoints (detail, prepare and sign calls); the older endpoints
     * identify the message by documentState and activityMessageId alone.
     */
    Long referenceId;

    /**
     * Handed back to MainActivity on every successful approve, reject or sign.
     */
    Integer folderIndex;

    /**
     * Chooses the approve label over the sign label in onDetailLoaded, which in turn decides what
     * approveOrSign does.
     */
    boolean canApprove;

    /**
     * The single message id placed in every request list built here; it is also returned to the
     * caller by finishWithResult.
     */
    long activityMessageId = 0;

    /**
     * Null until onDetailLoaded succeeds. The digitalized path reads index 0 of signedAttachments,
     * and InboxHelper.isSinglePdf tests it when choosing sign methods and download formats.
     */
    private List<AttachedFileDTO> signedAttachments, annexedAttachments;
    private List<CommentDTO> comments;
    /**
     * Holds the list after filterWorkflows, so the badge count and the StatusPopup show the same
     * entries.
     */
    private List<UserWorkFlowDTO> workflows = new ArrayList<>();
    /**
     * Replaced wholesale by loadRejectReasons; a null value means loading failed, which
     * showRejectReasons reports.
     */
    private ArrayList<RejectReasonDTO> rejectReasons = new ArrayList<>();
    private AttachmentsPopup attachmentsDialog;
    private StatusPopup workflowDialog;
    private CommentsPopup commentsDialog;
    private RejectDialog rejectDialog;
    private DigitalizedSignatureDialog digitalizedSignatureDialog;
    private SignTypeDialog signMethodDialog;
    private MuPDFFragment pdfFragment;
    private SnackbarWrapper promptBar;
    private SnackbarWrapper exitBar;
    /**
     * Set by the digitalized signature dialog. Its image is used for every mark placed on the PDF,
     * and signDigitalizedDocument later adds the pages and pressure limits before signing.
     */
    private DigitalizedParams signatureRequest;
    /**
     * Set once in setupViews from the version check. It selects the download source in
     * showDigitalizedDocument and which attachments open locally through openSignedFile.
     */
    private boolean digitalizedMode;
    /**
     * True while the PDF viewer is shown. It selects the signing menu and makes back and Up go
     * through confirmExit instead of finishing.
     */
    private boolean signingMode = false;
    /**
     * Armed by the first back press in signing mode and cleared when the exit snackbar is
     * dismissed, so the viewer closes only on a second press while that snackbar is still up.
     */
    private boolean exitPending = false;
    /**
     * Stored before any permission check so that onRequestPermissionsResult can resume the same
     * sign flow once storage access is granted.
     */
    private LoginType signMethod;

    /**
     * Sets up the toolbar and the initial visibility of both action bars, then loads the detail.
     * The loading dialog shown here is dismissed by onDetailLoaded.
     */
    public void setupViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.inbox_menu_detail_title);

        if (!DocumentState.INBOX.getTypeName(getApplicationContext()).equals(documentState)) {
            inboxActions.setVisibility(View.GONE);
        } else {
            inboxActions.setVisibility(View.VISIBLE);
        }

        if (!isCompleted()) {
            completedActions.setVisibility(View.GONE);
        } else {
            completedActions.setVisibility(View.INVISIBLE);
        }

        attachmentIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary));
        commentIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary));
        workflowIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary));

        // Fixed for the life of the activity; it changes how attachments open and where the PDF to
        // sign comes from.
        digitalizedMode = InboxHelper.isVersionAtLeast213(this);

        showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_loading_message_detail));
        loadDetail(false);
    }

    /**
     * Method to confirm and close the digitalized signature viewer.
     */
    private void confirmExit() {
        // On the second press the viewer is closed. Dismissing the exit bar fires its callback,
        // which clears exitPending so the next exit again needs two presses.
        if (exitPending) {
            if (exitBar != null && exitBar.isShown()) {
                exitBar.dismiss();
            }

            // Resetting signingMode before invalidateOptionsMenu makes onCreateOptionsMenu inflate
            // the normal menu again, and makes back finish the activity again.
            signingMode = false;
            invalidateOptionsMenu();

            pdfContainer.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
            pdfContainer.setVisibility(View.GONE);

            pdfViewerFrame.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
            pdfViewerFrame.setVisibility(View.GONE);

        } else {
            // First press: arms the exit and shows a 3000 ms snackbar. When it dismisses for any
            // reason, including timing out, the flag clears and the user has to start over.
            exitPending = true;
            exitBar = createSnackbar(getString(R.string.inbox_digitalized_confirm_exit), 3000);
            exitBar.setCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    exitPending = false;
                }
            });
            exitBar.show();
        }
    }

    /**
     * Method to finish and return to the previous activity with a result containing the viewed message id.
     */
    private void finishWithResult() {
        // The caller receives RESULT_CANCELED together with the viewed id under the key
        // "activityMessageId".
        Intent result = new Intent();
        result.putExtra("activityMessageId", activityMessageId);
        setResult(Activity.RESULT_CANCELED, result);
        finish();
    }

    /**
     * Runs after the detail has loaded and fades in whichever action bar matches the state; in any
     * other state neither bar is shown.
     */
    private void showStateActions() {
        InboxHelper.isVersionAtLeast(AppPreferences.getSignConfig(getApplicationContext()).getVersion(), "3.0.0");
        if (DocumentState.INBOX.getTypeName(getApplicationContext()).equals(documentState)) {
            inboxActions.setVisibility(View.VISIBLE);
            inboxActions.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        } else if (isCompleted()) {
            completedActions.setVisibility(View.VISIBLE);
            completedActions.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        }
    }

    /**
     * Both buttons close the dialog through dismissLoadingDialog because it was opened with
     * showLoadingDialog. Accept then shows a progress dialog that onApproved dismisses once
     * approveDocument returns.
     */
    private void showApproveConfirm() {
        MessageDialog dialog = createInfoDialog(getString(R.string.inbox_global_alert_title), getString(R.string.inbox_menu_detail_approve_confirm));
        dialog.setPrimaryButton(getString(R.string.inbox_global_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLoadingDialog();
            }
        });

        dialog.setSecondaryButton(getString(R.string.common_accept), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLoadingDialog();
                showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_approving_single));
                approveDocument();
            }
        });
        showLoadingDialog(dialog);
    }

    /**
     * Sorts comments in place, newest first: when lhs is earlier than rhs it returns 1, so rhs
     * comes first. Dates use the pattern "dd/MM/yy HH:mm". If either date fails to parse, the pair
     * compares as equal and keeps no defined order. Requires comments to be non-null, which
     * onDetailLoaded guarantees before calling it.
     */
    private void sortComments() {
        Collections.sort(comments, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                int res = 0;
                try {
                    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault());
                    long ms1 = df.parse(((CommentDTO) lhs).getCommentDate()).getTime();
                    long ms2 = df.parse(((CommentDTO) rhs).getCommentDate()).getTime();

                    if (ms1 < ms2) {
                        res = 1;
                    } else if (ms1 > ms2) {
                        res = -1;
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                return res;
            }
        });
    }

    /**
     * When checkStoragePermission returns false the flow stops here. The storage grant result
     * (request code 100) resumes it with signWithCertificate because signMethod was stored first.
     */
    private void signWithPlatform() {
        signMethod = LoginType.PLATFORM;
        if (checkStoragePermission()) {
            signWithCertificate();
        }
    }

    /**
     * Builds the attachments popup but does not show it; callers call show. With the download
     * flag, a file opens through its download URL. Otherwise PDFs in digitalized mode, and
     * non-PDFs of completed documents in digitalized mode, are downloaded and opened locally.
     * Every other case also opens the URL. For example, a completed document in digitalized mode
     * with "report.xml" gives extension "xml" and takes the second branch. The comparison with
     * "pdf" is case-sensitive, so "PDF" does not match.
     */
    private void showAttachmentsDialog(View anchor, boolean showOtions) {
        attachmentsDialog = new AttachmentsPopup(this, anchor, signedAttachments, annexedAttachments, new AttachedFileAdapter.OnFileActionListener() {
            @Override
            public void onFileAction(AttachedFileDTO fileDTO, boolean download) {
                if (download) {
                    openAttachment(fileDTO.getId());
                } else {
                    String extension = FilenameUtils.getExtension(fileDTO.getFileName());
                    if (digitalizedMode && extension.equals("pdf")) {
                        if (checkStoragePermission()) {
                            openSignedFile(fileDTO.getId(), fileDTO.getFileName(), extension);
                        }
                    } else if (isCompleted() && digitalizedMode && !extension.equals("pdf")) {
                        if (checkStoragePermission()) {
                            openSignedFile(fileDTO.getId(), fileDTO.getFileName(), extension);
                        }
                    } else {
                        openAttachment(fileDTO.getId());
                    }
                }
            }
        });

        // Without options only the original files section is shown, which showDocumentOptions
        // uses. With options the sections depend on state only for attachmentAnchor; any other
        // anchor keeps the popup's own defaults.
        if (!showOtions) {
            attachmentsDialog.setAttachedFilesVisible(false);
            attachmentsDialog.setFilesToSignVisible(false);
            attachmentsDialog.setOriginalFilesVisible(true);
        } else {
            if (anchor == attachmentAnchor) {
                if (isCompleted()) {
                    attachmentsDialog.setAttachedFilesVisible(true);
                    attachmentsDialog.setFilesToSignVisible(true);
                    attachmentsDialog.setOriginalFilesVisible(false);
                } else {
                    attachmentsDialog.setAttachedFilesVisible(true);
                    attachmentsDialog.setFilesToSignVisible(false);
                    attachmentsDialog.setOriginalFilesVisible(true);
                }
            }
        }
    }

    /**
     * Rebuilds the comments popup each time. When it is dismissed, the keyboard is hidden and
     * after 300 ms a new, unshown popup is built carrying the typed text, so the next comment()
     * call reopens with the draft intact. Each rebuilt popup registers the same dismiss listener,
     * so this cycle repeats on every dismissal.
     */
    private void showCommentsDialog(boolean show, String currentComment) {
        sortComments();
        commentsDialog = new CommentsPopup(this, commentAnchor, comments, currentComment, new CommentsPopup.OnCommentSubmitListener() {
            @Override
            public void onCommentSubmit(String comment) {
                showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_adding_comment));
                addComment(comment);
            }
        });

        commentsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                hideKeyboardDelayed();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String currentText = commentsDialog.getComment();
                        showCommentsDialog(false, currentText);
                    }
                }, 300);
            }
        });

        // Only loadDetail(true), reached after a comment is added, opens the popup immediately.
        if (show) {
            commentsDialog.show();
        }
    }

    private boolean isCompleted() {
        return DocumentState.COMPLETED.getTypeName(getApplicationContext()).equals(documentState);
    }

    /**
     * Needs no permission check; it goes straight to preparing the web-based signing session.
     */
    private void signWithFortress() {
        signMethod = LoginType.FORTRESS;
        prepareFortressSign();
    }

    /**
     * Method to start the digitalized signature process, using biometric signature.
     */
    private void signWithPlatformDigitalized() {
        signMethod = LoginType.PLATFORM_DIGITALIZED;
        if (checkStoragePermission() && checkLocationPermission()) {
            showDigitalizedSignatureDialog(true);
        }
    }

    /**
     * Method to confirm the marks on a digitalized pdf and prepare the data needed to sign it using biometric signature.
     */
    private void confirmDigitalizedSignature() {
        // At least one signature mark must be placed on the PDF before the prepare call is made;
        // otherwise a help message is shown and nothing is sent.
        if (pdfFragment.getBitmapList() == null || pdfFragment.getBitmapList().isEmpty()) {
            showErrorSnackbar(getString(R.string.inbox_digitalized_help_message));
        } else {
            showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_processing_digitalized));
            processDigitalizedSignature();
        }
    }

    /**
     * The dialog is created and shown before the reasons arrive; reject() then calls
     * loadRejectReasons, which fills it or cancels its loading. This order matters because
     * showRejectReasons uses rejectDialog. The builder receives whatever list rejectReasons holds
     * at that moment.
     */
    private void showRejectDialog() {
        rejectDialog = RejectBoundDialog.newBuilder().withRejectReasons(rejectReasons).build();
        rejectDialog.setListener(new RejectDialog.RejectListener() {
            @Override
            public void onReject(RejectReasonDTO reason, String rejectComment) {
                showCancelableInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_rejecting_single));
                rejectDocument(reason, rejectComment);
            }
        });
        rejectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideKeyboardDelayed();
            }
        });
        showLoadingDialog(rejectDialog);

    }

    /**
     * trackLocation is false only after location access has been refused, so signing can continue
     * without it. onSigned keeps the captured parameters and then downloads and shows the PDF to
     * mark.
     */
    private void showDigitalizedSignatureDialog(boolean trackLocation) {
        digitalizedSignatureDialog = DigitalizedSignatureDialogFragment.newInstance().setTrackLocation(trackLocation).build();
        digitalizedSignatureDialog.setListener(new DigitalizedSignatureDialog.SignatureListener() {
            @Override
            public void onSigned(DigitalizedParams request) {
                signatureRequest = request;
                showDigitalizedDocument();
            }
        });
        showLoadingDialog(digitalizedSignatureDialog);
    }

    /**
     * Reports SIGNATURE as the operation type to the base activity.
     */
    @Override
    protected InboxHelper.OperationType getLoginType() {
        return InboxHelper.OperationType.SIGNATURE;
    }

    /**
     * Sends the comment for the current state and message. onCommentAdded reloads the detail with
     * the comments popup open, so the new comment appears in it.
     */
    public void addComment(String comment) {
        MessageDetailDTO messageDetailDTO = InboxApiClient.sendComment(this, AppPreferences.getUserId(this), documentState, activityMessageId, comment);
        onCommentAdded(messageDetailDTO);
    }

    /**
     * Approval endpoints take a list of ids; here it always holds just this message.
     */
    public void approveDocument() {
        List<Long> messageIds = new ArrayList<>(1);
        messageIds.add(activityMessageId);
        ResponseBody result = InboxApiClient.approveMessage(this, AppPreferences.getUserId(this), messageIds);
        onApproved(result);
    }

    /**
     * On 3.0.0+ the detail is fetched by referenceId and message id, on older versions by
     * documentState and message id. openComment passes through so the comments popup can reopen
     * after the reload.
     */
    public void loadDetail(boolean openComment) {
        long userId = AppPreferences.getUserId(this);
        MessageDetailDTO response;
        if (InboxHelper.isVersionAtLeast(AppPreferences.getSignConfig(this).getVersion(), "3.0.0")) {
            response = InboxApiClient.getMessageDetailRequest(this, userId, referenceId, activityMessageId);
        } else {
            response = InboxApiClient.getMessageDetail(this, userId, documentState, activityMessageId);
        }

        onDetailLoaded(response, openComment);
    }

    public void loadRejectReasons() {
        List<RejectReasonDTO> response = InboxApiClient.getRejectReasons(this);
        // The list is replaced rather than appended to, so repeated rejections never pile up
        // duplicate reasons. null when the reasons could not be had, which showRejectReasons reports.
        rejectReasons = response != null? new ArrayList<RejectReasonDTO>() : null;
        if (response != null) {
            rejectReasons.addAll(response);
        }
        showRejectReasons();
    }

    /**
     * The return URL is the configured app URL with "/fortressServlet" appended. The prepared URL
     * is opened in WebViewActivity, started for result with request code 10.
     */
    public void prepareFortressSign() {
        showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_preparing_sign));
        List<Long> messageIds = new ArrayList<>(1);
        messageIds.add(activityMessageId);
        final String returnUrl = AppPreferences
                .getAppUrl(DocumentDetailActivity.this) + "/fortressServlet";

        ConfigDTO config = AppPreferences.getSignConfig(getApplicationContext());
        PrepareFortressInfoDTO result = null;
        if (InboxHelper.isVersionAtLeast(config.getVersion(), "3.0.0")) {
            result = InboxApiClient.prepareSign(this, AppPreferences.getUserId(this), messageIds, returnUrl, referenceId);
        } else {
            result = InboxApiClient.prepareFortressInfo(this, AppPreferences.getUserId(this), messageIds, returnUrl);
        }

        onFortressPrepared(result);
    }

    /**
     * Prepares exactly one signature for this message with the PLATFORM_DIGITALIZED type on
     * 3.0.0+. onSignaturesPrepared accepts only a one-entry result.
     */
    public void processDigitalizedSignature() {
        List<Long> messageIds = new ArrayList<>(1);
        messageIds.add(activityMessageId);
        ConfigDTO config = AppPreferences.getSignConfig(getApplicationContext());
        List<PrepareSignatureInfoDTO> response;
        if (InboxHelper.isVersionAtLeast(config.getVersion(), "3.0.0")) {
            response = InboxApiClient.prepareSignatures(this, AppPreferences.getUserId(this), messageIds, LoginType.PLATFORM_DIGITALIZED, referenceId);
        } else {
            response = InboxApiClient.prepareSignatureInfos(this, AppPreferences.getUserId(this), messageIds);
        }

        onSignaturesPrepared(response);
    }

    /**
     * Downloads the whole signed document by message id. If the signed attachments are a single
     * PDF it is saved as signed_document.pdf and shown in ViewerActivity; otherwise it is saved as
     * signed_document.xml and opened as text/plain. An IOException is logged and shown as a
     * download error.
     */
    public void downloadSignedDocument() {
        try {

            long documentId = activityMessageId;
            InputStream inputStream = InboxApiClient.downloadDocument(this, documentId);

            if (InboxHelper.isSinglePdf(signedAttachments)) {
                File auxFile = FileUtils.copyStreamToFile(inputStream, FileUtils.getFilesDirPath(getApplicationContext()), "signed_document.pdf");
                ViewerActivity_.builder(this).withDocumentPath(auxFile.getPath()).withMimeType("application/pdf").start();

            } else {
                File signedFile = FileUtils.copyStreamToFile(inputStream, FileUtils.getFilesDirPath(getApplicationContext()), "signed_document.xml");
                InboxHelper.openFile(this, signedFile, "text/plain");
            }

        } catch (IOException e) {
            Log.e(getClass().getCanonicalName(), e.getLocalizedMessage());
            showErrorSnackbar(getString(R.string.inbox_document_download_error));
        }
    }

    public void openSignedFile(String id, String title, String extension) {
        try {
            InputStream inputStream = InboxApiClient.downloadFortressDocument(this, id);
            String fileName = "signed_document." + extension;
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType == null) {
                mimeType = "*/*";
            }

            final File auxFile = FileUtils.copyStreamToFile(inputStream, FileUtils.getFilesDirPath(getApplicationContext()), fileName);
            if (extension.equals("pdf")) {
                ViewerActivity_.builder(this).withDocumentPath(auxFile.getPath()).withDocumentName(title).withMimeType(mimeType).start();

            } else {
                InboxHelper.openFile(this, auxFile, mimeType);
            }

        } catch (IOException e) {
            Log.e(getClass().getCanonicalName(), e.getLocalizedMessage());
            showErrorSnackbar(getString(R.string.inbox_document_download_error));
        }
    }

    /**
     * Turns every placed mark into a point in a PageMarks entry, sets the pressure range, signs
     * with the platform credentials using temporalId as the pin and the biometric type, and
     * reports the result. A certificate error code maps to a specific message; any other failure
     * shows the exception message.
     */
    public void signDigitalizedDocument(String temporalId) {
        try {
            HashMap<Integer, PageMarks> pageMap = new HashMap<Integer, PageMarks>();
            for (com.artifex.a.b_2 bitmapPlace : pdfFragment.getBitmapList()) {
                // Get-or-create followed by put keeps one PageMarks per value of d(), so marks
                // sharing that value collect in one entry.
                PageMarks pageMarks = pageMap.get(bitmapPlace.d());
                if (pageMarks == null) {
                    pageMarks = new PageMarks(bitmapPlace.d());
                }

                // Each point is offset by half of b() and c(): if e() is 300 and b() is 100, x is
                // 250; if f() is 400 and c() is 50, y is 375. The integer division drops any half
                // pixel.
                int x = bitmapPlace.e() - bitmapPlace.b() / 2;
                int y = bitmapPlace.f() - bitmapPlace.c() / 2;

                pageMarks.getPositions().add(new Point(x, y));
                pageMap.put(bitmapPlace.d(), pageMarks);
            }

            // Pages follow HashMap iteration order, which is not sorted by key.
            signatureRequest.setPages(new ArrayList<PageMarks>(pageMap.values()));
            // Pressure limits are sent as strings built by concatenating with "".
            signatureRequest.setMaxPressure("" + SignatureManager.getInstance().getMaxPressure());
            signatureRequest.setMinPressure("" + SignatureManager.getInstance().getMinPressure());

            SignatureRequest request = new SignatureRequest(getPlatformUrl(), getPlatformUser(), getPlatformPass());
            request.setPin(temporalId);
            request.setCertificateType(OperationType.biometric);
            String result = SignFacade.signWithConfig(DocumentDetailActivity.this, request, signatureRequest);
            sendSignedDocument(result);

        } catch (TalvivanException e) {
            if (e.getCode() == ErrorCode.ERROR_WITH_CERTIFICATE.code) {
                onSignFailed(getString(R.string.inbox_biometric_pem_error));
            } else {
                onSignFailed(e.getMessage());
            }
        }
    }

    /**
     * Marks the result as digitalized, which picks the digitalized login type or signature DTO in
     * sendSignatures.
     */
    public void sendSignedDocument(String result) {
        sendSignatures(result, true);
    }

    /**
     * Splits the signing result on ";" and makes one entry per piece, all for this message:
     * "s1;s2" gives two entries. On 3.0.0+ these are SignInfoDTOs sent with referenceId and the
     * login type matching the digitalized flag. Older servers get SignatureInfoDTOs, or
     * SignatureInfoCompleteDTOs carrying the flag when isVersionAtLeast26 holds. onMarked handles
     * the response either way.
     */
    public void sendSignatures(String result, boolean digitalized) {
        List<SignatureInfoDTO> signatures = new ArrayList<>();
        String[] signedDocuments = result.split(";");

        ResponseBody response;
        ConfigDTO config = AppPreferences.getSignConfig(getApplicationContext());

        if (InboxHelper.isVersionAtLeast(config.getVersion(), "3.0.0")) {
            ArrayList<SignInfoDTO> list = new ArrayList<>();
            for (String signature : signedDocuments) {
                SignInfoDTO signInfo = new SignInfoDTO(activityMessageId, signature);
                list.add(signInfo);
            }

            response = InboxApiClient.signPlatform(this, AppPreferences.getUserId(this), list, referenceId, digitalized ? LoginType.PLATFORM_DIGITALIZED : LoginType.PLATFORM);
        } else {
            for (String signature : signedDocuments) {
                SignatureInfoDTO dto;
                if (InboxHelper.isVersionAtLeast26(getApplicationContext())) {
                    dto = new SignatureInfoCompleteDTO(activityMessageId, signature, digitalized);
                } else {
                    dto = new SignatureInfoDTO(activityMessageId, signature);
                }

                signatures.add(dto);
            }

            response = InboxApiClient.reportSignatures(this, AppPreferences.getUserId(this), signatures);
        }

        onMarked(response);

    }

    /**
     * Dismisses the loading dialog first, then fills the screen or reports an error on null. The
     * attachment badge counts signed plus annexed files: 2 signed and 1 annexed show "3". A zero
     * count hides a badge. The attachment, comment and workflow lists are read with size()
     * directly, so the detail must supply non-null lists.
     */
    public void onDetailLoaded(MessageDetailDTO detail, boolean showComments) {
        dismissInfoDialog();
        if (detail != null) {
            subjectText.setText(detail.getSubject());
            timeText.setText(formatTime(detail.getTimeStamp()));
            authorText.setText(detail.getAuthor());
            messageText.setText(detail.getMessage());
            if (canApprove) {
                actionLabel.setText(getString(R.string.inbox_menu_detail_approve));
            } else {
                actionLabel.setText(getString(R.string.inbox_menu_detail_sign));
            }

            signedAttachments = detail.getSignedAttachments();
            int reports = signedAttachments.size();
            annexedAttachments = detail.getAnnexedAttachments();
            reports += annexedAttachments.size();
            comments = detail.getComments();
            int commentsCount = comments.size();
            // Filtered before counting, so the badge matches what the workflow popup lists.
            workflows = filterWorkflows(detail.getUserWorkFlows());
            int workflowCountValue = workflows.size();

            if (reports == 0) {
                attachmentCount.setVisibility(View.GONE);
            } else {
                attachmentCount.setText(String.valueOf(reports));
                attachmentCount.setVisibility(View.VISIBLE);
                attachmentCount.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
            }

            if (commentsCount == 0) {
                commentCount.setVisibility(View.GONE);
            } else {
                commentCount.setText(String.valueOf(commentsCount));
                commentCount.setVisibility(View.VISIBLE);
                commentCount.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
            }

            if (workflowCountValue == 0) {
                workflowCount.setVisibility(View.GONE);
            } else {
                workflowCount.setText(String.valueOf(workflowCountValue));
                workflowCount.setVisibility(View.VISIBLE);
                workflowCount.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
            }

            // The popups are rebuilt on every load, so after a reload they show the new data.
            workflowDialog = new StatusPopup(this, workflowAnchor, workflows);
            showCommentsDialog(showComments, "");
            showStateActions();

        } else {
            showErrorSnackbar(getString(R.string.inbox_error_loading_detail));
        }

    }

    /**
     * A successful comment triggers a full reload with comments open rather than appending the
     * comment locally.
     */
    public void onCommentAdded(MessageDetailDTO detail) {
        dismissInfoDialog();
        if (detail != null) {
            loadDetail(true);
        } else {
            showErrorSnackbar(getString(R.string.inbox_error_adding_comment));
        }
    }

    /**
     * The prepared URL is opened for result with request code 10.
     */
    public void onFortressPrepared(PrepareFortressInfoDTO dto) {
        dismissInfoDialog();
        if (dto != null) {
            WebViewActivity_.builder(this).withUrl(dto.getUrl()).startForResult(10);
        } else {
            showErrorSnackbar(getString(R.string.inbox_error_preparing_sign));
        }
    }

    /**
     * Exactly one prepared signature is required. On success the loading dialog stays up through
     * signing and is dismissed later by onMarked or onSignFailed.
     */
    public void onSignaturesPrepared(List<PrepareSignatureInfoDTO> signatures) {
        if (signatures != null && signatures.size() == 1) {
            signDigitalizedDocument(signatures.get(0).getTemporalTalvivanId());
        } else {
            dismissInfoDialog();
            showErrorSnackbar(getString(R.string.inbox_error_preparing_sign));
        }
    }

    public void onSignFailed(String message) {
        dismissInfoDialog();
        showErrorSnackbar(message);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity with the success flag and folder
     * index, and this activity then finishes.
     */
    public void onApproved(ResponseBody result) {
        dismissInfoDialog();
        if (result != null) {
            MainActivity_.intentBuilder(this).withFolderIndex(folderIndex).withSuccessApproving(true).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
            finish();
        } else {
            showErrorSnackbar(getString(R.string.inbox_error_approving));
        }
    }

    /**
     * Reached from the keychain picker. It closes the base class's certificate dialog if that is
     * still visible and signs with a null pin.
     */
    public void onCertificateSelected(com.talvivan.lib.signing.keystore.SignatureRequest request) {
        if (super.certificateDialog.isVisible()) {
            super.certificateDialog.dismiss();
        }
        signDocument(request, null);
    }

    /**
     * Same return path as onApproved, with the rejection flag.
     */
    public void onRejected(ResponseBody result) {
        dismissInfoDialog();
        if (result != null) {
            MainActivity_.intentBuilder(this).withSuccessRejecting(true).withFolderIndex(folderIndex).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
            finish();
        } else {
            showErrorSnackbar(getString(R.string.inbox_error_rejecting));
        }
    }

    /**
     * Shared end point of every signing path, platform, digitalized and web-based alike.
     */
    public void onMarked(ResponseBody result) {
        dismissInfoDialog();
        if (result != null) {
            MainActivity_.intentBuilder(this).withSuccessSigning(true).withFolderIndex(folderIndex).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
            finish();
        } else {
            showErrorSnackbar(getString(R.string.inbox_error_marking_sign));
        }
    }

    /**
     * Does nothing without storage permission. On 3.0.0+ it shows the attachments popup anchored
     * on attachmentAnchorLabel with only the original files; older servers download the whole
     * signed document instead.
     */
    public void showDocumentOptions() {
        if (checkStoragePermission()) {
            if (InboxHelper.isVersionAtLeast(AppPreferences.getSignConfig(getApplicationContext()).getVersion(), "3.0.0")) {
                showAttachmentsDialog(attachmentAnchorLabel, false);
                attachmentsDialog.show();

            } else {
                downloadSignedDocument();
            }
        }
    }

    /**
     * Requires at least one signed attachment. In digitalized mode the first signed attachment is
     * downloaded directly. Otherwise the document is downloaded by message id; if that file is
     * empty, InboxHelper.downloadFile fetches the first attachment from the app's "/download/"
     * URL, and showPdf rejects a null result or the failure tag.
     */
    public void showDigitalizedDocument() {
        try {
            if (digitalizedMode) {
                InputStream inputStream = InboxApiClient.downloadFortressDocument(this, signedAttachments.get(0).getId());
                File auxFile = FileUtils.copyStreamToFile(inputStream, FileUtils.getFilesDirPath(getApplicationContext()), "digitalized_aux.pdf");
                showPdf(auxFile.getPath());

            } else {
                InputStream inputStream = InboxApiClient.downloadDocument(this, activityMessageId);
                File auxFile = FileUtils.copyStreamToFile(inputStream, FileUtils.getFilesDirPath(getApplicationContext()), "digitalized_aux.pdf");
                if (auxFile.length() > 0) {
                    showPdf(auxFile.getPath());
                } else {
                    showPdf(InboxHelper.downloadFile(AppPreferences.getAppUrl(this) + "/download/" + signedAttachments.get(0).getId(), FileUtils.getFilesDirPath(getApplicationContext())));
                }
            }

        } catch (IOException e) {
            Log.e(getClass().getCanonicalName(), e.getLocalizedMessage());
            showErrorSnackbar(getString(R.string.inbox_document_download_error));
        }
    }

    /**
     * Each choice calls the same entry method that chooseSignMethod calls when only one method is
     * available.
     */
    public void showSignMethodSelector(ArrayList<LoginType> methods) {
        signMethodDialog = SignTypeDialogFragment.builder().setAvailableTypes(methods).build();
        signMethodDialog.setListener(new SignTypeDialog.SignTypeListener() {
            @Override
            public void onCertificateSelected() {
                signWithPlatform();
            }

            @Override
            public void onDigitalizedSelected() {
                signWithPlatformDigitalized();
            }

            @Override
            public void onFortressSelected() {
                signWithFortress();
            }
        });
        showLoadingDialog(signMethodDialog);
    }

    /**
     * Rejects a null path and the download-failure tag string. Otherwise it opens the PDF in a
     * MuPDF fragment, switches to signing mode and shows a prompt snackbar.
     */
    public void showPdf(String filePath) {
        if (filePath != null && !filePath.equals(getString(R.string.inbox_digitalized_pdf_download_fail_tag))) {
            pdfFragment = MuPDFFragment.newInstance(filePath, false);
            pdfFragment.setEventCallback(new com.artifex.a.a_2() {

                @Override
                public void b(int page, float x, float y, float width, float height) {
                    // Nothing is added until a signature has been captured. When
                    // removeBitmapOnPosition finds and removes a bitmap at the reported position,
                    // no new one is added there, so repeating at the same spot toggles the mark.
                    if (signatureRequest != null && !pdfFragment.removeBitmapOnPosition(x, y)) {
                        Bitmap signatureImage = signatureRequest.getImage();
                        com.artifex.a.b_2 bitmapSource = new com.artifex.a.b_2(signatureImage, 100, 50, (int) width, (int) height, page, com.artifex.a.b_2.a_2.SIGNATURE);
                        pdfFragment.addBitmap(bitmapSource);
                    }
                }

                @Override
                public void a(int page, float x, float y, float width, float height) {
                }

                @Override
                public void c(int page, float x, float y, float width, float height) {
                }

                @Override
                public void a(String error) {

                    Log.d("", error);
                }

                @Override
                public void a(int page) {
                }
            });

            // Makes the menu show the signing actions, including the confirm action, and routes
            // back and Up to confirmExit.
            signingMode = true;
            invalidateOptionsMenu();

            pdfContainer.setVisibility(View.VISIBLE);
            pdfContainer.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));

            pdfViewerFrame.setVisibility(View.VISIBLE);
            pdfViewerFrame.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));

            // replace drops any fragment left in the viewer from an earlier attempt.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.pdf_viewer, pdfFragment);
            fragmentTransaction.commit();

            promptBar = createSnackbarWithAction(getString(R.string.inbox_digitalized_prompt_message), getString(R.string.inbox_digitalized_dismiss), null);
            promptBar.show();

        } else {
            showErrorSnackbar(getString(R.string.inbox_digitalized_pdf_download_fail));
        }

    }

    /**
     * reason must be non-null because its id is read directly; the server result goes straight to
     * onRejected.
     */
    public void rejectDocument(RejectReasonDTO reason, String rejectComment) {
        List<Long> messageIds = new ArrayList<>();
        messageIds.add(activityMessageId);
        onRejected(InboxApiClient.rejectRequests(this, AppPreferences.getUserId(this), rejectComment, messageIds, reason.getId()));
    }

    /**
     * Shows every section that matches the state, unlike showDocumentOptions.
     */
    public void showAttachments() {
        showAttachmentsDialog(attachmentAnchor, true);
        attachmentsDialog.show();
    }

    /**
     * workflowDialog exists only after onDetailLoaded has succeeded.
     */
    public void showWorkflow() {
        workflowDialog.show();
    }

    /**
     * Works only after onDetailLoaded has set the label, since the choice compares the label with
     * the localized approve string.
     */
    public void approveOrSign() {
        if (actionLabel.getText().toString().equals(getString(R.string.inbox_menu_detail_approve))) {
            showApproveConfirm();
        } else {
            chooseSignMethod();
        }
    }

    /**
     * Shows the popup prepared by showCommentsDialog, which exists only after the detail has
     * loaded.
     */
    public void comment() {
        commentsDialog.show();
    }

    /**
     * The dialog must exist before loadRejectReasons, because showRejectReasons writes to it.
     */
    public void reject() {
        showRejectDialog();
        loadRejectReasons();
    }

    /**
     * Offers digitalized signing only for a single PDF and when enabled, then platform, then the
     * FORTRESS type, in that order. With one method it starts that flow directly; with several it
     * shows the selector; with none nothing happens.
     */
    public void chooseSignMethod() {
        ArrayList<LoginType> methods = new ArrayList<LoginType>();
        ConfigDTO config = AppPreferences.getSignConfig(this);
        if (InboxHelper.isSinglePdf(signedAttachments) && config.isPlatformDigitalizedEnabled()) {
            methods.add(LoginType.PLATFORM_DIGITALIZED);
        }
        if (config.isPlatformEnabled()) {
            methods.add(LoginType.PLATFORM);
        }
        if (config.isFortressEnabled()) {
            methods.add(LoginType.FORTRESS);
        }

        if (methods.size() == 1) {
            switch (methods.get(0)) {
                case PLATFORM:
                    signWithPlatform();
                    break;
                case FORTRESS:
                    signWithFortress();
                    break;
                case PLATFORM_DIGITALIZED:
                    signWithPlatformDigitalized();
                    break;
            }
        } else if (methods.size() > 1) {
            showSignMethodSelector(methods);
        }
    }

    /**
     * Lists the P12 certificates through SignFacade and passes them to the base class's
     * certificate selection with the CERT source.
     */
    public void signWithCertificate() {
        showCertificates(SignFacade.listP12Certificates(this), SignSource.CERT);
    }

    /**
     * Hands the app's "/download/" URL for the id to whichever app handles ACTION_VIEW for it.
     */
    public void openAttachment(String id) {
        String uri = AppPreferences.getAppUrl(getApplicationContext()) + "/download/" + id;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }

    public void showException(TalvivanException exception) {
        dismissInfoDialog();
        showErrorSnackbar(InboxHelper.getExceptionMessage(this, exception));
    }

    /**
     * null means the reasons could not be loaded: the dialog stops loading and an error is shown
     * instead of content.
     */
    public void showRejectReasons() {
        if (rejectReasons != null) {
            rejectDialog.setReasons(rejectReasons);
            rejectDialog.showContent();
        } else {
            rejectDialog.cancelLoading();
            showErrorSnackbar(getString(R.string.inbox_error_loading_reject_reasons));
        }
    }

    /**
     * Both branches send this single message id with the result string; only 3.0.0+ adds
     * referenceId.
     */
    public void submitSignature(String fortressResult) {
        ResponseBody result;

        if (InboxHelper.isVersionAtLeast(AppPreferences.getSignConfig(getApplicationContext()).getVersion(), "3.0.0")) {
            List<Long> messageIds = new ArrayList<>(1);
            messageIds.add(activityMessageId);
            result = InboxApiClient.signFortress(this, AppPreferences.getUserId(this), messageIds, referenceId, fortressResult);
        } else {
            List<Long> messageIds = new ArrayList<>(1);
            messageIds.add(activityMessageId);
            result = InboxApiClient.signatureFortress(this, AppPreferences.getUserId(this), messageIds, fortressResult);
        }

        onMarked(result);
    }

    /**
     * A "result" extra is submitted under a progress dialog, and an "error" extra is shown as a
     * snackbar. Null data or data with neither extra is ignored.
     */
    void onSignResult(Intent data) {
        if (data != null && data.hasExtra("result")) {
            String result = data.getExtras().getString("result");
            showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_signing_single));
            submitSignature(result);

        } else if (data != null && data.hasExtra("error")) {
            showErrorSnackbar(data.getExtras().getString("error"));
        }
    }

    /**
     * The credentials' pin field carries the ";"-joined prepared ids, while the real PIN goes to
     * signHashAndRelease. The result is reported as non-digitalized.
     */
    public void signAndShowPdf(com.talvivan.lib.signing.keystore.SignatureRequest certificate, String pin, String documentIds) {
        SignatureRequest request = createCredentials();
        request.setPin(documentIds);

        try {
            String result = SignFacade.signHashAndRelease(this, request, certificate, pin);
            sendSignatures(result, false);

        } catch (TalvivanException ex) {
            ex.printStackTrace();
            showException(ex);
        }
    }

    /**
     * Smartcard selection opens the base PIN dialog. Keychain selection uses the system picker
     * through SignFacade and maps error codes to messages, showing nothing when the mapped message
     * is empty. A picked certificate with its PIN goes to signDocument.
     */
    @Override
    public CertificateSelectionDialog.CertificateListener createCertificateListener() {
        return new CertificateSelectionDialog.CertificateListener() {
            @Override
            public void onSmartcardSelected() {
                showPinDialog();
            }

            @Override
            public void onKeychainSelected() {
                SignFacade.pickKeychainCertificate(DocumentDetailActivity.this, new OperationListener() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        String errorMsg = InboxHelper.getErrorMessage(DocumentDetailActivity.this, ErrorCode.fromCode("" + errorCode));
                        if (!TextUtils.isEmpty(errorMsg)) {
                            showErrorSnackbar(errorMsg);
                        }
                    }

                    @Override
                    public void onResult(com.talvivan.lib.signing.keystore.SignatureRequest signatureRequest) {
                        DocumentDetailActivity.this.onCertificateSelected(signatureRequest);
                    }
                });
            }

            @Override
            public void onCertificateSelected(com.talvivan.lib.signing.keystore.SignatureRequest request, String pin) {
                signDocument(request, pin);
            }
        };
    }

    /**
     * Signing is refused, and the loading dialog closed, unless InboxHelper.isCertificateAllowed
     * accepts the certificate for the stored user. On success the dialog stays up through
     * signWithPlatformCert.
     */
    protected void signDocument(com.talvivan.lib.signing.keystore.SignatureRequest signatureRequest, String pin) {
        InboxUserDTO userData = AppPreferences.getUserData(getApplicationContext());

        try {
            showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_preparing_sign));

            boolean certificateValid = InboxHelper.isCertificateAllowed(getApplicationContext(), signatureRequest, pin, userData);
            if (certificateValid) {
                signWithPlatformCert(signatureRequest, pin);
            } else {
                dismissInfoDialog();
                showErrorSnackbar(getString(R.string.inbox_sign_certificate_other_user));
            }

        } catch (TalvivanException e) {
            dismissInfoDialog();
            e.printStackTrace();
            showException(e);
        }

    }

    /**
     * Collects the temporal ids and joins them with ";": ids "a" and "b" become "a;b", which
     * signAndShowPdf passes as the pin. A null or empty response shows the prepare error.
     */
    public void signPreparedDocuments(List<PrepareSignatureInfoDTO> response, com.talvivan.lib.signing.keystore.SignatureRequest keystoreRequest, String pin) {
        if (response != null && response.size() > 0) {
            List<String> ids = new ArrayList<>();
            for (PrepareSignatureInfoDTO signatureInfo : response) {
                ids.add(signatureInfo.getTemporalTalvivanId());
            }

            final String documentIds = TextUtils.join(";", ids);
            signAndShowPdf(keystoreRequest, pin, documentIds);

        } else {
            dismissInfoDialog();
            showErrorSnackbar(getString(R.string.inbox_error_preparing_sign));
        }
    }

    /**
     * Keeps only the current user's workflow entries when the user may not see the whole workflow.
     */
    protected List<UserWorkFlowDTO> filterWorkflows(List<UserWorkFlowDTO> workflowList) {
        InboxUserDTO userData = AppPreferences.getUserData(getApplicationContext());
        if (!userData.isCanViewWorkflow()) {
            List<UserWorkFlowDTO> ownWorkflows = new ArrayList<>();
            // Name and both surnames are concatenated with no separator and every space removed on
            // both sides: "A B", "C" and "D" give "ABCD", which matches a workflow user "A B C D".
            // The match is case-sensitive.
            String userName = (userData.getName() + userData.getFirstSurname() + userData.getSecondSurname()).replace(" ", "");
            for (UserWorkFlowDTO workflow : workflowList) {
                if (workflow.getUser().replace(" ", "").equals(userName)) {
                    ownWorkflows.add(workflow);
                }
            }
            workflowList = ownWorkflows;
        }
        return workflowList;
    }

    /**
     * Prepares a PLATFORM signature for this message. Older servers use the throwing variant,
     * whose ApiException is shown through showPrepareSignError; on 3.0.0+ a failed call comes back
     * empty and signPreparedDocuments reports it.
     */
    public void signWithPlatformCert(com.talvivan.lib.signing.keystore.SignatureRequest signatureRequest, String pin) {
        try {
            List<Long> messageIds = new ArrayList<>(1);
            messageIds.add(activityMessageId);

            ConfigDTO config = AppPreferences.getSignConfig(getApplicationContext());
            List<PrepareSignatureInfoDTO> inboxSignatureInfo;
            if (InboxHelper.isVersionAtLeast(config.getVersion(), "3.0.0")) {
                inboxSignatureInfo = InboxApiClient.prepareSignatures(this, AppPreferences.getUserId(this), messageIds, LoginType.PLATFORM, referenceId);
            } else {
                inboxSignatureInfo = InboxApiClient.prepareSignaturesOrThrow(this, AppPreferences.getUserId(this), messageIds);
            }

            signPreparedDocuments(inboxSignatureInfo, signatureRequest, pin);

        } catch (ApiException error) {
            showPrepareSignError(error);
        }
    }

    @Override
    public void onBackPressed() {
        // Outside signing mode, back finishes with the message id; in signing mode it needs the
        // two-step confirmation.
        if (!signingMode) {
            finishWithResult();
        } else {
            confirmExit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu depends on signingMode, which is why every change to that flag calls
        // invalidateOptionsMenu.
        if (signingMode) {
            getMenuInflater().inflate(R.menu.menu_detail_signing, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_detail, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up behaves exactly like back.
                if (!signingMode) {
                    finishWithResult();
                } else {
                    confirmExit();
                }
                handled = true;
                break;

            case R.id.action_confirm_digitalized_signature:
                confirmDigitalizedSignature();
                // continues into the default handling

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Storage result. When granted, the flow stored in signMethod resumes; the digitalized
            // flow still needs location first. When refused, a rationale is shown if Android
            // allows asking again, otherwise a denial notice.
            case 100:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (signMethod == LoginType.PLATFORM) {
                        signWithCertificate();
                    } else if (signMethod == LoginType.PLATFORM_DIGITALIZED) {
                        if (checkLocationPermission()) {
                            showDigitalizedSignatureDialog(true);
                        }
                    } else if (signMethod == LoginType.FORTRESS) {
                        prepareFortressSign();
                    }

                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                        showStoragePermissionRationale();
                    } else {
                        showStoragePermissionDenied();
                    }
                }
                break;

            // Location result. When granted, the signature dialog opens with location tracking.
            // When refused, confirming either notice opens it without tracking, so digitalized
            // signing can continue without location.
            case 200:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    showDigitalizedSignatureDialog(true);

                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION")) {
                        showLocationRationale(new InboxBaseActivity.ActionListener() {
                            @Override
                            public void onConfirm() {
                                showDigitalizedSignatureDialog(false);
                            }
                        });
                    } else {
                        showLocationCannotBeRequested(new InboxBaseActivity.ActionListener() {
                            @Override
                            public void onConfirm() {
                                showDigitalizedSignatureDialog(false);
                            }
                        });
                    }
                }
                break;
        }
    }
}

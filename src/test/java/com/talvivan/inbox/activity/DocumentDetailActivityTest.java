/*
 * Drives the detail screen through the same intents the app uses. openFromList starts the list,
 * taps a row and builds the detail from the intent the list sent; backToList builds the list from
 * the intent the finishing detail sent. Assertions read the detail's views, its popups (which are
 * dialogs) and the server's state. Helpers from LoggedInScreenTest such as waitFor, shows, dialog
 * and clickDialogButton do the waiting and lookups, and several tests first grant
 * WRITE_EXTERNAL_STORAGE.
 */
package com.talvivan.inbox.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.talvivan.inbox.dialogs.DigitalizedSignatureDialogTest;
import com.talvivan.inbox.network.ErrorResponse;
import com.talvivan.inbox.network.InboxApiClient;
import com.talvivan.inbox.network.dto.MessageDTO;
import com.talvivan.inbox.network.dto.UserWorkFlowDTO;
import com.talvivan.inbox.network.exception.ApiException;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.view.WorkFlowViewHolder;
import com.talvivan.lib.pkcs12.TestCertificates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The request detail, started as the list starts it, against the replacement server.
 * Hacienda's inbox holds 102 (an approval, no comments) and 101 (a signature for ana.gil and
 * luis.mora, one comment, two annexes).
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentDetailActivityTest extends LoggedInScreenTest {

    /** Taps the row of a folder (null: the first) and starts the detail with the list's intent. */
    private DetailActivity_ openFromList(String folder, int row, final String subject) throws Exception {
        final MainActivity_ list = startList();
        if (folder != null) {
            // A null folder keeps the list on its starting folder; pickFolder is also handed the
            // subject to expect.
            MessageListActivityTest.pickFolder(list, folder, subject);
        }
        // The row is a child index of the list view, so it counts only rows laid out on screen.
        list.messageListView.getChildAt(row).findViewById(R.id.message_view_root_view).performClick();
        // Building from the list's own started-for-result intent gives the detail exactly the
        // extras a real tap produces.
        final DetailActivity_ detail = Robolectric.buildActivity(DetailActivity_.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        // Clearing stops this start from being returned by later started-activity checks on the
        // list.
        shadowOf(list).clearNextStartedActivities();
        // Waiting on the subject text means assertions run against the loaded request, not the
        // empty layout.
        waitFor(() -> subject.equals(detail.subjectText.getText().toString()));
        return detail;
    }

    /** The list the detail goes back to, started with the detail's intent, once loaded. */
    private MainActivity_ backToList(final DetailActivity_ detail) throws Exception {
        // The detail returns by starting the list and finishing, so the finish is awaited before
        // the started intent is read.
        waitFor(() -> detail.isFinishing());
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), intent.getComponent().getClassName());
        final MainActivity_ list = Robolectric.buildActivity(MainActivity_.class, intent).setup().get();
        // Either an adapter or a hidden list layout ends the wait, so the list counts as settled
        // whichever of the two states it reaches.
        waitFor(() -> list.messageListView.getAdapter() != null || list.listLayout.getVisibility() == View.GONE);
        return list;
    }

    private static View popup() {
        // The latest dialog's decor view is fetched anew on each call, so a dialog opened since
        // the last call is seen.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The view with this id under root whose texts include the given one. */
    static View find(View root, int id, String text) {
        // The search is depth-first, a parent before its children and children in index order; the
        // first match wins, and null means none.
        if (root.getId() == id && shows(root, text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A popup list's row as its adapter shows it (the popup's window shows only the first rows here). */
    static View row(RecyclerView list, int position) {
        // The holder is created and bound off screen, so the returned view is not attached to
        // list.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static void click(View view) throws Exception {
        view.performClick();
        // The condition is already true, so the wait adds only the work waitFor does before
        // testing it.
        waitFor(() -> true);
    }

    /** Opens 101 and picks this way of signing it. */
    private DetailActivity_ signTheContractWith(int signType) throws Exception {
        // Row 1 of the starting folder is request 101; the action label opens a dialog holding the
        // signType button, which is then pressed.
        DetailActivity_ detail = openFromList(null, 1, "Contrato de servicios");
        click(detail.actionLabel);
        clickDialogButton(detail, signType);
        return detail;
    }

    @Test
    public void prepareSignErrorsShowTheLocalTextOrTheServerMessage() throws Exception {
        DetailActivity_ detail = openFromList(null, 0, "Factura F-2026-114");
        // Gson's fromJson parses leniently, so these unquoted keys and single-quoted strings load.
        // Code 41 must show the app's own locked-document text, while code 42 must show the
        // server's errorMessage as it stands.
        detail.showPrepareSignError(new ApiException(new Gson().fromJson("{errorCode: 41}", ErrorResponse.class)));
        waitFor(() -> true);
        assertEquals(context.getString(R.string.inbox_error_document_locked_prepare_sign), lastToast());
        detail.showPrepareSignError(new ApiException(new Gson().fromJson("{errorCode: 42, errorMessage: 'Firma no disponible'}", ErrorResponse.class)));
        waitFor(() -> true);
        assertEquals("Firma no disponible", lastToast());
    }

    @Test
    public void showsTheRequestAndMarksItRead() throws Exception {
        DetailActivity_ detail = openFromList(null, 0, "Factura F-2026-114");
        assertEquals("Proveedores SA", detail.authorText.getText().toString());
        assertFalse(detail.timeText.getText().toString().isEmpty());
        assertEquals("1", detail.attachmentCount.getText().toString());
        // Request 102 has no comments, so the comment count is hidden rather than showing 0.
        assertEquals(View.GONE, detail.commentCount.getVisibility());
        assertEquals(View.VISIBLE, detail.inboxActions.getVisibility());
        assertEquals(context.getString(R.string.inbox_menu_detail_approve), detail.actionLabel.getText().toString());
        // After opening, only 102 may be read on the server and every other inbox message stays
        // unread, so opening marks just the shown request.
        for (MessageDTO message : InboxApiClient.getFolderMessages(context, 1, 10L, "INBOX", 50, null)) {
            assertEquals(message.getId() != 102, message.isUnread());
        }
    }

    @Test
    public void readTheCommentsAndAddOne() throws Exception {
        final DetailActivity_ detail = openFromList(null, 1, "Contrato de servicios");
        assertEquals("1", detail.commentCount.getText().toString());
        click(detail.commentAnchor);
        assertTrue(shows(popup(), "Necesitamos la firma antes del viernes."));

        click(popup().findViewById(R.id.popup_comments_comments_list_add_comment_button));
        ((EditText) popup().findViewById(R.id.popup_comments_new_comment_edit_text)).setText("Firmo hoy mismo");
        click(popup().findViewById(R.id.popup_comments_new_comment_send_comment_button));
        // The count reaching 2 shows the comment was stored and the counter refreshed; the popup
        // must then still be open and list the new text.
        waitFor(() -> "2".equals(detail.commentCount.getText().toString()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shows(popup(), "Firmo hoy mismo"));
    }

    @Test
    public void listTheAttachmentsAndOpenOne() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final DetailActivity_ detail = openFromList(null, 1, "Contrato de servicios");
        assertEquals("3", detail.attachmentCount.getText().toString());
        click(detail.attachmentAnchor);
        assertTrue(shows(popup(), "anexo-condiciones.txt"));
        assertTrue(shows(popup(), "contrato-de-servicios.pdf"));

        // find matches by the row's root id and its shown text, so the click hits that file's row
        // whatever the order.
        click(find(popup(), R.id.view_attached_file_root_view, "presupuesto.pdf"));
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(ViewerActivity_.class.getName(), viewer.getComponent().getClassName());
        File file = new File(viewer.getStringExtra("documentPath"));
        // The file must land in the app's internal files folder even though the external storage
        // permission is granted.
        assertEquals(context.getFilesDir(), file.getParentFile());
        // ISO-8859-1 maps every byte to one character, so a text search works on the raw PDF bytes
        // without decoding errors.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("Presupuesto adjunto"));
    }

    @Test
    public void theStatusPopupListsTheSignersAndTheirStates() throws Exception {
        final DetailActivity_ detail = openFromList(null, 1, "Contrato de servicios");
        assertEquals("2", detail.workflowCount.getText().toString());
        click(detail.workflowAnchor);
        RecyclerView signers = popup().findViewById(R.id.popup_status_recycler_view);
        assertEquals(2, signers.getAdapter().getItemCount());
        // Both checks must hold on the same row 0: its signer's name and its read status.
        assertTrue(shows(row(signers, 0), "Ana Gil Ruiz") && shows(row(signers, 0), context.getString(R.string.inbox_workflow_status_read)));
        assertTrue(shows(row(signers, 1), "Luis Mora Sanz"));

        // a row that showed a rejection (no text between its colons) hides the reason when bound again
        WorkFlowViewHolder holder = (WorkFlowViewHolder) signers.getAdapter().createViewHolder(signers, 0);
        holder.bind(new Gson().fromJson("{status: 'DEVUELTO', rejectReason: 'Datos incorrectos::anexo'}", UserWorkFlowDTO.class));
        assertTrue(shows(holder.itemView, "Datos incorrectos") && shows(holder.itemView, ":anexo"));
        // Rebinding the same holder to position 0 must set the reason view to GONE, so bind clears
        // what the earlier rejection made visible.
        signers.getAdapter().bindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.view_status_reject_reason).getVisibility());
    }

    @Test
    public void viewAndShareTheSignedDocumentOfASignedRequest() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Row 0 of the completed folder, chosen through that folder's menu label text.
        final DetailActivity_ detail = openFromList(context.getString(R.string.inbox_menu_listcompleted), 0, "Convenio de colaboracion");
        assertEquals(View.VISIBLE, detail.completedActions.getVisibility());
        click(detail.attachmentAnchor);
        click(find(popup(), R.id.view_attached_file_root_view, "convenio-de-colaboracion.pdf"));
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        byte[] signed = Files.readAllBytes(new File(intent.getStringExtra("documentPath")).toPath());
        // Read as ISO-8859-1, the downloaded bytes must carry the signer stamp text, which shows
        // the download is the signed version.
        assertTrue(new String(signed, StandardCharsets.ISO_8859_1).contains("Firmado por Ana Gil Ruiz"));

        ViewerActivity_ viewer = Robolectric.buildActivity(ViewerActivity_.class, intent).setup().get();
        // The viewer is built from the detail's own intent and must show the file under the fixed
        // name signed_document.pdf, not under the attachment's name.
        assertTrue(shows(viewer.findViewById(R.id.doc_viewer), "signed_document.pdf"));
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // The share action starts a chooser, whose EXTRA_INTENT holds the actual ACTION_SEND
        // intent checked below.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // With a null projection the provider's default columns come back, read here as display
        // name then size. The size must equal the bytes read above, so the shared file is the one
        // downloaded.
        try (Cursor shared = context.getContentResolver().query(stream, null, null, null, null)) {
            shared.moveToFirst();
            assertEquals("signed_document.pdf", shared.getString(0));
            assertEquals(signed.length, shared.getLong(1));
        }
    }

    @Test
    public void aFailedDownloadSaysSo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final DetailActivity_ detail = openFromList(context.getString(R.string.inbox_menu_listcompleted), 0, "Convenio de colaboracion");
        click(detail.attachmentAnchor);
        // Stopping the server after the popup is open makes only the file download fail, not the
        // listing.
        server.stop();
        click(find(popup(), R.id.view_attached_file_root_view, "convenio-de-colaboracion.pdf"));
        waitFor(() -> shows(detail.getWindow().getDecorView(), context.getString(R.string.inbox_document_download_error)));
        // No viewer may start when the download fails.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void approveOrRejectWithAReason() throws Exception {
        DetailActivity_ detail = openFromList(null, 0, "Factura F-2026-114");
        click(detail.actionLabel);
        // The positive button of the approval dialog approves 102.
        clickDialogButton(detail, R.id.custom_dialog_positive_button);
        final MainActivity_ list = backToList(detail);
        assertEquals(context.getString(R.string.inbox_sign_approval), lastToast());
        // Once approved, 102 leaves the inbox, so the list must hold only 101.
        waitFor(() -> subjects(list).equals(Arrays.asList("Contrato de servicios")));

        // 101 is now row 0, because 102 is gone.
        final DetailActivity_ second = openFromList(null, 0, "Contrato de servicios");
        click(second.infoLabel);
        // The wait lasts until the reason spinner holds its three entries, so index 2 exists
        // before it is chosen.
        waitFor(() -> dialog(second) != null && ((Spinner) dialog(second).findViewById(R.id.reject_dialog_reason_spinner)).getCount() == 3);
        ((Spinner) dialog(second).findViewById(R.id.reject_dialog_reason_spinner)).setSelection(2);
        clickDialogButton(second, R.id.reject_dialog_pos_button);
        backToList(second);
        assertEquals(context.getString(R.string.inbox_reject_successfully_rejected), lastToast());
        // The server, not just the toast, must record the rejection.
        assertEquals("REJECTED", server.folderOf(101, 1));
    }

    @Test
    public void signThroughFortress() throws Exception {
        final DetailActivity_ detail = signTheContractWith(R.id.sign_type_fortress_button);
        // passFortress completes the flow this sign type opens before the detail returns.
        passFortress(detail);
        backToList(detail);
        assertEquals(context.getString(R.string.inbox_sign_signed), lastToast());
        // The server must show 101 in WAITING after this signature, as in the other signing tests.
        assertEquals("WAITING", server.folderOf(101, 1));
    }

    @Test
    public void signWithACertificateFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A PKCS#12 file protected by 1234 is written first, so the certificate dialog has an
        // entry to list.
        TestCertificates.p12("ana.p12", ANA, "1234");
        final DetailActivity_ detail = signTheContractWith(R.id.sign_type_certificate_button);
        // The wait lasts until the selection dialog lists the file's row, so the click below has a
        // target.
        waitFor(() -> dialog(detail) != null && find(dialog(detail), R.id.unselected_item_root_view, "ana") != null);
        click(find(dialog(detail), R.id.unselected_item_root_view, "ana"));
        ((EditText) dialog(detail).findViewById(R.id.dialog_certificate_selection_password_edit_text)).setText("1234");
        clickDialogButton(detail, R.id.dialog_certificate_selection_pos_button);

        backToList(detail);
        assertEquals(context.getString(R.string.inbox_sign_signed), lastToast());
        assertEquals("WAITING", server.folderOf(101, 1));
    }

    @Test
    public void signByAHandDrawnSignaturePlacedOnTheDocument() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DigitalizedSignatureDialogTest.fixLocation();
        final DetailActivity_ detail = signTheContractWith(R.id.sign_type_digitalized_button);

        // the pad is added 50 ms after the dialog shows; draw one stroke and sign
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View pad = ((ViewGroup) dialog(detail).findViewById(R.id.digitalized_signature_frame_layout)).getChildAt(0);
        // One stroke: down at (20, 30), then a move and an up at (120, 90), at event times 1000,
        // 1050 and 1100 ms.
        DigitalizedSignatureDialogTest.touch(pad, MotionEvent.ACTION_DOWN, 1000, 20, 30, 0.3f);
        DigitalizedSignatureDialogTest.touch(pad, MotionEvent.ACTION_MOVE, 1050, 120, 90, 0.7f);
        DigitalizedSignatureDialogTest.touch(pad, MotionEvent.ACTION_UP, 1100, 120, 90, 0.7f);
        clickDialogButton(detail, R.id.digitalized_signature_sign_button);

        // the document opens in the viewer; a tap places the signature on it
        waitFor(() -> detail.pdfContainer.getVisibility() == View.VISIBLE && ((ViewGroup) detail.pdfContainer).getChildCount() > 0);
        View page = ((ViewGroup) detail.pdfContainer).getChildAt(0);
        // The page text carries a count in parentheses that goes from 0 to 1 after the tap, which
        // shows a signature was placed.
        assertTrue(shows(page, "digitalized_aux.pdf (0)"));
        // Only an ACTION_UP at (200, 300) is dispatched, so the page must place the signature on
        // that event alone.
        page.dispatchTouchEvent(MotionEvent.obtain(2000, 2000, MotionEvent.ACTION_UP, 200, 300, 0));
        assertTrue(shows(page, "digitalized_aux.pdf (1)"));

        // The confirm menu item finishes the signing with the placed signature.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_confirm_digitalized_signature));
        backToList(detail);
        assertEquals(context.getString(R.string.inbox_sign_signed), lastToast());
        assertEquals("WAITING", server.folderOf(101, 1));
    }

    @Test
    public void refusedLocationIsExplainedAndThePadOpensWithoutIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final DetailActivity_ detail = signTheContractWith(R.id.sign_type_digitalized_button);

        // The denial is fed straight to the activity's callback under request code 200, as if the
        // system dialog had been refused.
        detail.onRequestPermissionsResult(200, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> dialog(detail) != null && shows(dialog(detail), context.getString(R.string.inbox_location_permission_cabt_be_requested)));
        // Accepting the explanation must still open the signature pad, without location.
        clickDialogButton(detail, R.id.custom_dialog_positive_button);
        waitFor(() -> dialog(detail) != null && dialog(detail).findViewById(R.id.digitalized_signature_frame_layout) != null);
    }

    @Test
    @Config(shadows = ShadowKeyChainStore.class)
    public void signWithAKeyChainCertificate() throws Exception {
        // The test config swaps in ShadowKeyChainStore, and this helper places a certificate there
        // for the keychain button to use.
        putAnaInKeyChain();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final DetailActivity_ detail = signTheContractWith(R.id.sign_type_certificate_button);
        clickDialogButton(detail, R.id.dialog_certificate_keychain_button);

        backToList(detail);
        assertEquals(context.getString(R.string.inbox_sign_signed), lastToast());
        assertEquals("WAITING", server.folderOf(101, 1));
    }
}

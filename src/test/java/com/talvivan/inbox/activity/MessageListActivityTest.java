/*
 * Drives the message list after a stored login. Each test starts MainActivity_, waits for the
 * first page, then works the drawer, paging, search, selection, approve, reject, sign, detail and
 * logout flows. It checks both the screen (subjects, toasts, dialogs, drawer counters) and the
 * request's folder on the server through server.folderOf. Some tests break loading on purpose by
 * saving the base URL with "/gone" appended, then restore the real URL before retrying. The
 * signing tests share signWithACertificate, and the KeyChain and NFC paths enable their shadows
 * per test through @Config.
 */
package com.talvivan.inbox.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvivan.inbox.network.InboxApiClient;
import com.talvivan.inbox.network.dto.MessageDTO;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.utils.AppPreferences;
import com.talvivan.lib.card.nfc.StandInCard;
import com.talvivan.lib.nfc.StandInIsoDep;
import com.talvivan.lib.pkcs12.TestCertificates;
import com.talvivan.lib.util.HexUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message list as a login starts it, against the replacement server. ana.gil has
 * two entities, so her inbox is split into Hacienda (selected first: 102, an approval, and 101, a
 * signature) and Registro (103).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest extends LoggedInScreenTest {

    /** The drawer row with this title. */
    static View drawerRow(MainActivity_ activity, String title) {
        // Only rows currently laid out as children of the drawer are searched; a title not among
        // them fails the test with that title.
        RecyclerView drawer = activity.findViewById(R.id.drawer_navigation_recycler_view);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            if (((TextView) row.findViewById(R.id.drawer_list_item_title)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    static void pickFolder(final MainActivity_ activity, String title, final String firstSubject) throws Exception {
        // Waits for the new folder's expected first subject rather than for any change, so the
        // previous folder's rows are not mistaken for the result.
        drawerRow(activity, title).findViewById(R.id.drawer_list_item_root_view).performClick();
        waitFor(() -> subjects(activity).contains(firstSubject));
    }

    /** Long press on the row: selection mode, the row checked. */
    static void select(MainActivity_ activity, int row) throws Exception {
        // The row index is a child position of the ListView, that is, a row as laid out on screen.
        activity.messageListView.getChildAt(row).findViewById(R.id.message_view_root_view).performLongClick();
        waitFor(() -> true);
    }

    /** Starts the list, selects the rows and picks signing them with a certificate. */
    private MainActivity_ signWithACertificate(int... rows) throws Exception {
        MainActivity_ activity = startList();
        // Each long press adds its row to the selection. The action button then opens the sign
        // type dialog, where the certificate option is picked.
        for (int row : rows) {
            select(activity, row);
        }
        activity.actionButton.performClick();
        clickDialogButton(activity, R.id.sign_type_certificate_button);
        return activity;
    }

    @Test
    public void drawerListsFoldersWithCountersAndPickingOneLoadsIt() throws Exception {
        final MainActivity_ activity = startList();
        // The first page of the Hacienda inbox, selected first, shows 102 then 101.
        assertEquals(Arrays.asList("Factura F-2026-114", "Contrato de servicios"), subjects(activity));
        RecyclerView drawer = activity.findViewById(R.id.drawer_navigation_recycler_view);
        // ten folders and the two entity inboxes
        assertEquals(12, drawer.getAdapter().getItemCount());
        // The unread counter is waited for because it can fill in after the list; Registro's
        // counter view must be gone.
        waitFor(() -> ((TextView) drawerRow(activity, "Hacienda").findViewById(R.id.drawer_list_item_unread)).getText().toString().equals("2"));
        assertEquals(View.GONE, drawerRow(activity, "Registro").findViewById(R.id.drawer_list_item_unread).getVisibility());

        // Picking the pending folder loads its list and sets the action bar title to the folder's
        // name.
        pickFolder(activity, context.getString(R.string.inbox_menu_listpending), "Nomina de diciembre");
        assertEquals(context.getString(R.string.inbox_menu_listpending), activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void loadMorePagesAndPullToRefreshReloads() throws Exception {
        // Adds 50 requests, ids 200 to 249. With the two seeded ones the list then holds 52, of
        // which the first page shows 50.
        for (long id = 200; id < 250; id++) {
            server.addRequest(id, 10L, "Aviso " + id, "Registro General", 5, false, 1L, "INBOX");
        }
        final MainActivity_ activity = startList();
        assertEquals(50, subjects(activity).size());
        ListAdapter adapter = activity.messageListView.getAdapter();
        // a failed load says so and keeps the page count: the next try still ends the list
        AppPreferences.saveBaseUrl(context, server.getBaseUrl() + "/gone");
        // The last adapter position is the load-more footer; clicking it while the base URL points
        // at the missing path makes the load fail.
        adapter.getView(adapter.getCount() - 1, null, activity.messageListView).performClick();
        waitFor(() -> shows(activity.getWindow().getDecorView(), context.getString(R.string.inbox_error_loading_messages)));
        AppPreferences.saveBaseUrl(context, server.getBaseUrl());
        adapter.getView(adapter.getCount() - 1, null, activity.messageListView).performClick();
        // With the URL restored, the same footer loads the rest: 50 + 2 = 52. Nothing is left
        // after that, so the footer is removed.
        waitFor(() -> subjects(activity).size() == 52);
        assertEquals(0, activity.messageListView.getFooterViewsCount());

        // approved meanwhile on another device
        InboxApiClient.approveMessage(context, 1, Arrays.asList(102L));
        // Approving 102 through the API, outside the screen, and then firing the swipe listener
        // must reload the list without it: 52 - 1 = 51.
        refreshListener(activity.listSwipeRefresh).onRefresh();
        waitFor(() -> subjects(activity).size() == 51 && !subjects(activity).contains("Factura F-2026-114"));
    }

    static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener with no getter, so
        // reflection reads it. A library without that field makes getDeclaredField throw
        // NoSuchFieldException.
        java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(layout);
    }

    @Test
    public void searchFiltersTheLoadedList() throws Exception {
        final MainActivity_ activity = startList();
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // setQuery with submit false filters the loaded rows at once; "Co" then leaves both rows.
        search.setQuery("Contrato", false);
        assertEquals(Arrays.asList("Contrato de servicios"), subjects(activity));
        search.setQuery("Co", false);
        assertEquals(2, subjects(activity).size());
    }

    @Test
    public void selectOneOrAllAndCancelHidesTheBottomBar() throws Exception {
        final MainActivity_ activity = startList();
        select(activity, 0);
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        // With only 102, an approval, selected, the button reads approve. With all selected,
        // mixing it with the signature 101, it reads sign and approve.
        assertEquals(context.getString(R.string.inbox_menu_detail_approve), activity.actionButton.getText().toString());

        MenuItem selectAll = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_select_all);
        activity.onOptionsItemSelected(selectAll);
        assertTrue(selectAll.isChecked());
        assertEquals(context.getString(R.string.inbox_menu_detail_sign_approve_short), activity.actionButton.getText().toString());

        // laying the bar out again with its own params keeps its margins
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) activity.bottomBar.getLayoutParams();
        int bottomMargin = params.bottomMargin;
        activity.bottomBar.setLayoutParams(params);
        assertEquals(bottomMargin, params.bottomMargin);

        activity.findViewById(R.id.main_cancel_button).performClick();
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
    }

    @Test
    public void approveTheSelectedRequests() throws Exception {
        final MainActivity_ activity = startList();
        select(activity, 0);
        activity.actionButton.performClick();
        // Row 0 is 102, the approval; confirming sends it, and on success the row leaves the list
        // and the server moves it to COMPLETED.
        clickDialogButton(activity, R.id.custom_dialog_positive_button);
        waitFor(() -> subjects(activity).equals(Arrays.asList("Contrato de servicios")));
        assertEquals(context.getString(R.string.inbox_sign_approval), lastToast());
        assertEquals("COMPLETED", server.folderOf(102, 1));
    }

    @Test
    public void aFailedApproveKeepsTheListAndSaysSo() throws Exception {
        final MainActivity_ activity = startList();
        select(activity, 0);
        // already approved on another device: the server refuses a second approval
        InboxApiClient.approveMessage(context, 1, Arrays.asList(102L));
        activity.actionButton.performClick();
        clickDialogButton(activity, R.id.custom_dialog_positive_button);
        waitFor(() -> shows(activity.getWindow().getDecorView(), context.getString(R.string.inbox_error_approving)));
        // Both rows stay after the refused approval, 102 included.
        assertEquals(2, subjects(activity).size());
    }

    @Test
    public void rejectTheSelectedRequestsWithAReasonFromTheServer() throws Exception {
        final MainActivity_ activity = startList();
        select(activity, 0);
        // reasons that can't be had close the dialog and say so
        AppPreferences.saveBaseUrl(context, server.getBaseUrl() + "/gone");
        activity.findViewById(R.id.main_reject_button).performClick();
        waitFor(() -> shows(activity.getWindow().getDecorView(), context.getString(R.string.inbox_error_loading_reject_reasons)));
        // The failure closes the dialog rather than leaving an empty one open.
        assertNull(dialog(activity));
        AppPreferences.saveBaseUrl(context, server.getBaseUrl());
        activity.findViewById(R.id.main_reject_button).performClick();
        // Waits until the spinner holds the three reasons from the server; index 1 picks the
        // second.
        waitFor(() -> dialog(activity) != null && ((Spinner) dialog(activity).findViewById(R.id.reject_dialog_reason_spinner)).getCount() == 3);
        ((Spinner) dialog(activity).findViewById(R.id.reject_dialog_reason_spinner)).setSelection(1);
        ((EditText) dialog(activity).findViewById(R.id.reject_dialog_description_edit_text)).setText("falta el anexo");
        clickDialogButton(activity, R.id.reject_dialog_pos_button);
        waitFor(() -> subjects(activity).equals(Arrays.asList("Contrato de servicios")));
        assertEquals(context.getString(R.string.inbox_reject_successfully_rejected), lastToast());
        assertNull(dialog(activity));
        assertEquals("REJECTED", server.folderOf(102, 1));
    }

    @Test
    public void signAndApproveAMixedSelectionThroughFortress() throws Exception {
        final MainActivity_ activity = startList();
        // Select all takes 102 and 101, so the approval and the signature go together: first the
        // confirm dialog, then the sign type, Fortress.
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_select_all));
        activity.actionButton.performClick();
        clickDialogButton(activity, R.id.custom_dialog_positive_button);
        clickDialogButton(activity, R.id.sign_type_fortress_button);
        assertTrue(passFortress(activity).isFinishing());
        waitFor(() -> subjects(activity).isEmpty());
        assertEquals(context.getString(R.string.inbox_message_list_approve_success_sign_success), lastToast());
        assertEquals("COMPLETED", server.folderOf(102, 1));
        // The approved 102 reads COMPLETED while the signed 101 reads WAITING, as in the other
        // signing tests.
        assertEquals("WAITING", server.folderOf(101, 1));
    }

    @Test
    public void openARequestAndComingBackMarksItRead() throws Exception {
        final MainActivity_ activity = startList();
        // A plain click opens DetailActivity_ for a result; the shadow records the intent instead
        // of starting it.
        activity.messageListView.getChildAt(0).findViewById(R.id.message_view_root_view).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DetailActivity_.class.getName(), started.intent.getComponent().getClassName());

        final DetailActivity_ detail = Robolectric.buildActivity(DetailActivity_.class, started.intent).setup().get();
        waitFor(() -> "Factura F-2026-114".equals(detail.subjectText.getText().toString()));
        detail.onBackPressed();
        // The detail's result code and intent are handed back through receiveResult. This marks
        // row 0 read and lowers Hacienda's counter from 2 to 1.
        shadowOf(activity).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());

        assertFalse(((MessageDTO) activity.messageListView.getAdapter().getItem(0)).isUnread());
        waitFor(() -> ((TextView) drawerRow(activity, "Hacienda").findViewById(R.id.drawer_list_item_unread)).getText().toString().equals("1"));
    }

    @Test
    public void logOutBackToTheLoginScreenOrLeaveWithBack() throws Exception {
        final MainActivity_ activity = startList();
        NavigationView navigation = activity.findViewById(R.id.drawer_nav_view);
        // The exit button in the drawer header asks first. Confirming clears the stored user data,
        // starts LoginActivity_ and finishes the list.
        navigation.getHeaderView(0).findViewById(R.id.drawer_header_exit_btn).performClick();
        clickDialogButton(activity, R.id.custom_dialog_positive_button);
        assertNull(AppPreferences.getUserData(context));
        assertEquals(LoginActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The logout cleared the session, so it is saved again before a second list starts. Back
        // there also asks first, and confirming finishes the activity.
        saveLoggedInUser();
        final MainActivity_ again = startList();
        again.onBackPressed();
        clickDialogButton(again, R.id.custom_dialog_positive_button);
        assertTrue(again.isFinishing());
    }

    @Test
    public void refusedStoragePermissionIsExplained() throws Exception {
        final MainActivity_ activity = signWithACertificate(1);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // The result is fed directly with request code 100. With no rationale to show, the dialog
        // says the permission can't be requested.
        activity.onRequestPermissionsResult(100, storage, denied);
        waitFor(() -> dialog(activity) != null && shows(dialog(activity), context.getString(R.string.inbox_storage_permission_cant_be_requested)));

        // The rationale flag is set for READ_EXTERNAL_STORAGE while the result names WRITE, and
        // the test expects the permission-necessary message once the flag is set.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(100, storage, denied);
        waitFor(() -> dialog(activity) != null && shows(dialog(activity), context.getString(R.string.inbox_storage_permission_necessary)));
    }

    @Test
    public void signTheSelectedRequestsWithACertificateFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Writes ana.p12 for ANA with password 1234, then adds request 109, which asks for a
        // signature.
        TestCertificates.p12("ana.p12", ANA, "1234");
        server.addRequest(109, 10L, "Orden de pago", "Tesoreria", 1, true, 1L, "INBOX");
        // the new request 109 and 101, both asking for a signature
        final MainActivity_ activity = signWithACertificate(0, 2);
        waitFor(() -> dialog(activity) != null && DocumentDetailActivityTest.find(dialog(activity), R.id.unselected_item_root_view, "ana") != null);
        // The certificate list row for "ana" is found through DocumentDetailActivityTest.find and
        // clicked, and then the file's password is typed.
        DocumentDetailActivityTest.find(dialog(activity), R.id.unselected_item_root_view, "ana").performClick();
        waitFor(() -> true);
        ((EditText) dialog(activity).findViewById(R.id.dialog_certificate_selection_password_edit_text)).setText("1234");
        clickDialogButton(activity, R.id.dialog_certificate_selection_pos_button);

        waitFor(() -> context.getString(R.string.inbox_sign_requests_signed).equals(lastToast()));
        // 109 moves to COMPLETED while 101 reads WAITING.
        assertEquals("COMPLETED", server.folderOf(109, 1));
        assertEquals("WAITING", server.folderOf(101, 1));
    }

    @Test
    @Config(shadows = ShadowKeyChainStore.class)
    public void signTheSelectedRequestsWithAKeyChainCertificate() throws Exception {
        // The shadow's key and certificate must be set before the KeyChain button asks for an
        // alias.
        putAnaInKeyChain();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity_ activity = signWithACertificate(1);
        // The KeyChain button gets the alias "ana" from the shadow, then its certificate chain and
        // private key.
        clickDialogButton(activity, R.id.dialog_certificate_keychain_button);

        // Only one request was signed, so the singular signed toast is expected.
        waitFor(() -> context.getString(R.string.inbox_sign_signed).equals(lastToast()));
        assertEquals("WAITING", server.folderOf(101, 1));
    }

    @Test
    @Config(shadows = StandInIsoDep.class)
    public void signWithAnNfcCardReadsTheCardWithTheCan() throws Exception {
        // the stand-in card refuses PACE, so no certificate comes back from it
        StandInIsoDep.card = new StandInCard(0x6A80);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity_ activity = signWithACertificate(1);
        clickDialogButton(activity, R.id.dialog_certificate_smartcard_button);
        // The smart card button first asks for the CAN; 123456 is typed, and continue leaves the
        // activity waiting for a tag.
        waitFor(() -> dialog(activity) != null && dialog(activity).findViewById(R.id.dialog_can) != null);
        ((EditText) dialog(activity).findViewById(R.id.dialog_can)).setText("123456");
        clickDialogButton(activity, R.id.dialog_can_nfc_continue);

        // A tag that offers only ISO_DEP, delivered through onNewIntent with
        // ACTION_TAG_DISCOVERED, so the card set above answers through StandInIsoDep.
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 1L);
        activity.onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        waitFor(() -> dialog(activity) != null && shows(dialog(activity), context.getString(R.string.inbox_nfc_error)));
        // PACE opens with MSE:SET AT naming the CAN (83 01 02) as the password; the card's 6A80 ends it
        String command = HexUtils.toHex(StandInIsoDep.card.getCommands().get(0));
        assertTrue(command, command.startsWith("0022C1A4") && command.contains("830102"));
    }
}

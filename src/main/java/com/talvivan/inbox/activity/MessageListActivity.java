/*
 * Drives the inbox's main screen: a drawer of document folders (split per entity when enabled), a
 * paged list of the selected folder's messages, search, multi-selection, and bulk reject, approve
 * and sign actions. setupViews wires the toolbar, drawer and list, then calls loadFolder, which
 * fetches pageNumber*50 messages and shows either the list or the empty state, while loadCounters
 * refreshes the drawer's unread counts. Checked messages are split into approval ids and signature
 * ids, and confirmBulkAction routes them to approving, signing or both. Signing runs through a
 * stored certificate, a keychain, an NFC smartcard or a web view flow. Every sign, approve and
 * reject result handler reloads the folder, clears the selection and reloads the counters on
 * success. Server calls branch on whether the configured server version is at least 3.0.0.
 */
package com.talvivan.inbox.activity;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.Tag;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.normeno.chocolib.list.BindableAdapter;
import com.normeno.chocolib.list.ListEventListener;
import com.normeno.chocolib.widget.ExButton;
import com.normeno.chocolib.widget.ExLabel;
import com.talvivan.inbox.InboxSession;
import com.talvivan.inbox.adapter.DrawerAdapter;
import com.talvivan.inbox.adapter.DrawerItem;
import com.talvivan.inbox.dialogs.CanDialog;
import com.talvivan.inbox.dialogs.CanNfcDialog;
import com.talvivan.inbox.dialogs.CertificateSelectionDialog;
import com.talvivan.inbox.dialogs.MessageDialog;
import com.talvivan.inbox.dialogs.RejectBoundDialog;
import com.talvivan.inbox.dialogs.RejectDialog;
import com.talvivan.inbox.dialogs.SignTypeDialog;
import com.talvivan.inbox.dialogs.SignTypeDialogFragment;
import com.talvivan.inbox.network.InboxApiClient;
import com.talvivan.inbox.network.exception.ApiException;
import com.talvivan.inbox.network.dto.ConfigDTO;
import com.talvivan.inbox.network.dto.InboxUserDTO;
import com.talvivan.inbox.network.dto.MessageDTO;
import com.talvivan.inbox.network.dto.PrepareFortressInfoDTO;
import com.talvivan.inbox.network.dto.PrepareSignatureInfoDTO;
import com.talvivan.inbox.network.dto.RejectReasonDTO;
import com.talvivan.inbox.network.dto.SignInfoDTO;
import com.talvivan.inbox.network.dto.SignatureInfoCompleteDTO;
import com.talvivan.inbox.network.dto.SignatureInfoDTO;
import com.talvivan.inbox.network.dto.UserEntityDTO;
import com.talvivan.inbox.network.model.ErrorDetail;
import com.talvivan.inbox.network.model.InboxUser;
import com.talvivan.inbox.network.type.LoginType;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.utils.AppPreferences;
import com.talvivan.inbox.utils.InboxHelper;
import com.talvivan.inbox.utils.NoPaddingCardView;
import com.talvivan.inbox.utils.folder.DocumentState;
import com.talvivan.inbox.view.MessageView;
import com.talvivan.lib.api.facade.SignFacade;
import com.talvivan.lib.signing.keystore.SignatureRequest;
import com.talvivan.lib.util.FileNameUtil;
import com.talvivan.lib.util.exception.ErrorCode;
import com.talvivan.lib.util.exception.TalvivanException;
import com.talvivan.lib.util.listener.OperationListener;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends BaseSignActivity {

    Toolbar toolbar;

    DrawerLayout drawerLayout;

    SwipeRefreshLayout emptySwipeRefresh;

    RelativeLayout emptyLayout;

    SwipeRefreshLayout listSwipeRefresh;

    RelativeLayout listLayout;

    ListView messageListView;

    /**
     * Shown while any message is checked; onBackPressed tests its visibility to decide whether a
     * back press clears the selection or asks to exit.
     */
    NoPaddingCardView bottomBar;

    /**
     * Bottom-bar button whose label updateApproveButtonText sets from the mix of checked approval
     * and signature messages.
     */
    ExButton actionButton;

    /**
     * Drawer position to restore; when non-null, buildInboxItems selects it instead of the default
     * position.
     */
    Integer savedInboxIndex;

    /**
     * Position in inboxItems of the folder being shown; getSelectedItem reads it, and drawer
     * clicks and buildInboxItems write it.
     */
    int selectedInboxIndex = 0;
    private List<DrawerItem> inboxItems;
    /**
     * Messages of the current folder, replaced by fetchFolderMessages and grown by
     * onMessagesReceived; a null value after a load is reported as a load error.
     */
    private List<MessageDTO> messages;
    /**
     * Messages matching the current search; setAllChecked uses them while searchActive is true.
     */
    private ArrayList<MessageDTO> filteredMessages;

    private MenuItem searchMenuItem;
    /**
     * Checkable select-all menu entry; null while the current folder is not the inbox, hence the
     * null checks before each use.
     */
    private MenuItem selectAllItem;

    private SearchView searchView;

    private BindableAdapter<MessageDTO, MessageView> messageAdapter;

    private ListEventListener<MessageDTO> messageClickListener;

    /**
     * When true at setupViews time, a one-off success message follows the first load; the three
     * flags are checked in the order signed, rejected, approved, and only the first true one is
     * shown.
     */
    boolean signedPending = false;

    /**
     * Whether the running sign flow only signs (true) or also approves the checked approval
     * messages afterwards (false). startCertificateSign and startFortressRequest store it because
     * the certificate callbacks take no such argument.
     */
    boolean onlySigning;

    boolean rejectedPending = false;

    boolean approvedPending = false;

    private DrawerAdapter drawerAdapter;

    private CanDialog smartcardDialog;
    /**
     * Value typed in the smartcard dialog; null until submitted or after cancel, and
     * onTagDiscovered acts only while it is set.
     */
    private String smartcardPin;

    private SignTypeDialog selectorDialog;

    private ExLabel loadMoreView;

    /**
     * True while the search query has at least 3 characters; it makes setAllChecked act on
     * filteredMessages instead of messages.
     */
    private boolean searchActive = false;
    private RejectDialog rejectDialog;
    /**
     * Number of 50-message pages held in messages, starting at 1. Folder loads ask for
     * pageNumber*50 messages at once, so a refresh after loading more keeps every loaded page. A
     * drawer selection resets it to 1.
     */
    private int pageNumber = 1;
    /**
     * Reasons offered in the reject dialog; fetchRejectReasons sets this to null when loading
     * fails.
     */
    private ArrayList<RejectReasonDTO> rejectReasons = new ArrayList<>();

    /**
     * Returns the drawer item of the shown folder, or null before setupDrawer has built
     * inboxItems.
     */
    private DrawerItem getSelectedItem() {
        if (inboxItems != null) {
            return inboxItems.get(selectedInboxIndex);
        }
        return null;
    }

    /**
     * Folders are told apart by their subtitle, which holds the state's type name. Entity items
     * built for the inbox carry the INBOX type name too, so they count as inbox. Needs inboxItems
     * to be built first.
     */
    private boolean isInboxSelected() {
        return getSelectedItem().getSubtitle().equals(DocumentState.INBOX.getTypeName(getApplicationContext()));
    }

    /**
     * Both swipe layouts share one listener, so pulling either the list or the empty view runs the
     * same refresh.
     */
    private void setupSwipeRefresh() {
        int[] colorIds = getResources().getIntArray(R.array.blue_for_swipe_to_refresh);
        SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Closing the search first makes the reload show the full list rather than a stale
                // filter.
                MenuItemCompat.collapseActionView(searchMenuItem);
                if (selectAllItem != null && selectAllItem.isChecked()) {
                    selectAllItem.setChecked(false);
                }
                setAllSelected(false);
                // Reloads all pageNumber pages of the current folder in one request, then the
                // drawer counters.
                loadFolder(getSelectedItem(), pageNumber);
                loadCounters();
            }
        };
        listSwipeRefresh.setColorSchemeColors(colorIds);
        listSwipeRefresh.setOnRefreshListener(listener);

        emptySwipeRefresh.setColorSchemeColors(colorIds);
        emptySwipeRefresh.setOnRefreshListener(listener);
    }

    private void loadCounters() {
        ConfigDTO config = AppPreferences.getSignConfig(getApplicationContext());
        // Older servers have no counters endpoint, so unread messages are counted per folder
        if (!InboxHelper.isVersionAtLeast(config.getVersion(), "3.0.0")) {
            loadCountForState(DocumentState.INBOX);
            loadCountForState(DocumentState.WAITING);
        } else {
            // Servers at 3.0.0 or later return all counts with the user record in a single call.
            loadCountsFromServer();
        }
    }

    /**
     * Stops both refresh spinners, since either layout may have started the refresh, and drops the
     * load-more footer, because there is nothing to load after an empty list.
     */
    private void showEmptyState() {
        emptySwipeRefresh.setRefreshing(false);
        listSwipeRefresh.setRefreshing(false);

        emptyLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);

        if (messageListView.getFooterViewsCount() > 0) {
            messageListView.removeFooterView(loadMoreView);
        }
    }

    /**
     * Builds a fresh adapter over messages each time, so any filtered view is replaced by the full
     * list.
     */
    private void showMessageList() {
        emptyLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);

        // Removing the footer before the possible add keeps at most one footer on the list.
        if (messageListView.getFooterViewsCount() > 0) {
            messageListView.removeFooterView(loadMoreView);
        }

        // The adapter binds each MessageDTO to a MessageView and reports row events to
        // messageClickListener, which setupViews must create first.
        messageAdapter = new BindableAdapter<>(MessageDTO.class, MessageView.class, messages);
        messageAdapter.setListener(messageClickListener);

        // The footer is offered only when the server filled every requested slot. With pageNumber
        // 2 and exactly 100 messages it is added; with 97 it is not, since the folder has no more.
        if (messages.size() == pageNumber * 50) {
            messageListView.addFooterView(loadMoreView);
        }

        messageListView.setAdapter(messageAdapter);
        listSwipeRefresh.setRefreshing(false);
        emptySwipeRefresh.setRefreshing(false);
    }

    /**
     * Undoes a search: clears the selection and hands the full list back to the adapter. Does
     * nothing when messages is null or empty.
     */
    private void restoreMessages() {
        if (messages != null && messages.size() > 0) {
            if (selectAllItem != null) {
                selectAllItem.setChecked(false);
            }
            setAllSelected(false);
            messageAdapter.setItems(messages);
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The listener's first argument is switched on as an event kind, not a row index: 0 opens the
     * message, 1 toggles inbox selection mode, and 2 toggles the check mark.
     */
    private void createMessageClickListener() {
        messageClickListener = new ListEventListener<MessageDTO>() {
            @Override
            public void onEvent(int position, MessageDTO item, View view) {
                switch (position) {
                    case 0:
                        // Any visible checkbox means selection mode is on; a tap then checks the
                        // row instead of opening it.
                        boolean anyChecked = false;

                        for (MessageDTO message : messages) {
                            anyChecked = anyChecked || message.isCheckboxVisible();
                        }

                        if (!anyChecked) {
                            // Opens the detail with request code 100; onActivityResult uses that
                            // code to mark the message read when the detail returns
                            // RESULT_CANCELED.
                            DetailActivity_
                                    .builder(MessageListActivity.this)
                                    .setEntityId(getSelectedItem().getItemId())
                                    .setFolderType(getSelectedItem().getSubtitle())
                                    .setMessageId(item.getId().longValue())
                                    .setFolderIndex(new Integer(selectedInboxIndex))
                                    .setApproval(item.isApprovalAction())
                                    .startForResult(100);
                        } else {
                            toggleMessageChecked(item);
                        }
                        break;

                    case 1:
                        toggleMessageSelection(item);
                        break;

                    case 2:
                        toggleMessageChecked(item);
                        break;
                }
            }
        };
    }


    /**
     * Picks the label from the checked mix: approvals only, signatures only, or both. With nothing
     * of either kind checked, the label is left as it was.
     */
    private void updateApproveButtonText() {
        List<Long> approvalIds = getCheckedApprovalIds();
        List<Long> signIds = getCheckedSignIds();

        if (!approvalIds.isEmpty() && signIds.isEmpty()) {
            actionButton.setText(getString(R.string.inbox_menu_detail_approve));
        } else if (approvalIds.isEmpty() && !signIds.isEmpty()) {
            actionButton.setText(getString(R.string.inbox_menu_detail_sign));
        } else if (!approvalIds.isEmpty() && !signIds.isEmpty()) {
            actionButton.setText(getString(R.string.inbox_menu_detail_sign_approve_short));
        }
    }

    /**
     * On confirm the session is cleared, the login screen is started and this activity finishes;
     * cancel only closes the dialog.
     */
    private void confirmLogout() {
        final MessageDialog dialog = createInfoDialog(getString(R.string.inbox_global_alert_title), getString(R.string.inbox_message_list_logout_message));
        dialog.setPrimaryButton(getString(R.string.inbox_global_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setSecondaryButton(getString(R.string.inbox_menu_list_logout), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                InboxSession.clear(getApplicationContext());
                LoginActivity_.newBuilder(MessageListActivity.this).start();
                finish();
            }
        });
        showLoadingDialog(dialog);
    }

    /**
     * Asked from onBackPressed when neither the drawer nor a selection is open; confirm finishes
     * the activity.
     */
    private void confirmExit() {
        final MessageDialog dialog = createInfoDialog(getString(R.string.inbox_global_alert_title), getString(R.string.inbox_message_list_exit_app_message));
        dialog.setPrimaryButton(getString(R.string.inbox_global_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setSecondaryButton(getString(R.string.inbox_global_exit), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        showLoadingDialog(dialog);
    }

    /**
     * Builds one drawer item per DocumentState in enum order, each with a null item id. When
     * showEntities is set, one inbox item per entity, carrying that entity's id, is added right
     * after the INBOX item. Also sets selectedInboxIndex and marks that item as selected.
     */
    private List<DrawerItem> buildInboxItems(InboxUserDTO userData, boolean showEntities) {
        selectedInboxIndex = 0;

        List<UserEntityDTO> entities;

        if (showEntities) {
            // setupDrawer sets showEntities only when this list holds more than one entity, so it
            // is non-null whenever it is read.
            entities = userData.getEntities();
        } else {
            entities = null;
        }

        List<DrawerItem> list = new ArrayList<>();
        // Index of the last entity item added, shifts the priority of the following folders
        int entityOffset = 0;
        for (int i = 0; i < DocumentState.values().length; i++) {
            DrawerItem item = new DrawerItem();
            DocumentState state = DocumentState.values()[i];

            item.setTitle(state.getTitle(getApplicationContext()));
            item.setSubtitle(state.getTypeName(getApplicationContext()));
            item.setIconRes(state.getIconRes());
            item.setItemId(null);
            item.setPriority(i + entityOffset);
            list.add(item);

            // Entity items share the INBOX subtitle, so isInboxSelected and the counters treat
            // them as inbox folders; their item id is the entity id that the API calls send.
            if (showEntities && state == DocumentState.INBOX) {
                if (entities.size() == 1) {
                    item.setItemId(entities.get(0).getEntityId());
                } else {
                    // With several entities the default selection moves to position 1.
                    selectedInboxIndex = 1;
                    for (int j = 0; j < entities.size(); j++) {
                        UserEntityDTO entity = entities.get(j);
                        DrawerItem entityItem = new DrawerItem();
                        entityItem.setTitle(entity.getEntityName());
                        entityItem.setItemId(entity.getEntityId());
                        entityItem.setSubtitle(DocumentState.INBOX.getTypeName(getApplicationContext()));
                        entityItem.setPriority(j);
                        list.add(entityItem);
                        entityOffset = j;
                    }
                }
            }
        }

        // A saved position overrides the default; it must lie within the rebuilt list or the get
        // call below throws.
        if (savedInboxIndex != null) {
            selectedInboxIndex = savedInboxIndex;
        }
        list.get(selectedInboxIndex).setSelected(true);
        return list;
    }

    /**
     * Wires the drawer toggle into the toolbar, builds the folder items, and fills the navigation
     * header with the stored user name and email plus a logout button.
     */
    private void setupDrawer(ConfigDTO config, InboxUserDTO userData) {
        ActionBarDrawerToggle mDrawerToggle;

        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.inbox_menu_side_open, R.string.inbox_menu_side_close) {
        };

        drawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        // Entity items are shown only when the server config enables them and the user has more
        // than one entity.
        final boolean showEntities = config.isInboxByEntitiesEnabled() && userData.getEntities() != null && userData.getEntities().size() > 1;
        inboxItems = buildInboxItems(userData, showEntities);

        drawerAdapter = new DrawerAdapter(inboxItems, showEntities, new DrawerAdapter.OnDrawerItemClickListener() {
            @Override
            public void onDrawerItemSelected(DrawerItem item) {
                // Drawer click handler: moves the single selected mark to the clicked item, starts
                // again from page 1, and reloads that folder and the counters.
                int index = inboxItems.indexOf(item);

                for (DrawerItem drawerItem : inboxItems) {
                    drawerItem.setSelected(false);
                }
                inboxItems.get(index).setSelected(true);

                drawerAdapter.notifyDataSetChanged();
                pageNumber = 1;
                selectedInboxIndex = index;

                drawerLayout.closeDrawer(Gravity.LEFT);
                // Rebuilds the options menu, since onCreateOptionsMenu picks the select-all
                // variant by whether the new folder is the inbox.
                invalidateOptionsMenu();
                loadFolder(getSelectedItem(), pageNumber);
                loadCounters();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.drawer_navigation_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(drawerAdapter);
        NavigationView navigationView = (NavigationView) findViewById(R.id.drawer_nav_view);
        View drawerHeader = LayoutInflater.from(this).inflate(R.layout.view_drawer_header, null);
        ExLabel userName = (ExLabel) drawerHeader.findViewById(R.id.drawer_header_user_name);
        userName.setText(AppPreferences.getUserFullName(this));
        userName.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.top_left_menu_text));
        ExLabel userEmail = (ExLabel) drawerHeader.findViewById(R.id.drawer_header_user_email);
        userEmail.setText(AppPreferences.getUserData(this).getEmail());
        userEmail.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.top_left_menu_text));

        // The header's exit button logs out after confirmation rather than only closing the app.
        ImageButton exitButton = (ImageButton) drawerHeader.findViewById(R.id.drawer_header_exit_btn);
        exitButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.top_left_menu_icon));
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmLogout();
            }
        });
        exitButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
        drawerHeader.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.top_left_menu_background));

        navigationView.addHeaderView(drawerHeader);
    }

    /**
     * Selection-mode toggle that acts only in inbox folders. It flips the item, syncs select-all,
     * shows every checkbox, and leaves selection mode (checkboxes and bottom bar hidden) once
     * nothing is checked. Example: in a list of 3 where 2 are checked, checking the third turns
     * select-all on.
     */
    private void toggleMessageSelection(MessageDTO item) {
        if (isInboxSelected()) {
            bottomBar.setVisibility(View.VISIBLE);

            item.setChecked(!item.isChecked());

            if (!item.isChecked()) {
                if (selectAllItem != null) {
                    selectAllItem.setChecked(false);
                }
            } else {
                boolean allChecked = true;

                for (MessageDTO message : messages) {
                    allChecked = allChecked && message.isChecked();
                }

                if (allChecked) {
                    if (selectAllItem != null) {
                        selectAllItem.setChecked(true);
                    }
                }
            }
            for (MessageDTO msg : messages) {
                msg.setCheckboxVisible(true);
            }

            int checkedCount = 0;

            for (MessageDTO message : messages) {
                if (message.isChecked()) {
                    checkedCount++;
                }
            }

            if (checkedCount == 0) {
                for (MessageDTO msg : messages) {
                    msg.setCheckboxVisible(false);
                }
                bottomBar.setVisibility(View.GONE);
            }

            messageAdapter.notifyDataSetChanged();
        }

        updateApproveButtonText();
    }

    /**
     * Shows a plural or single progress message by the checked count, sends the reject with the
     * chosen reason and text, then closes the reject dialog.
     */
    private void rejectSelected(RejectReasonDTO reason, String extraInfo) {
        List<Long> messageIds = getCheckedIds();
        if (messageIds.size() > 1) {
            showCancelableInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_rejecting_plural));
        } else {
            showCancelableInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_rejecting_single));
        }
        rejectRequests(extraInfo, messageIds, reason);
        rejectDialog.dismiss();
    }

    /**
     * Leaves selection mode from outside: hides the bar, unticks select-all, and clears every
     * check and checkbox.
     */
    public void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
        if (selectAllItem != null) {
            selectAllItem.setChecked(false);
        }
        setAllSelected(false);
    }

    /**
     * While a search is active, only the filtered messages are checked or cleared, so select-all
     * never touches rows hidden by the search.
     */
    private void setAllChecked(boolean checked, boolean visible) {
        if (!searchActive) {
            setCheckedMessages(checked, visible, messages);
        } else {
            setCheckedMessages(checked, visible, filteredMessages);
        }
    }

    /**
     * Skips null or empty lists. The bottom bar follows checked, and the button label is refreshed
     * only when checkboxes are made visible.
     */
    private void setCheckedMessages(boolean checked, boolean visible, List<MessageDTO> items) {
        if (items != null && items.size() > 0) {
            bottomBar.setVisibility(checked ? View.VISIBLE : View.GONE);

            for (MessageDTO msg : items) {
                msg.setChecked(checked);
                msg.setCheckboxVisible(visible);
            }

            messageAdapter.notifyDataSetChanged();
        }

        if (visible) {
            updateApproveButtonText();
        }
    }

    /**
     * Collects the ids of every checked message in the full list, whether or not a search hides
     * it; reject uses these.
     */
    private List<Long> getCheckedIds() {
        List<MessageDTO> checkedItems = new ArrayList<MessageDTO>();
        List<Long> messageIds = new ArrayList<Long>();

        for (MessageDTO message : messages) {
            if (message.isChecked()) {
                checkedItems.add(message);
            }
        }

        for (MessageDTO messageDTO : checkedItems) {
            messageIds.add(messageDTO.getId());
        }
        return messageIds;
    }

    /**
     * Checked messages whose action is a signature; these ids go to every prepare and sign call.
     */
    private List<Long> getCheckedSignIds() {
        List<MessageDTO> checkedItems = new ArrayList<MessageDTO>();
        List<Long> messageIds = new ArrayList<Long>();

        for (MessageDTO message : messages) {
            if (message.isChecked() && message.isSignatureAction()) {
                checkedItems.add(message);
            }
        }

        for (MessageDTO messageDTO : checkedItems) {
            messageIds.add(messageDTO.getId());
        }
        return messageIds;
    }

    /**
     * Checked messages that need approval; after signing, approveMessage receives these when
     * onlySigning is false.
     */
    private List<Long> getCheckedApprovalIds() {
        List<MessageDTO> checkedItems = new ArrayList<MessageDTO>();
        List<Long> messageIds = new ArrayList<Long>();

        for (MessageDTO message : messages) {
            if (message.isChecked() && message.isApprovalAction()) {
                checkedItems.add(message);
            }
        }

        for (MessageDTO messageDTO : checkedItems) {
            messageIds.add(messageDTO.getId());
        }
        return messageIds;
    }

    /**
     * Routes the checked mix. Signatures alone sign with onlySigning true, approvals alone go to
     * confirmApprove, and both go through confirmApproveAndSign. With nothing checked, nothing
     * happens.
     */
    private void confirmBulkAction() {
        List<Long> approvalIds = getCheckedApprovalIds();
        List<Long> signIds = getCheckedSignIds();

        if (approvalIds.isEmpty() && !signIds.isEmpty()) {
            startSigning(true);
        } else if (!approvalIds.isEmpty() && signIds.isEmpty()) {
            confirmApprove(approvalIds);
        } else if (!approvalIds.isEmpty() && !signIds.isEmpty()) {
            confirmApproveAndSign();
        }
    }

    /**
     * After confirmation it signs with onlySigning false while approvals are still checked, so the
     * sign result path also approves them. The ids are read again at click time.
     */
    private void confirmApproveAndSign() {
        final MessageDialog dialog = createInfoDialog(getString(R.string.inbox_global_alert_title), getString(R.string.inbox_message_list_approve_sign_confirm));
        dialog.setPrimaryButton(getString(R.string.inbox_global_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissLoadingDialog();
            }
        });
        dialog.setSecondaryButton(getString(R.string.common_accept), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissLoadingDialog();
                if (getCheckedApprovalIds().size() > 0) {
                    startSigning(false);
                } else {
                    startSigning(true);
                }
            }
        });
        showLoadingDialog(dialog);
    }

    /**
     * The dialog is built and shown before any reasons arrive; fetchRejectReasons later fills it
     * or closes it. Dismissing it hides the keyboard after a delay.
     */
    private void showRejectDialog() {
        rejectDialog = RejectBoundDialog.newBuilder().withRejectReasons(rejectReasons).build();
        rejectDialog.setListener(new RejectDialog.RejectListener() {
            @Override
            public void onReject(final RejectReasonDTO reason, final String extraInfo) {
                rejectSelected(reason, extraInfo);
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
     * Tap-to-check toggle used in every folder: flips the item, syncs select-all, and hides the
     * bottom bar once no message is checked. Unlike toggleMessageSelection, it leaves checkbox
     * visibility alone.
     */
    private void toggleMessageChecked(MessageDTO item) {
        item.setChecked(!item.isChecked());

        bottomBar.setVisibility(View.VISIBLE);

        if (!item.isChecked()) {
            if (selectAllItem != null) {
                selectAllItem.setChecked(false);
            }
        } else {
            boolean allChecked = true;

            for (MessageDTO message : messages) {
                allChecked = allChecked && message.isChecked();
            }

            if (allChecked) {
                if (selectAllItem != null) {
                    selectAllItem.setChecked(true);
                }
            }
        }

        int msgCount = 0;
        for (MessageDTO message : messages) {
            if (message.isChecked()) {
                msgCount++;
            }
        }

        if (msgCount == 0) {
            bottomBar.setVisibility(View.GONE);
        }

        messageAdapter.notifyDataSetChanged();

        updateApproveButtonText();
    }

    /**
     * Picks the plural or single prompt by the id count; on accept it shows progress and approves
     * the ids captured when the dialog was built.
     */
    private void confirmApprove(final List<Long> requestIds) {
        MessageDialog dialog;
        if (requestIds.size() > 1) {
            dialog = createInfoDialog(getString(R.string.inbox_global_alert_title), getString(R.string.inbox_message_list_approve_plural_confirm));
        } else {
            dialog = createInfoDialog(getString(R.string.inbox_global_alert_title), getString(R.string.inbox_message_list_approve_confirm));
        }
        dialog.setPrimaryButton(getString(R.string.inbox_global_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissLoadingDialog();
            }
        });
        dialog.setSecondaryButton(getString(R.string.common_accept), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissLoadingDialog();
                if (requestIds.size() > 1) {
                    showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_approving_plural));
                } else {
                    showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_approving_single));
                }
                approveIds(requestIds);
            }
        });
        showLoadingDialog(dialog);
    }

    /**
     * Checking and showing checkboxes go together here, so passing false leaves selection mode
     * completely.
     */
    private void setAllSelected(boolean checked) {
        setAllChecked(checked, checked);
    }

    /**
     * Returns whether the query was applied. Three or more characters filter the list; shorter
     * queries, including an empty one, restore the full list and report false. Example: "ab"
     * returns false, "abc" filters.
     */
    private boolean filterMessages(String query) {
        boolean allowed = true;
        if (query.length() >= 3) {
            searchActive = true;
            filterBySearch(query);
        } else {
            allowed = false;
            searchActive = false;
            restoreMessages();
        }
        return allowed;
    }

    /**
     * Keeps the messages whose subject, author or date contains the query according to
     * FileNameUtil.contains. Selection is cleared only when something matched; with no match the
     * adapter shows an empty list. Does nothing while messages is null or empty.
     */
    private void filterBySearch(String query) {
        if (messages != null && messages.size() > 0) {
            filteredMessages = new ArrayList<MessageDTO>();
            for (MessageDTO item : messages) {
                boolean add = false;
                add = add || FileNameUtil.contains(item.getSubject(), query);
                add = add || FileNameUtil.contains(item.getAuthor(), query);
                add = add || FileNameUtil.contains(item.getDate(), query);

                if (add) {
                    filteredMessages.add(item);
                }
            }

            if (filteredMessages.size() > 0) {
                if (selectAllItem != null) {
                    selectAllItem.setChecked(false);
                }
                setAllSelected(false);
            }

            messageAdapter.setItems(filteredMessages);
            messageAdapter.notifyDataSetChanged();
        }
    }

    private void startFortressSign(boolean onlySigning) {
        startFortressRequest(onlySigning);
    }

    /**
     * onRequestPermissionsResult handles a grant for request code 100 by running startSigning
     * again.
     */
    private void startPlatformSign(boolean onlySigning) {
        if (checkStoragePermission()) {
            startCertificateSign(onlySigning);
        }
    }

    /**
     * Called after fetchFolderMessages. A null list is a failed load, so the empty state is shown
     * with an error; an empty list shows only the empty state.
     */
    public void onMessagesLoaded() {
        dismissInfoDialog();
        MenuItemCompat.collapseActionView(searchMenuItem);
        if (messages != null) {
            if (messages.isEmpty()) {
                showEmptyState();
            } else {
                showMessageList();
            }
        } else {
            showEmptyState();
            showErrorSnackbar(getString(R.string.inbox_error_loading_messages));
        }
    }

    /**
     * Handler of the load-more footer; clears the selection before appending the next page.
     */
    public void loadNextPage() {
        showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_loading_messages));
        setAllSelected(false);
        requestNextPage();
    }

    /**
     * Asks for the 50 messages after the last one held, passing its id as the cursor. Needs
     * messages to be non-empty, which holds because the footer exists only when messages holds
     * exactly pageNumber*50 items.
     */
    public void requestNextPage() {
        MessageDTO lastItem = messages.get(messages.size() - 1);
        ConfigDTO config = AppPreferences.getSignConfig(getApplicationContext());
        List<MessageDTO> newPage;

        if (InboxHelper.isVersionAtLeast(config.getVersion(), "3.0.0")) {
            newPage = InboxApiClient.getFolderMessages(this, AppPreferences.getUserId(MessageListActivity.this), getSelectedItem().getItemId(), getSelectedItem().getSubtitle(), Integer.valueOf(50), lastItem.getId());
        } else {
            newPage = InboxApiClient.getMessages(this, AppPreferences.getUserId(MessageListActivity.this), getSelectedItem().getSubtitle(), Long.valueOf(50L), lastItem.getId());
        }

        onMessagesReceived(newPage);
    }


    /**
     * Resets each drawer item's count to 0, then fills it from the user record. Entity items take
     * the entity counts, the plain inbox item takes the inbox count, and the waiting and expired
     * items take their own counts; other folders stay at 0. Nothing changes when the user record
     * is null.
     */
    public void loadCountsFromServer() {
        InboxUser user = InboxApiClient.getUser(getApplicationContext(), AppPreferences.getUserId(MessageListActivity.this));

        if (user != null) {
            DrawerItem item;
            for (int i = 0; i < inboxItems.size(); i++) {
                item = inboxItems.get(i);

                item.setUnreadCount(0);
                if (user.getEntityCounts() != null && item.getItemId() != null) {
                    // Entity counts arrive as ErrorDetail entries whose code is compared with the
                    // item's entity id and whose subcode gives the count. They are applied only
                    // when the overall inbox count is also present.
                    for (ErrorDetail error : user.getEntityCounts()) {
                        if (item.getItemId().equals(error.getCode()) && user.getInboxCount() != null) {
                            item.setUnreadCount(error.getSubcode().intValue());
                        }
                    }
                }

                if (DocumentState.INBOX.getTypeName(getApplicationContext()).equals(item.getSubtitle())) {
                    // Entity items carry an id, so only the inbox item without an entity takes the
                    // overall inbox count.
                    if (item.getItemId() == null) {
                        if (user.getInboxCount() != null) {
                            item.setUnreadCount(user.getInboxCount().intValue());
                        }
                    }
                }

                if (DocumentState.WAITING.getTypeName(getApplicationContext()).equals(item.getSubtitle())) {
                    if (user.getWaitingCount() != null) {
                        item.setUnreadCount(user.getWaitingCount().intValue());
                    }
                }

                if (DocumentState.EXPIRED.getTypeName(getApplicationContext()).equals(item.getSubtitle())) {
                    if (user.getExpiredCount() != null) {
                        item.setUnreadCount(user.getExpiredCount().intValue());
                    }
                }
            }

            notifyDrawerChanged();
        }
    }

    public void notifyDrawerChanged() {
        drawerAdapter.notifyDataSetChanged();
    }

    public void approveSelected() {
        confirmBulkAction();
    }

    /**
     * Opens the reject dialog at once, then loads its reasons into it.
     */
    public void loadRejectReasons() {
        showRejectDialog();
        fetchRejectReasons();
    }

    public void fetchRejectReasons() {
        List<RejectReasonDTO> reasons = InboxApiClient.getRejectReasons(this);
        // null when the reasons could not be had, which showRejectReasons reports
        rejectReasons = reasons != null? new ArrayList<RejectReasonDTO>() : null;
        if (reasons != null) {
            rejectReasons.addAll(reasons);
        }
        // Relies on rejectDialog having been set by showRejectDialog, which loadRejectReasons
        // calls first.
        showRejectReasons();
    }

    /**
     * With reasons, fills and reveals the dialog content; with null, closes the dialog and shows
     * an error.
     */
    public void showRejectReasons() {
        if (rejectReasons != null) {
            rejectDialog.setReasons(rejectReasons);
            rejectDialog.showContent();
        } else {
            rejectDialog.dismiss();
            showErrorSnackbar(getString(R.string.inbox_error_loading_reject_reasons));
        }
    }

    @Override
    public CertificateSelectionDialog.CertificateListener createCertificateListener() {
        return new CertificateSelectionDialog.CertificateListener() {
            @Override
            public void onKeychainSelected() {
                SignFacade.pickKeychainCertificate(MessageListActivity.this, new OperationListener() {
                    @Override
                    public void onError(int i, String s) {
                        // The numeric code is turned into an ErrorCode through its string form; an
                        // empty message means no snackbar is shown.
                        ErrorCode errorCode = ErrorCode.fromCode("" + i);
                        String errorMsg = InboxHelper.getErrorMessage(MessageListActivity.this, errorCode);
                        if (!TextUtils.isEmpty(errorMsg)) {
                            showErrorSnackbar(errorMsg);
                        }
                    }

                    @Override
                    public void onResult(SignatureRequest certificate) {
                        startSignRequest(certificate, onlySigning);
                    }
                });
            }

            @Override
            public void onCertificateSelected(SignatureRequest certificate, String pin) {
                showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_preparing_sign));
                signRequest(certificate, pin, onlySigning);
            }

            @Override
            public void onSmartcardSelected() {
                showPinDialog();
            }
        };
    }

    @Override
    protected InboxHelper.OperationType getLoginType() {
        // Tells the base activity that this screen works with the signature operation type.
        return InboxHelper.OperationType.SIGNATURE;
    }

    @Override
    protected void showPinDialog() {
        String lastCode = AppPreferences.getDnieCredential(getApplicationContext());
        smartcardDialog = CanNfcDialog
                .newBuilder()
                .withPreviousCan(lastCode)
                .build();

        smartcardDialog.setListener(new CanDialog.CanListener() {
            @Override
            public void onCancel() {
                smartcardPin = null;
            }

            @Override
            public void onSubmit(String pin) {
                smartcardPin = pin;
                // The value is stored and offered as previousCan when the dialog next opens.
                AppPreferences.saveDnieCredential(getApplicationContext(), smartcardPin);
            }
        });

        showLoadingDialog(smartcardDialog);
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        // A tag is used only after the dialog was submitted with a value. The submitted flag is
        // reset so that one submission does not handle a second tag.
        if (smartcardDialog != null && smartcardDialog.isSubmitted() && smartcardPin != null) {
            smartcardDialog.dismiss();
            smartcardDialog.setSubmitted(false);
            currentTag = tag;
            showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_smartcard_load));
            processTag(currentTag, smartcardPin);
        }
    }

    @Override
    public void processTag(Tag tag, String pin) {
        SignFacade.handleNfcTag(MessageListActivity.this, tag, pin);
        List<SignatureRequest> list = SignFacade.listAllCertificates(MessageListActivity.this);
        list = InboxHelper.filterByOperationType(list, InboxHelper.OperationType.SIGNATURE);
        dismissInfoDialog();
        showCertificates(list, BaseSignActivity.SignSource.NFC);
    }

    /**
     * Shows progress, clears the selection, puts the folder title in the action bar, then fetches
     * page*50 messages from the start of the folder.
     */
    public void loadFolder(DrawerItem drawerItem, int page) {
        showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_loading_messages));
        setAllSelected(false);
        this.getSupportActionBar().setTitle(drawerItem.getTitle());
        fetchFolderMessages(drawerItem, page);
    }

    /**
     * Null info means preparation failed. Otherwise the web view opens with request code 10,
     * carrying the selected entity id and onlySigning for the result.
     */
    public void openFortressWebView(PrepareFortressInfoDTO fortressInfo, boolean onlySigning) {
        dismissInfoDialog();
        if (fortressInfo != null) {
            WebViewActivity_
                    .builder(MessageListActivity.this)
                    .withUrl(fortressInfo.getUrl())
                    .withEntityId(getSelectedItem().getItemId())
                    .withOnlySigning(onlySigning)
                    .startForResult(10);

        } else {
            showErrorSnackbar(getString(R.string.inbox_error_preparing_sign));
        }
    }


    @Deprecated
    public void loadCountForState(DocumentState state) {
        List<MessageDTO> messages;
        messages = InboxApiClient.getMessages(this, AppPreferences.getUserId(MessageListActivity.this), state.getTypeName(getApplicationContext()), Long.valueOf(500L), null);

        if (messages != null) {
            int count = 0;

            for (MessageDTO message : messages) {
                if (message.isUnread()) {
                    count++;
                }
            }
            DrawerItem item;
            for (int i = 0; i < inboxItems.size(); i++) {
                item = inboxItems.get(i);
                if (item.getSubtitle().equals(state.getTypeName(getApplicationContext()))) {
                    item.setUnreadCount(count);
                    notifyDrawerChanged();
                }
            }
        }
    }

    /**
     * Checks that the certificate belongs to the logged-in user before preparing. A mismatch, or a
     * library exception, closes progress and shows an error.
     */
    protected void signRequest(SignatureRequest request, String pin, boolean onlySigning) {
        InboxUserDTO user = AppPreferences.getUserData(getApplicationContext());
        try {
            showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_preparing_sign));
            boolean hasCertificate = InboxHelper.isCertificateAllowed(getApplicationContext(), request, pin, user);
            if (hasCertificate) {
                submitSignRequest(request, pin, onlySigning, getSelectedItem().getItemId());
            } else {
                dismissInfoDialog();
                showErrorSnackbar(getString(R.string.inbox_sign_certificate_other_user));
            }
        } catch (TalvivanException e) {
            dismissInfoDialog();
            e.printStackTrace();
            showTalvivanError(e);
        }
    }

    /**
     * Prepares the checked signature ids on the server, adding login type and entity id from 3.0.0
     * on, then signs the prepared data. A preparation ApiException is shown through
     * showPrepareSignError.
     */
    public void submitSignRequest(SignatureRequest request, String pin, boolean onlySigning, Long entityId) {
        try {
            String version = AppPreferences.getSignConfig(getApplicationContext()).getVersion();
            List<PrepareSignatureInfoDTO> preparedInfoList;
            List<Long> ids = getCheckedSignIds();

            if (InboxHelper.isVersionAtLeast(version, "3.0.0")) {
                preparedInfoList = InboxApiClient.prepareSignatures(this, AppPreferences.getUserId(MessageListActivity.this), ids, LoginType.PLATFORM, entityId);
            } else {
                preparedInfoList = InboxApiClient.prepareSignaturesOrThrow(this, AppPreferences.getUserId(MessageListActivity.this), ids);
            }

            signPreparedInfosOrShowError(preparedInfoList, ids, request, pin, onlySigning, entityId);
        } catch (ApiException er) {
            showPrepareSignError(er);
        }
    }

    /**
     * Keychain path: closes the certificate dialog if it is visible, then signs with no pin.
     */
    public void startSignRequest(SignatureRequest certificate, boolean onlySigning) {
        if (certificateDialog.isVisible()) {
            certificateDialog.dismiss();
        }
        showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_preparing_sign));
        signRequest(certificate, null, onlySigning);
    }

    /**
     * Shows the readable message for the exception; showTalvivanErrorWithTrace further down also
     * prints the stack trace.
     */
    public void showTalvivanError(TalvivanException e) {
        dismissInfoDialog();
        showErrorSnackbar(InboxHelper.getExceptionMessage(this, e));
    }


    /**
     * On success, shows a plural or single message, reloads all pageNumber pages, clears the
     * selection and refreshes the counters. A null body only shows an error, and the checks stay
     * in place.
     */
    public void onApproveResult(ResponseBody signResult, int selectedCount) {
        dismissInfoDialog();
        if (signResult != null) {
            if (selectedCount > 1) {
                showSuccessMessage(getString(R.string.inbox_sign_requests_approval));
            } else {
                showSuccessMessage(getString(R.string.inbox_sign_approval));
            }
            loadFolder(getSelectedItem(), pageNumber);
            setAllSelected(false);
            loadCounters();
        } else {
            if (selectedCount > 1) {
                showErrorSnackbar(getString(R.string.inbox_error_approving_multi));
            } else {
                showErrorSnackbar(getString(R.string.inbox_error_approving));
            }
        }
    }

    /**
     * Reports both parts separately. Any success reloads the folder and counters, with a success
     * message when both worked or an info message naming the part that failed; only when both are
     * null is nothing reloaded.
     */
    public void onApproveAndSignResult(ResponseBody signResult, ResponseBody approvalResult) {
        dismissInfoDialog();
        if (signResult != null && approvalResult != null) {
            loadFolder(getSelectedItem(), pageNumber);
            setAllSelected(false);
            loadCounters();
            showSuccessMessage(getString(R.string.inbox_message_list_approve_success_sign_success));
        } else if (signResult != null && approvalResult == null) {
            loadFolder(getSelectedItem(), pageNumber);
            setAllSelected(false);
            loadCounters();
            showInfoMessage(getString(R.string.inbox_message_list_approve_error_sign_success));
        } else if (signResult == null && approvalResult != null) {
            loadFolder(getSelectedItem(), pageNumber);
            setAllSelected(false);
            loadCounters();
            showInfoMessage(getString(R.string.inbox_message_list_approve_success_sign_error));
        } else {
            showErrorSnackbar(getString(R.string.inbox_message_list_approve_error_sign_error));
        }
    }

    /**
     * Sends the reject with the reason's id, so reason must be non-null; onRejectResult treats a
     * null body as failure.
     */
    public void rejectRequests(String extraInfo, List<Long> requestIds, RejectReasonDTO reason) {
        int selectedCount = requestIds.size();
        ResponseBody signResult = InboxApiClient.rejectRequests(this, AppPreferences.getUserId(MessageListActivity.this), extraInfo, requestIds, reason.getId().longValue());
        onRejectResult(signResult, selectedCount);
    }

    /**
     * Appends a fetched page and counts it in pageNumber. Example: 50 held and 30 arrive, so 80
     * are held, pageNumber becomes 2, and 80 < 100 removes the footer. Reapplying the current
     * query restores or refilters the list, which also clears the selection; a null page only
     * shows an error and leaves pageNumber unchanged.
     */
    public void onMessagesReceived(List<MessageDTO> messages) {
        dismissInfoDialog();
        if (messages != null) {
            pageNumber += 1;
            this.messages.addAll(messages);

            if (this.messages.size() < pageNumber * 50) {
                messageListView.removeFooterView(loadMoreView);
            }

            // An empty query sends the adapter the full list again through restoreMessages, so the
            // new rows appear.
            filterMessages(searchView.getQuery().toString());
        } else {
            showErrorSnackbar(getString(R.string.inbox_error_loading_messages));
        }
    }

    /**
     * Report path for 3.0.0 and later: sends the signatures with the entity id, then reports
     * signing alone, or also approves the checked approval ids and reports both.
     */
    public void submitSignInfos(List<SignInfoDTO> signInfos, Long entityId, boolean onlySigning, int requestCount) {
        ResponseBody signResult = InboxApiClient.signPlatform(this, AppPreferences.getUserId(MessageListActivity.this), signInfos, entityId, LoginType.PLATFORM);
        if (onlySigning) {
            onSignResult(signResult, requestCount);
        } else {
            ResponseBody approvalResult = InboxApiClient.approveMessage(this, AppPreferences.getUserId(MessageListActivity.this), getCheckedApprovalIds());
            onApproveAndSignResult(signResult, approvalResult);
        }
    }

    /**
     * Ends the web view flow with the returned signature id for every checked signature id,
     * choosing the call that takes an entity id from 3.0.0 on.
     */
    public void signRequests(List<Long> ids, String signatureId, Long entityId, boolean onlySigning) {
        int selectedCount = ids.size();
        ResponseBody signResult;
        if (InboxHelper.isVersionAtLeast(AppPreferences.getSignConfig(getApplicationContext()).getVersion(), "3.0.0")) {
            signResult = InboxApiClient.signFortress(this, AppPreferences.getUserId(MessageListActivity.this), ids, entityId, signatureId);
        } else {
            signResult = InboxApiClient.signatureFortress(this, AppPreferences.getUserId(MessageListActivity.this), ids, signatureId);
        }
        if (onlySigning) {
            onSignResult(signResult, selectedCount);
        } else {
            ResponseBody approvalResult = InboxApiClient.approveMessage(this, AppPreferences.getUserId(MessageListActivity.this), getCheckedApprovalIds());
            onApproveAndSignResult(signResult, approvalResult);
        }
    }

    /**
     * Signs every prepared request in one library call. The requests' temporary ids are joined
     * with ';' and passed in the pin field, and the returned string is split on ';' and paired
     * with the requests by position. Example: temporary ids a, b, c are sent as "a;b;c", and the
     * reply's three parts go to the requests in that order. The pairing needs at least one reply
     * part per prepared request.
     */
    public void signPreparedInfos(List<PrepareSignatureInfoDTO> preparedInfoList, List<Long> requestIds, SignatureRequest request, String pin, Long entityId, boolean onlySigning) {
        try {
            com.talvivan.lib.model.SignatureRequest signOperation = createCredentials();
            ArrayList<String> signatureIds = new ArrayList<>(preparedInfoList.size());

            for (PrepareSignatureInfoDTO preparedInfo : preparedInfoList) {
                signatureIds.add(preparedInfo.getTemporalTalvivanId());
            }

            String allLines = TextUtils.join(";", signatureIds);
            signOperation.setPin(allLines);
            String[] createSignatureIds = SignFacade.signHashAndRelease(MessageListActivity.this, signOperation, request, pin).split(";");

            int counter = 0;

            List<SignInfoDTO> signatures = new ArrayList<SignInfoDTO>();

            for (PrepareSignatureInfoDTO preparedInfo : preparedInfoList) {
                signatures.add(new SignInfoDTO(preparedInfo.getRequestId(), createSignatureIds[counter]));
                counter++;
            }

            // Servers from 3.0.0 on get the request-to-signature pairs; older ones get the raw
            // array through submitSignatures.
            ConfigDTO config = AppPreferences.getSignConfig(getApplicationContext());
            if (InboxHelper.isVersionAtLeast(config.getVersion(), "3.0.0")) {
                submitSignInfos(signatures, entityId, onlySigning, requestIds.size());
            } else {
                submitSignatures(createSignatureIds, requestIds, onlySigning);
            }
        } catch (TalvivanException e) {
            showTalvivanErrorWithTrace(e);
        }
    }

    /**
     * A null list means the server prepared nothing, so progress is closed and an error is shown.
     */
    public void signPreparedInfosOrShowError(List<PrepareSignatureInfoDTO> preparedInfoList, List<Long> requestIds, SignatureRequest request, String pin, boolean onlySigning, Long entityId) {
        if (preparedInfoList != null) {
            signPreparedInfos(preparedInfoList, requestIds, request, pin, entityId, onlySigning);
        } else {
            dismissInfoDialog();
            showErrorSnackbar(getString(R.string.inbox_error_preparing_sign));
        }
    }

    /**
     * Shown when more than one method is enabled; the chosen method starts with the onlySigning
     * value captured here.
     */
    public void chooseSigningMethod(final boolean onlySigning, final ArrayList<LoginType> signingMethods) {
        selectorDialog = SignTypeDialogFragment
                .builder()
                .setAvailableTypes(signingMethods)
                .build();
        selectorDialog.setListener(new SignTypeDialog.SignTypeListener() {
            @Override
            public void onCertificateSelected() {
                startPlatformSign(onlySigning);
            }

            @Override
            public void onDigitalizedSelected() {

            }

            @Override
            public void onFortressSelected() {
                startFortressSign(onlySigning);
            }
        });
        showLoadingDialog(selectorDialog);
    }

    /**
     * Report path for older servers: builds one info per request id, taking the signature id at
     * the same index, and uses the complete DTO type when isVersionAtLeast26 holds. The success
     * wording counts signature ids, not request ids.
     */
    @Deprecated
    public void submitSignatures(String[] createSignatureIds, List<Long> requestIds, boolean onlySigning) {
        ResponseBody signResult;

        int selectedCount = createSignatureIds.length;

        List<SignatureInfoDTO> signatureInfoList = new ArrayList<SignatureInfoDTO>();
        for (int i = 0; i < requestIds.size(); i++) {
            SignatureInfoDTO info;

            if (InboxHelper.isVersionAtLeast26(getApplicationContext())) {
                info = new SignatureInfoCompleteDTO(false);
            } else {
                info = new SignatureInfoDTO();
            }

            info.setRequestId(requestIds.get(i));
            info.setTalvivanSignatureId(createSignatureIds[i]);
            signatureInfoList.add(info);
        }


        signResult = InboxApiClient.reportSignatures(this, AppPreferences.getUserId(MessageListActivity.this), signatureInfoList);

        if (onlySigning) {
            onSignResult(signResult, selectedCount);
        } else {
            ResponseBody approveResult = InboxApiClient.approveMessage(this, AppPreferences.getUserId(MessageListActivity.this), getCheckedApprovalIds());
            onApproveAndSignResult(signResult, approveResult);
        }
    }

    /**
     * Replaces messages with the first page*50 of the folder, scoped to the entity from 3.0.0 on;
     * onMessagesLoaded reports a null result as a load error.
     */
    public void fetchFolderMessages(DrawerItem drawerItem, int page) {
        ConfigDTO config = AppPreferences.getSignConfig(getApplicationContext());
        if (InboxHelper.isVersionAtLeast(config.getVersion(), "3.0.0")) {
            messages = InboxApiClient.getFolderMessages(this, AppPreferences.getUserId(MessageListActivity.this), drawerItem.getItemId(), drawerItem.getSubtitle(), Integer.valueOf(page * 50), null);
        } else {
            messages = InboxApiClient.getMessages(this, AppPreferences.getUserId(MessageListActivity.this), drawerItem.getSubtitle(), Long.valueOf(page * 50), null);
        }

        onMessagesLoaded();
    }

    public void showTalvivanErrorWithTrace(TalvivanException e) {
        dismissInfoDialog();
        showErrorSnackbar(InboxHelper.getExceptionMessage(MessageListActivity.this, e));
        e.printStackTrace();
    }

    /**
     * On success, shows a plural or single message, reloads all pageNumber pages, clears the
     * selection and refreshes the counters. On failure only an error is shown.
     */
    public void onSignResult(ResponseBody signResult, int selectedCount) {
        dismissInfoDialog();
        if (signResult != null) {
            if (selectedCount > 1) {
                showSuccessMessage(getString(R.string.inbox_sign_requests_signed));
            } else {
                showSuccessMessage(getString(R.string.inbox_sign_signed));
            }
            loadFolder(getSelectedItem(), pageNumber);
            setAllSelected(false);
            loadCounters();
        } else {
            if (selectedCount > 1) {
                showErrorSnackbar(getString(R.string.inbox_error_marking_sign_multi));
            } else {
                showErrorSnackbar(getString(R.string.inbox_error_marking_sign));
            }
        }
    }

    /**
     * Approves the ids in one call; the id count picks plural or single wording.
     */
    public void approveIds(List<Long> ids) {
        ResponseBody signResult = InboxApiClient.approveMessage(this, AppPreferences.getUserId(MessageListActivity.this), ids);
        onApproveResult(signResult, ids.size());
    }


    /**
     * Collects the methods enabled in the config. Exactly one starts directly, several open the
     * chooser, and none does nothing.
     */
    public void startSigning(final boolean onlySigning) {
        ArrayList<LoginType> signingMethods = new ArrayList<>();
        ConfigDTO config = AppPreferences.getSignConfig(this);

        if (config.isPlatformEnabled()) {
            signingMethods.add(LoginType.PLATFORM);
        }
        if (config.isFortressEnabled()) {
            signingMethods.add(LoginType.FORTRESS);
        }
        if (signingMethods.size() == 1) {
            switch (signingMethods.get(0)) {
                case PLATFORM:
                    startPlatformSign(onlySigning);
                    break;
                case FORTRESS:
                    startFortressSign(onlySigning);
                    break;
            }
        } else if (signingMethods.size() > 1) {
            chooseSigningMethod(onlySigning, signingMethods);
        }
    }

    /**
     * Reads the web view's result extras. A missing entity id reads as 0, since Bundle.getLong
     * defaults to 0, and without a result extra nothing happens.
     */
    void handleSignActivityResult(Intent data) {
        if (data != null && data.hasExtra("result")) {
            String signatureId = data.getExtras().getString("result");
            boolean onlySigning = data.getExtras().getBoolean("only_signing");
            Long entityId = data.getExtras().getLong("entity_id");
            showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_signing_single));
            signRequests(getCheckedSignIds(), signatureId, entityId, onlySigning);
        }
    }

    /**
     * Same shape as onApproveResult for rejects, but failures go through showErrorMessage.
     */
    public void onRejectResult(ResponseBody signResult, int selectedCount) {
        dismissInfoDialog();
        if (signResult != null) {
            if (selectedCount > 1) {
                showSuccessMessage(getString(R.string.inbox_reject_successfully_rejected_plural));
            } else {
                showSuccessMessage(getString(R.string.inbox_reject_successfully_rejected));
            }
            loadFolder(getSelectedItem(), pageNumber);
            setAllSelected(false);
            loadCounters();
        } else {
            if (selectedCount > 1) {
                showErrorMessage(getString(R.string.inbox_error_rejecting_plural));
            } else {
                showErrorMessage(getString(R.string.inbox_error_rejecting));
            }
        }
    }

    /**
     * Stores onlySigning for the certificate callbacks, then lists the stored P12 certificates
     * under the CERT source.
     */
    public void startCertificateSign(boolean onlySigning) {
        this.onlySigning = onlySigning;
        List<SignatureRequest> requests = SignFacade.listP12Certificates(MessageListActivity.this);
        showCertificates(requests, BaseSignActivity.SignSource.CERT);
    }

    /**
     * Prepares web signing for the checked signature ids, passing the app URL with
     * /fortressServlet appended, then opens the web view with the result.
     */
    public void startFortressRequest(boolean onlySigning) {
        this.onlySigning = onlySigning;
        showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_preparing_sign));
        String fortressUrl = AppPreferences.getAppUrl(this) + "/fortressServlet";

        PrepareFortressInfoDTO fortressInfo;

        String version = AppPreferences.getSignConfig(getApplicationContext()).getVersion();
        if (InboxHelper.isVersionAtLeast(version, "3.0.0")) {
            fortressInfo = InboxApiClient.prepareSign(this, AppPreferences.getUserId(MessageListActivity.this), getCheckedSignIds(), fortressUrl, getSelectedItem().getItemId());
        } else {
            fortressInfo = InboxApiClient.prepareFortressInfo(this, AppPreferences.getUserId(MessageListActivity.this), getCheckedSignIds(), fortressUrl);
        }

        openFortressWebView(fortressInfo, onlySigning);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (messages != null && data != null && requestCode == 100 && resultCode == RESULT_CANCELED) {
            long messageId = data.getLongExtra("activityMessageId", 0L);

            for (MessageDTO messageDTO : messages) {
                if (messageDTO.getId().equals(messageId)) {
                    messageDTO.setUnread(false);
                }
            }

            messageAdapter.setItems(messages);
            messageAdapter.notifyDataSetChanged();
            loadCounters();
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            if (bottomBar.getVisibility() == View.VISIBLE) {
                setAllSelected(false);
                if (selectAllItem != null && selectAllItem.isChecked()) {
                    selectAllItem.setChecked(false);
                }
                messageAdapter.notifyDataSetChanged();
                bottomBar.setVisibility(View.GONE);
            } else {
                confirmExit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isInboxSelected()) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            selectAllItem = menu.findItem(R.id.action_select_all);
            selectAllItem.setCheckable(true);
        } else {
            selectAllItem = null;
            getMenuInflater().inflate(R.menu.menu_main_no_check, menu);
        }

        searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return filterMessages(newText);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                restoreMessages();
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_all:
                if (messages != null && messages.size() > 0) {
                    item.setChecked(!item.isChecked());
                    setAllChecked(item.isChecked(), true);
                }
                break;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (getCheckedApprovalIds().size() > 0) {
                        startSigning(false);
                    } else {
                        startSigning(true);
                    }
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showStoragePermissionRationale();
                } else {
                    showStoragePermissionDenied();
                }
                break;
        }
    }

    /**
     * Order matters here. The action bar must exist before loadFolder sets its title, the click
     * listener and load-more footer before showMessageList uses them, and setupDrawer before
     * getSelectedItem.
     */
    public void setupViews() {
        setSupportActionBar(toolbar);

        setupSwipeRefresh();

        createMessageClickListener();

        loadMoreView = (ExLabel) LayoutInflater.from(this).inflate(R.layout.view_load_more_item, null, false);
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextPage();
            }
        });

        setupDrawer(AppPreferences.getSignConfig(this), AppPreferences.getUserData(this));

        loadFolder(getSelectedItem(), pageNumber);
        loadCounters();

        if (signedPending) {
            showSuccessMessage(getString(R.string.inbox_sign_signed));
        } else if (rejectedPending) {
            showSuccessMessage(getString(R.string.inbox_reject_successfully_rejected));
        } else if (approvedPending) {
            showSuccessMessage(getString(R.string.inbox_sign_approval));
        }
    }
}

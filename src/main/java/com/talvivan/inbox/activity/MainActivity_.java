/*
 * Wraps MessageListActivity so that most of its operations run either on the main thread through
 * UiThreadExecutor or as a worker task through BackgroundExecutor. Each wrapper calls the base
 * method with the same arguments. During onCreate, this activity's own OnViewChangedNotifier is
 * made current, the activity registers with it and reads the launch extras, and only then does the
 * base onCreate run. After that, activity_main is set as the content. Each setContentView overload
 * then fires the notifier, which calls onViewChanged to assign the base view fields and click
 * listeners before setupViews. MainActivityBuilder writes the extras that readExtras later copies
 * into the base fields, both at creation and on each setIntent.
 */
package com.talvivan.inbox.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.normeno.chocolib.widget.ExButton;
import com.talvivan.inbox.InboxBaseActivity.ActionListener;
import com.talvivan.inbox.adapter.DrawerItem;
import com.talvivan.inbox.network.exception.ApiException;
import com.talvivan.inbox.network.dto.MessageDTO;
import com.talvivan.inbox.network.dto.PrepareFortressInfoDTO;
import com.talvivan.inbox.network.dto.PrepareSignatureInfoDTO;
import com.talvivan.inbox.network.dto.RejectReasonDTO;
import com.talvivan.inbox.network.dto.SignInfoDTO;
import com.talvivan.inbox.network.type.LoginType;
import com.talvivan.inbox.utils.NoPaddingCardView;
import com.talvivan.inbox.utils.SnackbarWrapper;
import com.talvivan.inbox.utils.folder.DocumentState;
import com.talvivan.lib.signing.keystore.SignatureRequest;
import com.talvivan.lib.util.exception.TalvivanException;

import okhttp3.ResponseBody;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes most MessageListActivity operations onto the right thread, binds layout views after each
 * content change, and reads launch extras into the base-class fields. Methods overridden here keep
 * their base-class bodies; only where they run changes.
 */
public final class MainActivity_ extends MessageListActivity implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this activity. Listeners registered while it is the current static
     * notifier (during onCreate) are told of a view change each time a setContentView overload
     * here calls notifyViewChanged on it.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    /**
     * Entry point for starting this activity. The builder targets MainActivity_ and stores extras
     * under the same keys readExtras looks for, so a value set here reaches the base fields after
     * launch, or after setIntent.
     */
    public static MainActivityBuilder intentBuilder(Context context) {
        return new MainActivityBuilder(context);
    }

    /**
     * Must run while viewInjector is the current notifier, because the static register call adds
     * this activity to whichever notifier is current; called at another time, onViewChanged would
     * not be bound to this activity's notifier. Extras are read here, before super.onCreate, so
     * the base onCreate already sees savedInboxIndex and the pending flags.
     */
    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        readExtras();
    }

    /**
     * The base handling always runs first. Only request code 10 also goes to
     * handleSignActivityResult, with data passed as received; Android may deliver it as null. Any
     * other code, for example 11, stops after the base call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                handleSignActivityResult(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes viewInjector current and returns the notifier it displaced. The
        // later call puts that one back, so registrations made by other code after onCreate do not
        // land on this activity's notifier.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // Content is set only after super.onCreate, so the view fields bound in onViewChanged are
        // still unset while the base onCreate runs. This call, through the override below,
        // triggers the first binding.
        setContentView(com.talvivan.inbox.sura.R.layout.activity_main);
    }

    /**
     * The base body is handed to UiThreadExecutor with zero delay, so it runs on the main thread
     * even when a worker task calls this method.
     */
    @Override
    public void onMessagesLoaded() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.onMessagesLoaded();
            }
        }
                , 0L);
    }

    /**
     * Main-thread wrapper, unlike requestNextPage just below, which goes to a worker.
     */
    @Override
    public void loadNextPage() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.loadNextPage();
            }
        }
                , 0L);
    }

    /**
     * The base body runs as a BackgroundExecutor task, so this method returns before that body
     * finishes, and the body must not change views itself. Any Throwable it throws is caught and
     * passed to the default uncaught-exception handler, so the failure surfaces as it would on a
     * plain thread instead of staying inside the executor.
     */
    @Override
    public void requestNextPage() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainActivity_.super.requestNextPage();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        }

        );
    }

    /**
     * Worker task with the same exception forwarding as requestNextPage. Any UI update that
     * follows from it has to go through a main-thread wrapper such as notifyDrawerChanged.
     */
    @Override
    public void loadCountsFromServer() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainActivity_.super.loadCountsFromServer();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        }
        );
    }

    /**
     * Main-thread wrapper, so the worker tasks in this class can call it and still have the drawer
     * updated on the main thread.
     */
    @Override
    public void notifyDrawerChanged() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.notifyDrawerChanged();
            }
        }
                , 0L);
    }

    /**
     * Worker task. Because showRejectReasons goes to the main-thread queue instead, calling
     * fetchRejectReasons and then showRejectReasons gives no ordering between the fetch finishing
     * and the display.
     */
    @Override
    public void fetchRejectReasons() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainActivity_.super.fetchRejectReasons();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        }
        );
    }

    /**
     * Main-thread wrapper. If it is queued right after fetchRejectReasons, it can run before that
     * worker task completes.
     */
    @Override
    public void showRejectReasons() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.showRejectReasons();
            }
        }
                , 0L);
    }

    /**
     * The base showPinDialog is posted, and that task posts it again, so it runs only after two
     * passes through the main-thread queue, behind anything queued in between.
     */
    @Override
    protected void showPinDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {

                    @Override
                    public void run() {
                        MainActivity_.super.showPinDialog();
                    }
                }
                        , 0L);
            }
        }
                , 0L);
    }

    /**
     * The Tag and id are copied into final locals so the anonymous tasks can capture them. The
     * outer worker task only submits the inner one, so the base processTag runs in a second
     * background task. The outer catch covers a failure to submit; the inner catch covers a
     * failure of the base body.
     */
    @Override
    public void processTag(Tag tag, String tagId) {
        final Tag tag_ = tag;
        final String tagId_ = tagId;
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

                        @Override
                        public void execute() {
                            try {
                                MainActivity_.super.processTag(tag_, tagId_);
                            } catch (Throwable exception) {
                                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                            }
                        }
                    }
                    );
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        }
        );
    }

    /**
     * The button and resource id are captured as final parameters. The base tint then runs on the
     * main thread, where Android allows views to be changed.
     */
    @Override
    protected void tintButton(final Button button, final int resId) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.tintButton(button, resId);
            }
        }
                , 0L);
    }

    /**
     * Main-thread wrapper; the listener passes unchanged to the base method.
     */
    @Override
    protected void showLocationRationale(final ActionListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.showLocationRationale(listener);
            }
        }
                , 0L);
    }

    /**
     * newItem and pos reach the base loadFolder on the main thread. fetchFolderMessages takes the
     * same parameter types but runs on a worker.
     */
    @Override
    public void loadFolder(final DrawerItem newItem, final int pos) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.loadFolder(newItem, pos);
            }
        }
                , 0L);
    }

    /**
     * Error display on the main thread, so worker tasks can report an ApiException through it.
     */
    @Override
    public void showPrepareSignError(final ApiException error) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.showPrepareSignError(error);
            }
        }
                , 0L);
    }

    /**
     * Opening the web view changes views, so the base body is run on the main thread; prepareInfo
     * and forReject pass through unchanged.
     */
    @Override
    public void openFortressWebView(final PrepareFortressInfoDTO prepareInfo, final boolean forReject) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.openFortressWebView(prepareInfo, forReject);
            }
        }
                , 0L);
    }

    /**
     * Still routed although deprecated: the base body runs on a worker with the same exception
     * forwarding.
     */
    @Override
    @Deprecated
    public void loadCountForState(final DocumentState state) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainActivity_.super.loadCountForState(state);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        }
        );
    }

    /**
     * The given SnackbarWrapper is shown by the base method on the main thread.
     */
    @Override
    protected void showSnackbar(final SnackbarWrapper snackbar) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.showSnackbar(snackbar);
            }
        }
                , 0L);
    }

    /**
     * Worker task; request, refId and fromPush reach the base signRequest unchanged.
     * startSignRequest, by contrast, is run on the main thread.
     */
    @Override
    protected void signRequest(final SignatureRequest request, final String refId, final boolean fromPush) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainActivity_.super.signRequest(request, refId, fromPush);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        }
        );
    }

    /**
     * Worker task; msgDbId is a boxed Long and is passed as given, null included.
     */
    @Override
    public void submitSignRequest(final SignatureRequest request, final String refId, final boolean fromPush, final Long msgDbId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainActivity_.super.submitSignRequest(request, refId, fromPush, msgDbId);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        }
        );
    }

    /**
     * Main-thread wrapper; request and the selected flag are captured as final parameters.
     */
    @Override
    public void startSignRequest(final SignatureRequest request, final boolean selected) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.startSignRequest(request, selected);
            }
        }
                , 0L);
    }

    /**
     * Main-thread wrapper; showTalvivanErrorWithTrace further down is routed the same way.
     */
    @Override
    public void showTalvivanError(final TalvivanException exception) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.showTalvivanError(exception);
            }
        }
                , 0L);
    }

    /**
     * The response body and item position are handed to the base method on the main thread. The
     * body is not read here, so reading or closing it is left to that method.
     */
    @Override
    public void onApproveResult(final ResponseBody result, final int itemPos) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.onApproveResult(result, itemPos);
            }
        }
                , 0L);
    }

    /**
     * Both response bodies go to the base method on the main thread, in the same order.
     */
    @Override
    public void onApproveAndSignResult(final ResponseBody prev, final ResponseBody next) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.onApproveAndSignResult(prev, next);
            }
        }
                , 0L);
    }

    /**
     * Main-thread wrapper for a success message.
     */
    @Override
    protected void showSuccessMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.showSuccessMessage(message);
            }
        }
                , 0L);
    }

    /**
     * Main-thread wrapper; title and message pass through to the base dialog.
     */
    @Override
    protected void showInfoDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.showInfoDialog(title, message);
            }
        }
                , 0L);
    }

    /**
     * Worker task; the password and the message id list are captured by reference, not copied,
     * before the task runs.
     */
    @Override
    public void rejectRequests(final String password, final List<Long> messages, final RejectReasonDTO rejectReason) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainActivity_.super.rejectRequests(password, messages, rejectReason);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        }
        );
    }

    /**
     * The received MessageDTO list is delivered to the base method on the main thread.
     */
    @Override
    public void onMessagesReceived(final List<MessageDTO> messages) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.onMessagesReceived(messages);
            }
        }
                , 0L);
    }

    /**
     * Certificate display runs on the main thread; the list and the sign source pass through
     * unchanged.
     */
    @Override
    public void showCertificates(final List<SignatureRequest> requests, final BaseSignActivity.SignSource type) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.showCertificates(requests, type);
            }
        }
                , 0L);
    }

    /**
     * Worker task; the batch, message id, hideWaiting and signType all pass through unchanged.
     */
    @Override
    public void submitSignInfos(final List<SignInfoDTO> signInfoBatch, final Long messageDbId, final boolean hideWaiting, final int signType) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainActivity_.super.submitSignInfos(signInfoBatch, messageDbId, hideWaiting, signType);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        }
        );
    }

    /**
     * Worker task; approveList and password are captured by reference for the base signRequests.
     */
    @Override
    public void signRequests(final List<Long> approveList, final String password, final Long messageDbId, final boolean hideWaiting) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainActivity_.super.signRequests(approveList, password, messageDbId, hideWaiting);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        }
        );
    }

    /**
     * The parameters are copied into final locals for capture by the task. The base body then runs
     * on a worker with exception forwarding.
     */
    @Override
    public void signPreparedInfos(List<PrepareSignatureInfoDTO> prepareSignatureInfoDTOs, List<Long> selected, SignatureRequest mSignatureRequest, String certificateSerial, Long messageDbId, boolean hideWaiting) {
        final List<PrepareSignatureInfoDTO> prepareSignatureInfoDTOs_ = prepareSignatureInfoDTOs;
        final List<Long> selected_ = selected;
        final SignatureRequest mSignatureRequest_ = mSignatureRequest;
        final String certificateSerial_ = certificateSerial;
        final Long messageDbId_ = messageDbId;
        final boolean hideWaiting_ = hideWaiting;
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainActivity_.super.signPreparedInfos(prepareSignatureInfoDTOs_, selected_, mSignatureRequest_, certificateSerial_, messageDbId_, hideWaiting_);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        }
        );
    }

    /**
     * Unlike signPreparedInfos, this batch variant runs on the main thread.
     */
    @Override
    public void signPreparedInfosOrShowError(final List<PrepareSignatureInfoDTO> prepareSignatureInfoDTOs, final List<Long> selected, final SignatureRequest mSignatureRequest, final String certificateSerial, final boolean forReject, final Long messageDbId) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.signPreparedInfosOrShowError(prepareSignatureInfoDTOs, selected, mSignatureRequest, certificateSerial, forReject, messageDbId);
            }
        }
                , 0L);
    }

    /**
     * Lookup that onViewChanged uses through HasViews. It delegates to Activity.findViewById, so
     * an id not in the current layout yields null, and a wrong type only fails where the result is
     * cast.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Runs after each setContentView overload, so the fields are rebound to the newest layout
     * every time. An id missing from the layout leaves its field null and, for the three buttons,
     * skips the listener. setupViews runs last so that it sees the fields assigned here.
     */
    @Override
    public void onViewChanged(HasViews finder_) {
        toolbar = ((Toolbar) finder_.internalFindViewById(com.talvivan.inbox.sura.R.id.toolbar));
        drawerLayout = ((DrawerLayout) finder_.internalFindViewById(com.talvivan.inbox.sura.R.id.drawer_layout));
        emptySwipeRefresh = ((SwipeRefreshLayout) finder_.internalFindViewById(com.talvivan.inbox.sura.R.id.main_empty_list_refresh_layout));
        emptyLayout = ((RelativeLayout) finder_.internalFindViewById(com.talvivan.inbox.sura.R.id.main_empty_list_layout));
        listSwipeRefresh = ((SwipeRefreshLayout) finder_.internalFindViewById(com.talvivan.inbox.sura.R.id.main_swipe_refresh_layout));
        listLayout = ((RelativeLayout) finder_.internalFindViewById(com.talvivan.inbox.sura.R.id.main_list_layout));
        messageListView = ((ListView) finder_.internalFindViewById(com.talvivan.inbox.sura.R.id.main_messages_list));
        bottomBar = ((NoPaddingCardView) finder_.internalFindViewById(com.talvivan.inbox.sura.R.id.main_bottom_layout));
        actionButton = ((ExButton) finder_.internalFindViewById(com.talvivan.inbox.sura.R.id.main_sign_button));
        // The cancel and reject buttons are kept only as locals, since nothing but their click
        // listeners is needed.
        View main_cancel_button = finder_.internalFindViewById(com.talvivan.inbox.sura.R.id.main_cancel_button);
        View main_reject_button = finder_.internalFindViewById(com.talvivan.inbox.sura.R.id.main_reject_button);
        if (main_cancel_button != null) {
            main_cancel_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Cancel hides the bottom bar directly, on the main thread where click
                    // callbacks run.
                    MainActivity_.this.hideBottomBar();
                }
            }
            );
        }
        if (actionButton != null) {
            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The sign button's listener is attached only if actionButton was found, and
                    // it calls approveSelected.
                    MainActivity_.this.approveSelected();
                }
            }
            );
        }
        if (main_reject_button != null) {
            main_reject_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Reject goes through loadRejectReasons; fetchRejectReasons and
                    // showRejectReasons are the routed methods above.
                    MainActivity_.this.loadRejectReasons();
                }
            }
            );


        }
        setupViews();
    }

    /**
     * Main-thread wrapper; hasFolders and the LoginType list pass through unchanged.
     */
    @Override
    public void chooseSigningMethod(final boolean hasFolders, final ArrayList<LoginType> authorizations) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.chooseSigningMethod(hasFolders, authorizations);
            }
        }
                , 0L);
    }

    /**
     * Deprecated worker task; values, messageIds and flag are captured by reference.
     */
    @Override
    @Deprecated
    public void submitSignatures(final String[] values, final List<Long> messageIds, final boolean flag) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainActivity_.super.submitSignatures(values, messageIds, flag);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        }
        );
    }

    /**
     * Main-thread wrapper; the listener passes unchanged to the base dialog.
     */
    @Override
    protected void showLocationCannotBeRequested(final ActionListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.showLocationCannotBeRequested(listener);
            }
        }
                , 0L);
    }

    /**
     * Worker task; removeItem and pos reach the base fetchFolderMessages unchanged.
     */
    @Override
    public void fetchFolderMessages(final DrawerItem removeItem, final int pos) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainActivity_.super.fetchFolderMessages(removeItem, pos);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        }
        );
    }

    /**
     * Same routing as showTalvivanError, for the variant that also shows the trace.
     */
    @Override
    public void showTalvivanErrorWithTrace(final TalvivanException exception) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.showTalvivanErrorWithTrace(exception);
            }
        }
                , 0L);
    }

    /**
     * The sign result body and status reach the base method on the main thread.
     */
    @Override
    public void onSignResult(final ResponseBody result, final int status) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.onSignResult(result, status);
            }
        }
                , 0L);
    }

    /**
     * Main-thread wrapper for an error message.
     */
    @Override
    protected void showErrorMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.showErrorMessage(message);
            }
        }
                , 0L);
    }

    /**
     * Main-thread wrapper, like showInfoDialog, for the cancelable dialog.
     */
    @Override
    protected void showCancelableInfoDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.showCancelableInfoDialog(title, message);
            }
        }
                , 0L);
    }

    /**
     * Worker task; the id list is captured by reference.
     */
    @Override
    public void approveIds(final List<Long> messagesToPopup) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainActivity_.super.approveIds(messagesToPopup);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        }
        );
    }

    /**
     * Worker task; forLoadMessages passes through unchanged.
     */
    @Override
    public void startSigning(final boolean forLoadMessages) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainActivity_.super.startSigning(forLoadMessages);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        }
        );
    }

    /**
     * The reject result body and status reach the base method on the main thread.
     */
    @Override
    public void onRejectResult(final ResponseBody result, final int status) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.onRejectResult(result, status);
            }
        }
                , 0L);
    }

    /**
     * Worker task; refresh passes through unchanged.
     */
    @Override
    public void startCertificateSign(final boolean refresh) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainActivity_.super.startCertificateSign(refresh);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        }
        );
    }

    /**
     * Main-thread wrapper for an info message.
     */
    @Override
    protected void showInfoMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.showInfoMessage(message);
            }
        }
                , 0L);
    }

    /**
     * Worker task; enabled passes through unchanged.
     */
    @Override
    public void startFortressRequest(final boolean enabled) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainActivity_.super.startFortressRequest(enabled);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        }
        );
    }

    /**
     * Dismissal runs on the main thread, so it is queued after any show call posted earlier from
     * that thread's queue.
     */
    @Override
    protected void dismissInfoDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.dismissInfoDialog();
            }
        }
                , 0L);
    }

    /**
     * Main-thread wrapper, queued behind earlier posted UI tasks.
     */
    @Override
    public void dismissDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.dismissDialog();
            }
        }
                , 0L);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notification comes after super.setContentView, so onViewChanged finds the new views;
        // the other two overloads keep the same order.
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Extras are read again once the intent is replaced. A key missing from the new intent
        // leaves its field as it was: for example, an intent carrying only successSigning=true
        // sets signedPending and keeps the earlier savedInboxIndex.
        super.setIntent(newIntent);
        readExtras();
    }

    /**
     * Main-thread wrapper for the storage rationale.
     */
    @Override
    protected void showStoragePermissionRationale() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.showStoragePermissionRationale();
            }
        }
                , 0L);
    }

    /**
     * Main-thread wrapper for the storage-denied notice.
     */
    @Override
    protected void showStoragePermissionDenied() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.showStoragePermissionDenied();
            }
        }
                , 0L);
    }

    /**
     * Each key is applied only when present, so an absent key never resets its field. With no
     * extras at all, nothing changes.
     */
    private void readExtras() {
        Bundle args_ = getIntent().getExtras();
        if (args_ != null) {
            if (args_.containsKey("folderIndex")) {
                // withFolderIndex stores the Integer through the Serializable extra, which is why
                // it is read back with getSerializable and cast.
                savedInboxIndex = (Integer) args_.getSerializable("folderIndex");
            }
            if (args_.containsKey("successSigning")) {
                // Read with getBoolean, which gives false if the key holds a value of another
                // type.
                signedPending = args_.getBoolean("successSigning");
            }
            if (args_.containsKey("successRejecting")) {
                rejectedPending = args_.getBoolean("successRejecting");
            }
            if (args_.containsKey("successApproving")) {
                approvedPending = args_.getBoolean("successApproving");
            }
        }
    }

    public static class MainActivityBuilder
            extends ActivityIntentBuilder<MainActivityBuilder> {

        /**
         * startForResult checks these in order: supportFragment first, then fragment. Starting
         * through a fragment sends the result to that fragment.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public MainActivityBuilder(Context context) {
            super(context, MainActivity_.class);
        }

        /**
         * Stored under folderIndex, which readExtras copies into savedInboxIndex.
         */
        public MainActivity_.MainActivityBuilder withFolderIndex(Integer folderIndex) {
            return super.extra("folderIndex", folderIndex);
        }

        /**
         * Stored under successSigning, which readExtras copies into signedPending.
         */
        public MainActivity_.MainActivityBuilder withSuccessSigning(boolean successSigning) {
            return super.extra("successSigning", successSigning);
        }

        /**
         * The route order is support fragment, platform fragment, Activity context, then any other
         * context. On that last branch the activity is started without a result, so requestCode
         * has no effect there. lastOptions is passed only on Jelly Bean and later, where the
         * options overloads exist; ActivityCompat picks the right overload itself. The returned
         * PostActivityStarter is bound to the same context.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Read back by readExtras into rejectedPending.
         */
        public MainActivity_.MainActivityBuilder withSuccessRejecting(boolean successRejecting) {
            return super.extra("successRejecting", successRejecting);
        }

        /**
         * Read back by readExtras into approvedPending.
         */
        public MainActivity_.MainActivityBuilder withSuccessApproving(boolean successApproving) {
            return super.extra("successApproving", successApproving);
        }
    }
}

/*
 * Wraps the login screen's superclass so that each UI method runs on the main thread and each slow
 * one runs on a background worker. UI calls are posted with UiThreadExecutor.runTask. Background
 * calls go through BackgroundExecutor.execute, and any Throwable is passed to the default
 * uncaught-exception handler. Views are bound through an OnViewChangedNotifier: onCreate registers
 * this activity, and each setContentView fires onViewChanged, which finds the tab buttons, wires
 * their clicks and calls loadDefaultInstance. The nested Builder makes the launch intent and picks
 * a fragment or context to start it from.
 */
package com.talvivan.inbox.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talvivan.inbox.InboxBaseActivity;
import com.talvivan.inbox.network.exception.ApiException;
import com.talvivan.inbox.network.dto.ConfigDTO;
import com.talvivan.inbox.network.dto.InboxInstanceDTO;
import com.talvivan.inbox.network.dto.PrepareFortressInfoDTO;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.utils.SnackbarWrapper;
import com.talvivan.lib.signing.keystore.SignatureRequest;
import com.talvivan.lib.util.exception.TalvivanException;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.List;

/**
 * Each override only changes the thread the superclass method runs on, or binds views, and leaves
 * the superclass logic as it is.
 */
public final class LoginActivity_ extends BaseActivity implements HasViews, OnViewChangedListener {

    /**
     * Owned by this activity and installed as the current notifier only during onCreate. The
     * listeners registered then are fired by every setContentView overload below.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    /**
     * Registers with whatever notifier is current, so it only reaches injector when called between
     * the two replaceNotifier calls in onCreate.
     */
    private void initInjector(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Static entry point for building the launch intent, for example
     * newBuilder(context).startForResult(code).
     */
    public static LoginActivity_.Builder newBuilder(Context context) {
        return new LoginActivity_.Builder(context);
    }

    @Override
    protected void showNoInstanceAlert() {
        // Posts the call to the main thread and does not wait for it. Callers on any thread may
        // use it, but the alert is shown after this method returns.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.showNoInstanceAlert();
            }

        }, 0);
    }

    @Override
    protected void showPinDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.showPinDialog();
            }

        }, 0);
    }

    @Override
    public void processTag(final Tag tag, final String signature) {
        // The task runs on a worker thread, so the NFC tag is handled off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    // Because this body runs on a worker thread, any UI method it calls that is
                    // overridden here is sent back to the main thread by virtual dispatch.
                    LoginActivity_.super.processTag(tag, signature);
                } catch (Throwable e) {
                    // Reports the failure with the worker thread, since no caller is waiting to
                    // receive it.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void tintButton(final Button tab, final int selectedColor) {
        // The button and colour are captured by the Runnable and used when the main thread runs
        // it, not when this method returns.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.tintButton(tab, selectedColor);
            }

        }, 0);
    }

    @Override
    protected void showLocationRationale(final InboxBaseActivity.ActionListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.showLocationRationale(listener);
            }

        }, 0);
    }

    @Override
    public void showPrepareSignError(final ApiException error) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.showPrepareSignError(error);
            }

        }, 0);
    }

    @Override
    void updateTabVisibility(final ConfigDTO config) {
        // Package-private like the superclass method, and posted so that tab visibility changes
        // happen on the main thread even when a background task delivers the config.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.updateTabVisibility(config);
            }

        }, 0);
    }

    @Override
    void loadInstance(final InboxInstanceDTO instance) {
        // Runs the instance load on a worker thread, so callers on the main thread do not block on
        // it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    LoginActivity_.super.loadInstance(instance);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void showSnackbar(final SnackbarWrapper snackbar) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.showSnackbar(snackbar);
            }

        }, 0);
    }

    @Override
    public void loginWithCertificate(final SignatureRequest request) {
        // Posted with a 200 millisecond delay where most other posts here use 0, so it runs at
        // least that long after this call returns.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.loginWithCertificate(request);
            }

        }, 200);
    }

    @Override
    public void loginWithCertificate(final SignatureRequest request, final String value) {
        // This overload, with the extra value, runs on a worker thread, while the single-argument
        // overload above runs on the main thread after a delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    LoginActivity_.super.loginWithCertificate(request, value);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void showSnackbar(final TalvivanException ex) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.showSnackbar(ex);
            }

        }, 0);
    }

    @Override
    protected void showSuccessMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.showSuccessMessage(message);
            }

        }, 0);
    }

    @Override
    protected void showInfoDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.showInfoDialog(title, message);
            }

        }, 0);
    }

    @Override
    public void showInstances(final List<InboxInstanceDTO> instances) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // The list reference is captured and not copied, so changes a caller makes before
                // the main thread runs this are seen by the superclass.
                LoginActivity_.super.showInstances(instances);
            }

        }, 0);
    }

    @Override
    public void showCertificates(final List<SignatureRequest> certificates, final BaseSignActivity.SignSource option) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.showCertificates(certificates, option);
            }

        }, 0);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. A view of another type fails with ClassCastException where the
        // caller assigns the result, as in the casts in onViewChanged.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // The fields must be set before loadDefaultInstance runs at the end of this method. A lookup
        // returns null if the current layout lacks that id.
        tabsLayout = (LinearLayout) finder.internalFindViewById(R.id.login_tabs_layout);
        // Each lookup goes through internalFindViewById and so through findViewById on the layout
        // just set.
        certificateButton = (Button) finder.internalFindViewById(R.id.login_tab_certificate);
        userPassButton = (Button) finder.internalFindViewById(R.id.login_tab_userpass);
        fortressButton = (Button) finder.internalFindViewById(R.id.login_tab_fortress);
        // The click listeners are only attached when the button was found, so a layout without one
        // of these ids gets no crash, just no handler.
        if (userPassButton != null) {
            userPassButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Click handlers run on the main thread and call the tab selection methods
                    // directly, without posting.
                    LoginActivity_.this.selectUserPassTab();
                }
            });
        }
        if (certificateButton!= null) {
            certificateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LoginActivity_.this.selectCertificateTab();
                }

            });
        }
        if (fortressButton!= null) {
            fortressButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LoginActivity_.this.selectFortressTab();
                }

            });
        }
        // Because every setContentView overload fires this method, setting the content view again
        // rebinds the fields and calls loadDefaultInstance again.
        loadDefaultInstance();
    }

    @Override
    protected void showLocationCannotBeRequested(final InboxBaseActivity.ActionListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.showLocationCannotBeRequested(listener);
            }

        }, 0);
    }

    @Override
    protected void showInfoMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.showInfoMessage(message);
            }

        }, 0);
    }

    @Override
    public void onFortressPrepared(final String user, final PrepareFortressInfoDTO info) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.onFortressPrepared(user, info);
            }

        }, 0);
    }

    @Override
    protected void showCancelableInfoDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.showCancelableInfoDialog(title, message);
            }

        }, 0);
    }

    @Override
    protected void showTabFragment(final int progress) {
        // The int is captured and handed to the superclass on the main thread, and so is any other
        // value posted by the methods here.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.showTabFragment(progress);
            }

        }, 0);
    }

    @Override
    protected void showErrorMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.showErrorMessage(message);
            }

        }, 0);
    }

    @Override
    public void processAuthResult(final String title, final String message) {
        // Unlike the plain showErrorMessage, this variant runs on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    // The worker thread runs the superclass call, and a Throwable from it goes to
                    // the same handler as in the other background methods.
                    LoginActivity_.super.processAuthResult(title, message);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void loadInstanceList(final String message) {
        // Runs on a background thread, like selectInstanceByName below.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    LoginActivity_.super.loadInstanceList(message);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void selectInstanceByName(final String title, final String message) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    LoginActivity_.super.selectInstanceByName(title, message);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass handles the result first. The switch below only adds handling for one
        // request code.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 10 gets extra handling; the result Intent is passed on as
            // received, which may be null when the started activity set no data.
            case 10:
                handleAuthResult(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs injector as the current notifier and keeps the previous one so it can be put
        // back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        // Must come after the swap so that this activity is registered on injector rather than on
        // the previous notifier.
        initInjector(savedInstanceState);
        // Runs while injector is still current, so anything the superclass registers during its
        // onCreate also goes to injector.
        super.onCreate(savedInstanceState);
        // Puts back the previous notifier so later registrations elsewhere do not reach this
        // activity's injector.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier swap. It ends up in onViewChanged, which binds the tab views
        // and calls loadDefaultInstance.
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void dismissInfoDialog() {
        // Dismissal is posted like the show methods, so a dismiss queued after a show from the
        // same thread runs after it on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.dismissInfoDialog();
            }

        }, 0);
    }

    @Override
    public void dismissDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.dismissDialog();
            }

        }, 0);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout must be in place first, since notifyViewChanged makes onViewChanged look the
        // views up right away.
        super.setContentView(layoutResID);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        // Same order as the layout-id overload: set the view, then notify so the fields are bound
        // against it.
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Same order again; all three overloads notify, so any way of setting the content view
        // rebinds the fields.
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    @Override
    protected void showStoragePermissionRationale() {
        // Posted to the main thread so the rationale can be requested from a permission callback
        // or a worker without touching views off the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.showStoragePermissionRationale();
            }

        }, 0);
    }

    @Override
    protected void showStoragePermissionDenied() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.showStoragePermissionDenied();
            }

        }, 0);
    }

    /**
     * Holds the Intent aimed at LoginActivity_ and the options inherited from
     * ActivityIntentBuilder. startForResult decides which component launches it.
     */
    public static class Builder
        extends ActivityIntentBuilder<LoginActivity_.Builder>
    {

        /**
         * When set, these take precedence over the context in startForResult, with the support
         * fragment checked first.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public Builder(Context context) {
            super(context, LoginActivity_.class);
        }

        /**
         * Tries in order: support fragment, platform fragment, an Activity context, then any other
         * context.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // The Fragment overload that takes an options Bundle only exists from Jelly
                    // Bean on, so lastOptions is dropped on older devices.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        // ActivityCompat passes lastOptions on where the platform supports it, so
                        // no version check is needed here.
                        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is dropped and the activity is started plainly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // The returned starter is tied to the builder's context, whatever component started
            // the activity.
            return new PostActivityStarter(context);
        }

    }

}

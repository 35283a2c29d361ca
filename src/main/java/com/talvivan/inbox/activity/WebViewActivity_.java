/*
 * Opens a web page screen set up from four intent extras, and binds its toolbar and WebView once
 * the layout is set. A nested builder writes url, user, onlySigning and entityId. readIntentExtras
 * copies them into inherited fields before the base onCreate, and again whenever setIntent
 * replaces the intent. Setting the layout at the end of onCreate makes the private notifier call
 * onViewChanged, which finds both views and calls setupWebView. Each UI method is wrapped so that
 * its superclass version runs on the main thread.
 */
package com.talvivan.inbox.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.talvivan.inbox.network.exception.ApiException;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.utils.SnackbarWrapper;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebViewActivity_
    extends OAuthActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance. onCreate installs it as the current notifier so
     * onViewChanged registers on it, and setContentView reports to it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Keys that are present overwrite their fields, and absent ones keep their earlier values.
     * Example: a new intent with only url set changes url, while user, onlySigning and entityId
     * stay as the first intent left them.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return ;
        }
        if (extras.containsKey("url")) {
            url = extras.getString("url");
        }
        if (extras.containsKey("user")) {
            user = extras.getString("user");
        }
        if (extras.containsKey("onlySigning")) {
            onlySigning = extras.getBoolean("onlySigning");
        }
        // entityId travels as a Serializable Long, so it is read back with getSerializable and
        // cast; a value of another type under this key would fail at the cast.
        if (extras.containsKey("entityId")) {
            entityId = ((Long) extras.getSerializable("entityId"));
        }
    }

    /**
     * Registration happens on whichever notifier is current, which onCreate has just set to
     * onViewChangedNotifier_.
     */
    private void initialize(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readIntentExtras();
    }

    /**
     * Returns a builder whose intent targets this class, used to launch the page with its extras.
     */
    public static WebViewActivity_.WebViewActivityBuilder builder(Context context) {
        return new WebViewActivity_.WebViewActivityBuilder(context);
    }

    @Override
    protected void showLocationRationale(final com.talvivan.inbox.InboxBaseActivity.ActionListener actionListener) {
        // Wraps the call in a Runnable for UiThreadExecutor with zero delay, so the superclass
        // method runs on the main thread. The methods below follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                WebViewActivity_.super.showLocationRationale(actionListener);
            }
        }, 0);
    }

    @Override
    protected void tintButton(final Button button, final int action) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                WebViewActivity_.super.tintButton(button, action);
            }
        }, 0);
    }

    @Override
    public void showPrepareSignError(final ApiException errorResponse) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                WebViewActivity_.super.showPrepareSignError(errorResponse);
            }
        }, 0);
    }

    @Override
    protected void showInfoMessage(final String info) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                WebViewActivity_.super.showInfoMessage(info);
            }
        }, 0);
    }

    @Override
    protected void showLocationCannotBeRequested(final com.talvivan.inbox.InboxBaseActivity.ActionListener actionListener) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                WebViewActivity_.super.showLocationCannotBeRequested(actionListener);
            }
        }, 0);
    }

    @Override
    protected void showSnackbar(final SnackbarWrapper snackbarWrapper) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                WebViewActivity_.super.showSnackbar(snackbarWrapper);
            }
        }, 0);
    }

    @Override
    protected void showStoragePermissionRationale() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                WebViewActivity_.super.showStoragePermissionRationale();
            }
        }, 0);
    }

    @Override
    protected void showStoragePermissionDenied() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                WebViewActivity_.super.showStoragePermissionDenied();
            }
        }, 0);
    }

    @Override
    protected void showErrorMessage(final String warning) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                WebViewActivity_.super.showErrorMessage(warning);
            }
        }, 0);
    }

    @Override
    protected void showCancelableInfoDialog(final String title, final String warning) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                WebViewActivity_.super.showCancelableInfoDialog(title, warning);
            }
        }, 0);
    }

    @Override
    protected void showSuccessMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                WebViewActivity_.super.showSuccessMessage(message);
            }
        }, 0);
    }

    @Override
    protected void showInfoDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                WebViewActivity_.super.showInfoDialog(title, message);
            }
        }, 0);
    }

    @Override
    protected void dismissInfoDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                WebViewActivity_.super.dismissInfoDialog();
            }
        }, 0);
    }

    @Override
    public void dismissDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                WebViewActivity_.super.dismissDialog();
            }
        }, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views found during creation are reported to this activity's own notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are read before the base onCreate, so url, user, onlySigning and entityId are
        // already set when it runs.
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier once creation is done, so later registrations do not land
        // on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so setupWebView runs only after the extras are read and the base
        // onCreate has finished.
        setContentView(R.layout.activity_webview);
    }

    /**
     * Every setContentView overload notifies afterwards, so a second call finds the toolbar and
     * WebView again and calls setupWebView again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Re-reads the extras on a new intent, but setupWebView is not called again from here.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    /**
     * The type parameter is inferred from the call site; the Toolbar and WebView casts in
     * onViewChanged check the actual type.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Either field stays null if its id is missing from the layout; setupWebView runs either way.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        webView = ((WebView) hasViews.internalFindViewById(R.id.webview));
        setupWebView();
    }

    /**
     * Builder for the launch intent. Its four with... methods use the keys that readIntentExtras
     * looks for, and each returns the builder for chaining.
     */
    public static class WebViewActivityBuilder
        extends ActivityIntentBuilder<WebViewActivity_.WebViewActivityBuilder>
    {

        /**
         * Consulted by startForResult, the support fragment before this platform fragment.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public WebViewActivityBuilder(Context context) {
            super(context, WebViewActivity_.class);
        }

        public WebViewActivity_.WebViewActivityBuilder withUrl(String url) {
            return super.extra("url", url);
        }

        public WebViewActivity_.WebViewActivityBuilder withUser(String user) {
            return super.extra("user", user);
        }

        /**
         * Stored as a boolean extra and read back with getBoolean into onlySigning.
         */
        public WebViewActivity_.WebViewActivityBuilder withOnlySigning(boolean onlySigning) {
            return super.extra("onlySigning", onlySigning);
        }

        /**
         * Long is Serializable, so it is stored as a serializable extra and read back with
         * getSerializable.
         */
        public WebViewActivity_.WebViewActivityBuilder withEntityId(Long entityId) {
            return super.extra("entityId", entityId);
        }

        /**
         * Starts through the first available launcher in this order: support fragment, platform
         * fragment, Activity context, then any other context. Example: from a non-Activity context
         * with requestCode 7, the final branch calls context.startActivity, which takes no request
         * code, so the 7 is not used.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // Options are passed only on Jelly Bean (API 16) and later, where that
                    // overload exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // ActivityCompat forwards the options in a way that works across API levels.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Returns a starter on the same context for any follow-up call after the launch.
            return new PostActivityStarter(context);
        }

    }

}

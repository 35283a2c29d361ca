/*
 * Starts the registration screen from six intent extras and wires its views in a fixed order. A
 * nested builder writes the extras under the same keys that readIntentExtras copies into inherited
 * fields. That copy happens before the base onCreate, and again whenever setIntent replaces the
 * intent. onCreate then sets the layout, which makes the private notifier call onViewChanged; that
 * binds the inputs, attaches the three click handlers and ends in setupView. Every wrapped UI or
 * network method delegates to the superclass method of the same name and changes only which thread
 * runs it.
 */
package com.talvivan.inbox.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.normeno.chocolib.widget.ExText;
import com.talvivan.inbox.network.dto.ConfigDTO;
import com.talvivan.inbox.network.exception.ApiException;
import com.talvivan.inbox.network.model.UserInfo;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.utils.SnackbarWrapper;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Registration screen. Each UI callback below is moved to the main thread, the two network calls
 * run on a background thread, and view fields are bound from R.layout.activity_register once a
 * content view is set.
 */
public final class RegisterActivity_
    extends RegisterActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier: setContentView reports to it, and onCreate registers onViewChanged on
     * it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Copies each extra that is present into its inherited field and leaves the rest untouched, so
     * a field changes only when its key is in the bundle. Example: if setIntent later supplies
     * only certificateUserEmail, email is replaced while nif, name and both surnames keep their
     * earlier values.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // An intent with no extras leaves every field at its current value, whether that is the
        // default or a value read earlier.
        if (extras == null) {
            return ;
        }
        // These keys must match the builder's with... methods letter for letter, or the value is
        // never copied.
        if (extras.containsKey("certificateRegistration")) {
            prefilled = extras.getBoolean("certificateRegistration");
        }
        if (extras.containsKey("certificateUserId")) {
            nif = extras.getString("certificateUserId");
        }
        if (extras.containsKey("certificateUserName")) {
            name = extras.getString("certificateUserName");
        }
        if (extras.containsKey("certificateUserFirstLastName")) {
            surname1 = extras.getString("certificateUserFirstLastName");
        }
        if (extras.containsKey("certificateUserSecondLastName")) {
            surname2 = extras.getString("certificateUserSecondLastName");
        }
        if (extras.containsKey("certificateUserEmail")) {
            email = extras.getString("certificateUserEmail");
        }
    }

    private void initialize(Bundle savedInstanceState) {
        // Registers this activity on whichever notifier is installed at the moment, which onCreate
        // has just set to onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readIntentExtras();
    }

    /**
     * Entry point for launching this screen: returns a fresh builder bound to the given context,
     * whose intent targets this class.
     */
    public static RegisterActivity_.RegisterActivityBuilder builder(Context context) {
        return new RegisterActivity_.RegisterActivityBuilder(context);
    }

    @Override
    protected void showLocationRationale(final com.talvivan.inbox.InboxBaseActivity.ActionListener actionListener) {
        // The call is wrapped in a Runnable and given to UiThreadExecutor with zero delay, so the
        // superclass showLocationRationale runs on the main thread whatever thread called it. Each
        // UI method below is wrapped the same way.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RegisterActivity_.super.showLocationRationale(actionListener);
            }
        }, 0);
    }

    @Override
    protected void tintButton(final Button button, final int action) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RegisterActivity_.super.tintButton(button, action);
            }
        }, 0);
    }

    @Override
    public void showPrepareSignError(final ApiException errorResponse) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RegisterActivity_.super.showPrepareSignError(errorResponse);
            }
        }, 0);
    }

    @Override
    protected void showInfoMessage(final String info) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RegisterActivity_.super.showInfoMessage(info);
            }
        }, 0);
    }

    @Override
    protected void showLocationCannotBeRequested(final com.talvivan.inbox.InboxBaseActivity.ActionListener actionListener) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RegisterActivity_.super.showLocationCannotBeRequested(actionListener);
            }
        }, 0);
    }

    @Override
    public void handleRegisterResponse(final UserInfo userInfo, final ConfigDTO configDTO) {
        // Both arguments are captured as finals and passed unchanged to the superclass when the
        // task runs on the main thread, so a caller on a background thread can hand its result
        // here.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RegisterActivity_.super.handleRegisterResponse(userInfo, configDTO);
            }
        }, 0);
    }

    @Override
    protected void showSnackbar(final SnackbarWrapper snackbarWrapper) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RegisterActivity_.super.showSnackbar(snackbarWrapper);
            }
        }, 0);
    }

    @Override
    protected void showStoragePermissionRationale() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RegisterActivity_.super.showStoragePermissionRationale();
            }
        }, 0);
    }

    @Override
    protected void showStoragePermissionDenied() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RegisterActivity_.super.showStoragePermissionDenied();
            }
        }, 0);
    }

    @Override
    protected void showErrorMessage(final String warning) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RegisterActivity_.super.showErrorMessage(warning);
            }
        }, 0);
    }

    @Override
    protected void showCancelableInfoDialog(final String title, final String warning) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RegisterActivity_.super.showCancelableInfoDialog(title, warning);
            }
        }, 0);
    }

    @Override
    protected void showSuccessMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RegisterActivity_.super.showSuccessMessage(message);
            }
        }, 0);
    }

    @Override
    protected void showInfoDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RegisterActivity_.super.showInfoDialog(title, message);
            }
        }, 0);
    }

    @Override
    protected void dismissInfoDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RegisterActivity_.super.dismissInfoDialog();
            }
        }, 0);
    }

    @Override
    public void dismissDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RegisterActivity_.super.dismissDialog();
            }
        }, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views found during creation are reported to this activity's own notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are read before super.onCreate, so the base onCreate already sees nif, name,
        // email and the other prefilled fields.
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The earlier notifier is put back so that listeners registered after creation are not
        // attached to this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so onViewChanged and setupView run only after the extras are
        // read and the base onCreate has finished.
        setContentView(R.layout.activity_register);
    }

    /**
     * Each setContentView overload notifies only after the layout is in place. Calling any of them
     * again re-runs onViewChanged: the fields are looked up anew, fresh click listeners are
     * attached and setupView runs a second time.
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
     * Re-reads the extras whenever the intent is replaced, but nothing here calls onViewChanged or
     * setupView again, so only the fields change.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    /**
     * initPicker is posted to the main thread like the other UI methods, so it can be called from
     * a background thread.
     */
    @Override
    public void initPicker() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RegisterActivity_.super.initPicker();
            }
        }, 0);
    }

    @Override
    public void loadOptions() {
        // Runs the superclass loadOptions on BackgroundExecutor instead of on the calling thread,
        // and the caller does not wait for it to finish.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    RegisterActivity_.super.loadOptions();
                } catch (Throwable e) {
                    // Any Throwable from the task, errors included, is handed to the default
                    // uncaught-exception handler, so a failure surfaces there instead of staying
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same background execution and error forwarding as loadOptions.
     */
    @Override
    public void sendRegistration() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    RegisterActivity_.super.sendRegistration();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Used by onViewChanged for its lookups. The cast to T is unchecked, so a view of the wrong
     * type fails only at the caller's own cast, such as the cast to ExText.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null if the id is absent from the current layout, and the field is then
        // left null.
        nameText = (ExText) hasViews.internalFindViewById(R.id.register_name_edit_text);
        surname1Text = (ExText) hasViews.internalFindViewById(R.id.register_first_surname_edit_text);
        surname2Text = (ExText) hasViews.internalFindViewById(R.id.register_second_surname_edit_text);
        emailText = (ExText) hasViews.internalFindViewById(R.id.register_email_edit_text);
        phoneText = (ExText) hasViews.internalFindViewById(R.id.register_phone_edit_text);
        timezoneText = (ExText) hasViews.internalFindViewById(R.id.register_timezone_edit_text);
        languageText = (ExText) hasViews.internalFindViewById(R.id.register_language_edit_text);
        nifText = (ExText) hasViews.internalFindViewById(R.id.register_user_id_edit_text);
        passwordText = (ExText) hasViews.internalFindViewById(R.id.register_password_edit_text);
        confirmPasswordText = (ExText) hasViews.internalFindViewById(R.id.register_confirm_password_edit_text);
        // The register button is needed only for its click handler, so it is kept in a local
        // variable rather than a field.
        View view_register_button = hasViews.internalFindViewById(R.id.register_register_button);
        // A listener is attached only to a view that was found, and a missing view is skipped
        // without error. A click on the timezone or language input is forwarded to
        // register_timezone_text or register_language_text on this activity.
        if (timezoneText!= null) {
            timezoneText.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    RegisterActivity_.this.register_timezone_text();
                }
            });
        }
        if (languageText!= null) {
            languageText.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    RegisterActivity_.this.register_language_text();
                }
            });
        }
        // A tap on the register button calls registerButton on this activity.
        if (view_register_button!= null) {
            view_register_button.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    RegisterActivity_.this.registerButton();
                }
            });
        }
        // Called after every field above is assigned, so setupView can read all of them.
        setupView();
    }

    /**
     * Builds the launch intent for this activity. Each with... method adds one extra and returns
     * the builder for chaining.
     */
    public static class RegisterActivityBuilder
        extends ActivityIntentBuilder<RegisterActivity_.RegisterActivityBuilder>
    {

        /**
         * Read only by startForResult, where a non-null support fragment takes precedence over
         * this platform fragment.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public RegisterActivityBuilder(Context context) {
            super(context, RegisterActivity_.class);
        }

        /**
         * Stored under certificateRegistration, which readIntentExtras copies into prefilled.
         */
        public RegisterActivity_.RegisterActivityBuilder withCertificateRegistration(boolean certificateRegistration) {
            return super.extra("certificateRegistration", certificateRegistration);
        }

        /**
         * Stored as certificateUserId and read back into nif.
         */
        public RegisterActivity_.RegisterActivityBuilder withCertificateUserId(String certificateUserId) {
            return super.extra("certificateUserId", certificateUserId);
        }

        /**
         * certificateUserName is read back into name, and the two last-name keys below are read
         * into surname1 and surname2.
         */
        public RegisterActivity_.RegisterActivityBuilder withCertificateUserName(String certificateUserName) {
            return super.extra("certificateUserName", certificateUserName);
        }

        public RegisterActivity_.RegisterActivityBuilder withCertificateUserFirstLastName(String certificateUserFirstLastName) {
            return super.extra("certificateUserFirstLastName", certificateUserFirstLastName);
        }

        public RegisterActivity_.RegisterActivityBuilder withCertificateUserSecondLastName(String certificateUserSecondLastName) {
            return super.extra("certificateUserSecondLastName", certificateUserSecondLastName);
        }

        /**
         * Read back into email.
         */
        public RegisterActivity_.RegisterActivityBuilder withCertificateUserEmail(String certificateUserEmail) {
            return super.extra("certificateUserEmail", certificateUserEmail);
        }

        /**
         * Launches through the first available starter, in this order: support fragment, platform
         * fragment, an Activity context, then any other context. Example: started from an
         * application Context with requestCode 5, the last branch calls startActivity, so the 5 is
         * not used and no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // This path calls the two-argument form, without lastOptions.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // The overload that takes options exists only from Jelly Bean (API 16), so
                    // older devices use the form without options.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // ActivityCompat lets the call with options run on any API level.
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
            // The returned starter wraps the same context, for any call made after the launch.
            return new PostActivityStarter(context);
        }

    }

}

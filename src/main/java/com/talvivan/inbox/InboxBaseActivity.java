/*
 * Base activity with shared UI helpers for the inbox screens: toasts, snackbars, message dialogs,
 * permission checks, sign-config access and cookie clearing. Dialogs are shown through
 * showLoadingDialog. It first closes a visible info dialog and then records the new dialog in
 * progressDialog. infoDialog and progressDialog can point to the same object, because
 * showInfoDialog and showCancelableInfoDialog pass their dialog to showLoadingDialog. onPause
 * closes both tracked dialogs. loadConfig fetches the config through InboxApiClient, can fall back
 * to the stored one, and saves the result in AppPreferences.
 */
package com.talvivan.inbox;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.Toast;

import com.talvivan.inbox.activity.MainActivity_;
import com.talvivan.inbox.dialogs.MessageDialog;
import com.talvivan.inbox.dialogs.MessageDialogFragment;
import com.talvivan.inbox.network.InboxApiClient;
import com.talvivan.inbox.network.exception.ApiException;
import com.talvivan.inbox.network.model.UserInfo;
import com.talvivan.inbox.network.dto.ConfigDTO;
import com.talvivan.inbox.network.dto.DigitalizedEnabledDTO;
import com.talvivan.inbox.network.dto.InboxUserDTO;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.utils.AppPreferences;
import com.talvivan.inbox.utils.CustomToast;
import com.talvivan.inbox.utils.SnackbarWrapper;
import com.talvivan.lib.model.SignatureRequest;

public class InboxBaseActivity extends AppCompatActivity {

    /**
     * The dialog last passed to showLoadingDialog; dismissLoadingDialog and dismissProgressDialog
     * close it only while it is visible.
     */
    protected DialogFragment progressDialog;

    /**
     * The dialog built by showInfoDialog or showCancelableInfoDialog; once shown, it is also held
     * in progressDialog.
     */
    protected MessageDialog infoDialog;


    /**
     * Removes every WebView cookie, choosing the API by platform level. From API 22 it calls
     * removeAllCookies with no callback, then flush to persist the empty store. Below that it uses
     * the CookieSyncManager path, which removes all cookies and session cookies between startSync
     * and stopSync and then forces a sync.
     */
    public static void clearCookies(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.d("Logout", "Using clearCookies code for API >=" + Build.VERSION_CODES.LOLLIPOP_MR1);
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            Log.d("Logout", "Using clearCookies code for API <" + Build.VERSION_CODES.LOLLIPOP_MR1);
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Builds a MessageDialog with the given title and message; shouldRemove goes unchanged to
     * setProgressDialog. createInfoDialog passes false, while the "cannot be requested" permission
     * dialogs pass true.
     */
    public MessageDialog createDialog(String title, String message, boolean shouldRemove) {
        return MessageDialogFragment.newInstance()
                .setProgressDialog(shouldRemove)
                .setTitle(title)
                .setMessage(message)
                .build();
    }

    /**
     * Builds an info-styled snackbar without showing it; the caller shows it through showSnackbar.
     * The color held in backgroundColor2 is applied as the text color and the darker one as the
     * background.
     */
    protected SnackbarWrapper createSnackbar(String message, int duration) {
        int backgroundColor2 = R.color.toast_info;
        int backgroundColor = R.color.toast_info_dark;
        int icon = R.drawable.is_info_icon;

        SnackbarWrapper snackbarWrapper = new SnackbarWrapper(this);
        snackbarWrapper.setDuration(duration)
                .setMessage(message)
                .setTextColor(backgroundColor2)
                .setBackgroundColor(backgroundColor)
                .setIconResource(getApplicationContext(), icon);

        return snackbarWrapper;
    }

    /**
     * Ignores any caller duration and always uses Snackbar.LENGTH_INDEFINITE. The action text reuses toast_info.
     */
    protected SnackbarWrapper createSnackbarWithAction(String message, String action, View.OnClickListener actionClickListener) {
        int backgroundColor2 = R.color.toast_info;
        int backgroundColor = R.color.toast_info_dark;
        int actionTextColor = R.color.toast_info;
        int icon = R.drawable.is_info_icon;

        SnackbarWrapper snackbarWrapper = new SnackbarWrapper(this);
        snackbarWrapper.setDuration(Snackbar.LENGTH_INDEFINITE)
                .setMessage(message)
                .setTextColor(backgroundColor2)
                .setBackgroundColor(backgroundColor)
                .setAction(action, actionClickListener)
                .setActionTextColor(actionTextColor)
                .setIconResource(getApplicationContext(), icon);

        return snackbarWrapper;
    }

    /**
     * Formats epoch milliseconds in the device locale as a numeric date with the year plus the
     * time of day; for example, passing System.currentTimeMillis() gives the current date and time
     * in that style.
     */
    protected  String formatTime(long time){
        String formated = DateUtils.formatDateTime(this, time,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_NUMERIC_DATE);
        return formated;
    }

    /**
     * Shows the dialog and makes it the tracked progressDialog; a null dialog is ignored and the
     * current state is left unchanged.
     */
    public void showLoadingDialog(DialogFragment dialog) {
        if (dialog != null) {
            try {
                // Closes a visible info dialog first. When the new dialog is itself the info
                // dialog, it is not yet visible, so this call leaves it alone.
                this.dismissDialog();
                this.progressDialog = dialog;
                FragmentManager fm = this.getSupportFragmentManager();

                // The tag is the dialog's class string, so dialogs of the same class share one
                // tag.
                String tag = this.progressDialog.getClass().toString();
                this.progressDialog.show(fm, tag);
            } catch (IllegalStateException e) {
                Log.e(getClass().getCanonicalName(), e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Tints each non-null compound drawable (left, top, right, bottom) and the text with the same
     * value; colour is a color int, not a resource id.
     */
    protected void tintButton(Button button, int colour) {

        for (Drawable drawable : button.getCompoundDrawables()) {
            if (drawable != null) {
                android.support.v4.graphics.drawable.DrawableCompat.setTint(drawable, colour);
            }
        }
        button.setTextColor(colour);
    }

    /**
     * Shows an alert explaining why location is needed; its continue button closes the dialog and
     * then calls onConfirm.
     */
    protected void showLocationRationale(final ActionListener actionListener) {

        MessageDialog messageDialog = createInfoDialog(
                getString(R.string.inbox_global_alert_title),
                getString(R.string.inbox_location_permission_necessary));

        messageDialog.setSecondaryButton(getString(R.string.inbox_global_continue), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first matters because this dialog is progressDialog. If onConfirm shows
                // another dialog through showLoadingDialog, dismissing afterwards would close the
                // new dialog instead.
                dismissLoadingDialog();
                actionListener.onConfirm();
            }
        });

        showLoadingDialog(messageDialog);
    }

    /**
     * Closes the info dialog and shows an error toast. Error codes 40 and 41 map to local
     * messages; any other code, 42 included, shows the server's errorMessage as given.
     */
    public void showPrepareSignError(ApiException response) {
        dismissInfoDialog();
        String errorMessage = null;

        if (response.getDetail().getErrorCode().intValue() == 40) {
            errorMessage = getString(R.string.inbox_error_general_error_prepare_sign);
        } else if (response.getDetail().getErrorCode().intValue() == 41) {
            errorMessage = getString(R.string.inbox_error_document_locked_prepare_sign);
        } else if (response.getDetail().getErrorCode().intValue() == 42) {
            errorMessage = response.getDetail().getErrorMessage();
        } else {
            errorMessage = response.getDetail().getErrorMessage();
        }

        showErrorMessage(errorMessage);
    }

    /**
     * Stores the user built from userInfo, opens the main inbox screen and finishes this activity,
     * so Back from the inbox does not return here.
     */
    protected void onUserLoggedIn(UserInfo userInfo, ConfigDTO configDTO) {
        //save user data locally
        InboxUserDTO userDTO = new InboxUserDTO(userInfo);
        AppPreferences.saveUserData(this, userDTO);

        //launch inbox
        MainActivity_.intentBuilder(this).start();
        finish();
    }

    /**
     * Does nothing for null input; showToast follows the same rule.
     */
    protected void showSnackbar(SnackbarWrapper snackbarWrapper) {
        if (snackbarWrapper != null) {
            snackbarWrapper.show();
        }
    }

    protected void showToast(CustomToast toast) {
        if (toast != null) {
            toast.show();
        }
    }

    /**
     * Shows a long toast with the success background, title color and icon; showInfoMessage and
     * showErrorMessage differ only in these resources.
     */
    protected void showSuccessMessage(String message) {
        CustomToast toast = new CustomToast(this);
        toast.setDisplayDuration(Toast.LENGTH_LONG)
                .setBackgroundRes(R.drawable.toast_success)
                .setTitleColor(R.color.toast_success)
                .setTitle(message)
                .setIcon(android.support.v4.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.is_success_icon));
        showToast(toast);
    }

    /**
     * Replaces the info dialog with a new non-cancelable one, dismissing the old one whether or
     * not it is visible. Because it is shown through showLoadingDialog, it also becomes
     * progressDialog.
     */
    protected void showInfoDialog(String title, String message) {

        if (this.infoDialog != null) this.infoDialog.dismiss();

        this.infoDialog = MessageDialogFragment.newInstance()
                .setProgressDialog(true)
                .setTitle(title)
                .setMessage(message)
                .build();

        this.infoDialog.setCancelable(false);

        showLoadingDialog(this.infoDialog);
    }

    /**
     * Same as createDialog with shouldRemove set to false.
     */
    public MessageDialog createInfoDialog(String title, String message) {
        return createDialog(title, message, false);
    }

    protected void showInfoMessage(String message) {
        CustomToast toast = new CustomToast(this);
        toast.setDisplayDuration(Toast.LENGTH_LONG)
                .setBackgroundRes(R.drawable.toast_info)
                .setTitleColor(R.color.toast_info)
                .setTitle(message)
                .setIcon(android.support.v4.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.is_info_icon));
        showToast(toast);
    }

    /**
     * Builds and immediately shows a long, error-styled snackbar with a dismiss action whose click
     * listener is null.
     */
    protected void showErrorSnackbar(String message) {
        int backgroundColor2 = R.color.toast_error;
        int backgroundColor = R.color.toast_error_dark;
        int icon = R.drawable.is_error_icon;
        int actionTextColor = R.color.toast_info;

        SnackbarWrapper snackbarWrapper = new SnackbarWrapper(this);
        snackbarWrapper.setDuration(Snackbar.LENGTH_LONG)
                .setMessage(message)
                .setTextColor(backgroundColor2)
                .setBackgroundColor(backgroundColor)
                .setIconResource(getApplicationContext(), icon)
                .setAction(getString(R.string.inbox_digitalized_dismiss), null)
                .setActionTextColor(actionTextColor);
        showSnackbar(snackbarWrapper);
    }


    /**
     * Callback run when the user continues from the location dialogs.
     */
    public interface ActionListener {
        public void onConfirm();
    }

    protected void showErrorMessage(String message) {
        CustomToast toast = new CustomToast(this);
        toast.setDisplayDuration(Toast.LENGTH_LONG)
                .setBackgroundRes(R.drawable.toast_error)
                .setTitleColor(R.color.toast_error)
                .setTitle(message)
                .setIcon(android.support.v4.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.is_error_icon));
        showToast(toast);
    }

    /**
     * Works like showInfoDialog but uses the red style, and dismisses the old info dialog only if
     * it is visible.
     */
    protected void showCancelableInfoDialog(String title, String message) {

        if (this.infoDialog != null && this.infoDialog.isVisible()) {
            this.infoDialog.dismiss();
        }
        this.infoDialog = MessageDialogFragment.newInstance()
                .setProgressDialog(true)
                .setTitle(title)
                .setMessage(message)
                .setRedStyle(true)
                .build();

        this.infoDialog.setCancelable(false);

        showLoadingDialog(this.infoDialog);
    }

    /**
     * Same flow as showLocationRationale, but the dialog is built with shouldRemove true and says
     * the permission cannot be requested.
     */
    protected void showLocationCannotBeRequested(final ActionListener actionListener){
        MessageDialog messageDialog = createDialog(
                getString(R.string.inbox_global_alert_title),
                getString(R.string.inbox_location_permission_cabt_be_requested), true);

        messageDialog.setSecondaryButton(getString(R.string.inbox_global_continue), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLoadingDialog();
                actionListener.onConfirm();
            }
        });

        showLoadingDialog(messageDialog);
    }

    /**
     * Builds signing credentials from the stored sign config; each getter reads AppPreferences
     * again, so the three values come from three separate reads.
     */
    protected SignatureRequest createCredentials() {
        SignatureRequest request = new SignatureRequest(getPlatformUrl(),
                getPlatformUser(), getPlatformPass());
        return request;
    }

    protected String getPlatformUrl() {
        return AppPreferences.getSignConfig(this).getPlatformUrl();
    }

    protected String getPlatformUser() {
        return AppPreferences.getSignConfig(this).getPlatformUser();
    }

    protected String getPlatformPass() {
        return AppPreferences.getSignConfig(this).getPlatformPass();
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it starts the
     * permission request and returns false. The answer arrives later in onRequestPermissionsResult
     * with request code 100, which keeps it apart from the location request's 200.
     */
    protected boolean checkStoragePermission() {
        boolean hasPermission = true;

        int writeExternalStoragePermission = android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            hasPermission = false;

            // checkSelfPermission reports only granted or denied, so this branch runs whenever the
            // permission is missing.
            if (writeExternalStoragePermission == PackageManager.PERMISSION_DENIED) {
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100);
            }
        }

        return hasPermission;
    }

    /**
     * Explains why storage access is needed; the accept button only closes the dialog.
     */
    protected void showStoragePermissionRationale() {
        MessageDialog messageDialog = createInfoDialog(getString(R.string.inbox_global_alert_title),
                getString(R.string.inbox_storage_permission_necessary));

        messageDialog.setSecondaryButton(getString(R.string.common_accept), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLoadingDialog();
            }
        });

        showLoadingDialog(messageDialog);
    }

    /**
     * Tells the user the storage permission cannot be requested; the dialog is built with
     * shouldRemove true, and accept only closes it.
     */
    protected void showStoragePermissionDenied() {
        MessageDialog messageDialog = createDialog(getString(R.string.inbox_global_alert_title),
                getString(R.string.inbox_storage_permission_cant_be_requested), true);

        messageDialog.setSecondaryButton(getString(R.string.common_accept), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLoadingDialog();
            }
        });

        showLoadingDialog(messageDialog);
    }

    /**
     * Same contract as checkStoragePermission, but for ACCESS_FINE_LOCATION with request code 200.
     */
    protected boolean checkLocationPermission() {
        boolean hasPermission = true;

        int locationPermission = android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);

        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            hasPermission = false;

            if (locationPermission == PackageManager.PERMISSION_DENIED) {
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{ android.Manifest.permission.ACCESS_FINE_LOCATION }, 200);
            }
        }

        return hasPermission;
    }

    /**
     * Reports whether android.security.KeyChain can be loaded by reflection; any exception during
     * the lookup yields false.
     */
    protected boolean hasKeyChain() {
        boolean found = false;
        try {
            Class<?> propertyClass = Class.forName("android.security.KeyChain");
            found = true;
        } catch (Exception e) {

        }
        return found;
    }

    /**
     * Prefers the config returned by InboxApiClient.getConfig. If that is null, it reuses the
     * stored config and refreshes its digitalized flag from getDigitalizedEnabled, but only when
     * the config, the result and its value are all non-null. Boolean.parseBoolean turns "true" in
     * any letter case into true and any other text into false.
     */
    protected ConfigDTO loadConfig() {
        ConfigDTO configDTO = null;
        //load config
        configDTO = InboxApiClient.getConfig(this);

        if (configDTO == null) {
            //se usa el que ya ha sido guardado y se habilita o no el digitalizado
            configDTO = AppPreferences.getSignConfig(this);
            DigitalizedEnabledDTO digitalizedEnabled = InboxApiClient.getDigitalizedEnabled(this);

            if ((configDTO != null) && (digitalizedEnabled != null) && (digitalizedEnabled.getValue() != null)) {
                configDTO.setPlatformDigitalizedEnabled(Boolean.parseBoolean(digitalizedEnabled.getValue()));
            }
        }

        // Saved whichever branch produced it, so a later fallback starts from this result.
        AppPreferences.saveSignConfig(this, configDTO);

        return configDTO;
    }

    /**
     * Hides the soft keyboard 200 ms later on the calling thread's looper. Focus is looked up when
     * the task runs, and nothing happens if no view has focus at that moment.
     */
    protected void hideKeyboardDelayed() {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }, 200);
    }

    protected void dismissLoadingDialog() {
        if (this.progressDialog != null && this.progressDialog.isVisible()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Closes the progress dialog and then a visible info dialog, so neither stays up once the
     * activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //dismiss loading dialog
        this.dismissProgressDialog();

        //dismiss any extra dialog
        this.dismissDialog();
    }

    /**
     * Dismisses the info dialog without checking whether it is visible, unlike dismissDialog.
     */
    protected void dismissInfoDialog() {
        if (this.infoDialog != null) this.infoDialog.dismiss();
    }

    public void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isVisible()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Dismisses the info dialog only while it is visible; an IllegalArgumentException from dismiss
     * is logged and ignored.
     */
    public void dismissDialog() {
        if (this.infoDialog != null && this.infoDialog.isVisible()) {
            try {
                this.infoDialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.e(getClass().getCanonicalName(), e.getLocalizedMessage(), e);
            }
        }
    }

}

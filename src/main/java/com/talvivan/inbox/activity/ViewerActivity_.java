/*
 * Opens a document viewer screen from three intent extras and binds its toolbar once the layout is
 * set. A nested builder puts documentPath, documentName and mimeType into the intent.
 * readIntentExtras copies them into filePath, title and shareFileName before the base onCreate,
 * and again on setIntent. After onCreate sets the layout, the private notifier calls
 * onViewChanged, which finds the toolbar and calls setupToolbarAndViewer. Each UI method is
 * wrapped so that its superclass version runs on the main thread.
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

public final class ViewerActivity_
    extends DocumentViewerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that every setContentView overload reports to; onCreate registers
     * onViewChanged on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Only keys present in the bundle overwrite their fields. Example: an intent carrying just
     * documentName replaces title and leaves filePath and shareFileName as they were.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras, no field changes.
        if (extras == null) {
            return ;
        }
        if (extras.containsKey("documentPath")) {
            filePath = extras.getString("documentPath");
        }
        if (extras.containsKey("documentName")) {
            title = extras.getString("documentName");
        }
        // The mimeType extra is stored in the shareFileName field.
        if (extras.containsKey("mimeType")) {
            shareFileName = extras.getString("mimeType");
        }
    }

    /**
     * The listener is registered on whatever notifier is installed at the time, which onCreate has
     * swapped to onViewChangedNotifier_.
     */
    private void initialize(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readIntentExtras();
    }

    /**
     * Returns a builder whose intent targets this class, used to launch the viewer with its
     * extras.
     */
    public static ViewerActivity_.ViewerActivityBuilder builder(Context context) {
        return new ViewerActivity_.ViewerActivityBuilder(context);
    }

    @Override
    protected void showLocationRationale(final com.talvivan.inbox.InboxBaseActivity.ActionListener actionListener) {
        // Each UI method that follows uses the same pattern: the superclass call is wrapped in a
        // Runnable and given to UiThreadExecutor with zero delay, so it runs on the main thread
        // even when the caller is on another thread.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ViewerActivity_.super.showLocationRationale(actionListener);
            }
        }, 0);
    }

    @Override
    protected void tintButton(final Button button, final int action) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ViewerActivity_.super.tintButton(button, action);
            }
        }, 0);
    }

    @Override
    public void showPrepareSignError(final ApiException errorResponse) {
        // The ApiException is captured as a final so the queued Runnable can pass it on unchanged.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ViewerActivity_.super.showPrepareSignError(errorResponse);
            }
        }, 0);
    }

    @Override
    protected void showInfoMessage(final String info) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ViewerActivity_.super.showInfoMessage(info);
            }
        }, 0);
    }

    @Override
    protected void showLocationCannotBeRequested(final com.talvivan.inbox.InboxBaseActivity.ActionListener actionListener) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ViewerActivity_.super.showLocationCannotBeRequested(actionListener);
            }
        }, 0);
    }

    @Override
    protected void showSnackbar(final SnackbarWrapper snackbarWrapper) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ViewerActivity_.super.showSnackbar(snackbarWrapper);
            }
        }, 0);
    }

    @Override
    protected void showStoragePermissionRationale() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ViewerActivity_.super.showStoragePermissionRationale();
            }
        }, 0);
    }

    @Override
    protected void showStoragePermissionDenied() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ViewerActivity_.super.showStoragePermissionDenied();
            }
        }, 0);
    }

    @Override
    protected void showErrorMessage(final String warning) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ViewerActivity_.super.showErrorMessage(warning);
            }
        }, 0);
    }

    @Override
    protected void showCancelableInfoDialog(final String title, final String warning) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ViewerActivity_.super.showCancelableInfoDialog(title, warning);
            }
        }, 0);
    }

    @Override
    protected void showSuccessMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ViewerActivity_.super.showSuccessMessage(message);
            }
        }, 0);
    }

    @Override
    protected void showInfoDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ViewerActivity_.super.showInfoDialog(title, message);
            }
        }, 0);
    }

    @Override
    protected void dismissInfoDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ViewerActivity_.super.dismissInfoDialog();
            }
        }, 0);
    }

    @Override
    public void dismissDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ViewerActivity_.super.dismissDialog();
            }
        }, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views found during creation are reported to this activity's own notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are in filePath, title and shareFileName before the base onCreate runs.
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was active before, so this activity's notifier holds only
        // the listeners registered during its own creation.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so setupToolbarAndViewer runs only after the extras are read and
        // the base onCreate has finished.
        setContentView(R.layout.activity_viewer);
    }

    /**
     * Any later setContentView call notifies again, so the toolbar is looked up anew and
     * setupToolbarAndViewer runs once more.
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
     * A replaced intent updates the three fields, but onViewChanged and setupToolbarAndViewer are
     * not called again from here.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    /**
     * The result is returned as whatever type the caller expects; a mismatch shows up at the
     * Toolbar cast in onViewChanged.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * The toolbar stays null if the layout has no R.id.toolbar; setupToolbarAndViewer runs either
     * way.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        setupToolbarAndViewer();
    }

    /**
     * Intent builder for the viewer. Each with... method adds one extra under the key that
     * readIntentExtras reads and returns the builder for chaining.
     */
    public static class ViewerActivityBuilder
        extends ActivityIntentBuilder<ViewerActivity_.ViewerActivityBuilder>
    {

        /**
         * Checked by startForResult in order: the support fragment first, then this platform
         * fragment.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ViewerActivityBuilder(Context context) {
            super(context, ViewerActivity_.class);
        }

        /**
         * Read back into filePath.
         */
        public ViewerActivity_.ViewerActivityBuilder withDocumentPath(String documentPath) {
            return super.extra("documentPath", documentPath);
        }

        /**
         * Read back into title.
         */
        public ViewerActivity_.ViewerActivityBuilder withDocumentName(String documentName) {
            return super.extra("documentName", documentName);
        }

        /**
         * Written under mimeType, which the activity reads into shareFileName.
         */
        public ViewerActivity_.ViewerActivityBuilder withMimeType(String mimeType) {
            return super.extra("mimeType", mimeType);
        }

        /**
         * Uses the first matching launcher in this order: support fragment, platform fragment,
         * Activity context, then any other context. With a non-Activity context, the plain
         * startActivity call gets no request code, so no result is returned.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // Fragment.startActivityForResult with options needs Jelly Bean (API 16) or
                    // later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // ActivityCompat handles the options argument across API levels.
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
            // Gives back a starter on the same context for calls made after the launch.
            return new PostActivityStarter(context);
        }

    }

}

/*
 * Gives each screen test a replacement Inbox server with a signing platform beside it, and points
 * the app's stored base URL at that server. It swaps in an executor that queues background tasks
 * instead of running them. Tests then call waitFor or settle after every action to run that queue
 * in rounds. dialog finds the dialog fragment on screen, and passFortress completes a web sign-in
 * and returns its result to the calling activity.
 */
package com.talvivan.inbox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.talvivan.inbox.utils.AppPreferences;
import com.talvivan.stubs.platform.SigningPlatform;
import com.talvivan.stubs.server.InboxServer;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement Inbox server (with the replacement signing platform beside it) and
 * points the stored base URL at it, as the settings do. The screens' background tasks are held
 * until waitFor or settle runs them (each on its own thread) and then the main-thread work they
 * queued, so a screen is laid out and its menu made before the first answer arrives, as on a device.
 */
abstract class ScreenTest {

    /**
     * Static because the executor hook is static; guarded by its own monitor since tasks running
     * on waitFor's threads may queue more tasks.
     */
    private static final List<Runnable> background = new ArrayList<>();

    InboxServer server;
    SigningPlatform platform;
    Context context;

    @Before
    public void startServer() throws Exception {
        // Every task given to BackgroundExecutor lands in the list and runs only inside waitFor.
        BackgroundExecutor.setExecutor(task -> {
            synchronized (background) {
                background.add(task);
            }
        });
        context = RuntimeEnvironment.getApplication();
        server = new InboxServer().start(0);
        // The platform is handed the server, so it starts second and is stopped first.
        platform = new SigningPlatform(InboxServer.PLATFORM_USER, InboxServer.PLATFORM_PASS).start(0, server);
        AppPreferences.saveBaseUrl(context, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        platform.stop();
        server.stop();
        // Restores the normal executor so later tests run background work at once.
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
    }

    /** Runs the held background tasks and the main-thread work until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 50 rounds; each idles the main looper first, so the condition sees the
        // main-thread results of the previous round's tasks.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            List<Runnable> tasks;
            synchronized (background) {
                // Copied and cleared under the lock, so tasks queued while these run wait for the
                // next round instead of changing the list being walked.
                tasks = new ArrayList<>(background);
                background.clear();
            }
            for (Runnable task : tasks) {
                Thread thread = new Thread(task);
                thread.start();
                // join makes the tasks run one at a time in queue order, each done before the next
                // starts.
                thread.join();
            }
        }
        // Fifty rounds without the condition, as with a task that always queues another, fail the
        // test.
        throw new AssertionError("condition not met");
    }

    /** Runs the held background tasks and the main-thread work until no task is left. */
    static void settle() throws Exception {
        // Checked only after the looper has idled, so settle returns once a round leaves no queued
        // task.
        waitFor(background::isEmpty);
    }

    /** The dialog the screen shows now (every dialog goes through showLoadingDialog). */
    static View dialog(AppCompatActivity activity) {
        DialogFragment shown = null;
        // If several dialog fragments are added, the last one in the manager's list is returned.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.isAdded()) {
                shown = (DialogFragment) fragment;
            }
        }
        // Null when no dialog fragment is added or it has no Dialog yet, so callers settle first.
        return shown == null || shown.getDialog() == null ? null : shown.getDialog().getWindow().getDecorView();
    }

    /**
     * Plays the browser for the Fortress page the activity opened in the web view: signs in as
     * ana.gil (where the page asks), hands the redirect to the app's return URL, carrying the
     * one-time code, to the web view's client and the web view's result back to the activity.
     */
    static WebViewActivity_ passFortress(Activity activity) throws Exception {
        // Runs queued work until the activity has started something for a result.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        WebViewActivity_ web = Robolectric.buildActivity(WebViewActivity_.class, intent).setup().get();
        // The user parameter is appended with "&", so the loaded URL must already have a query
        // string.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web.webView).getLastLoadedUrl() + "&user=ana.gil").openConnection();
        // Not following redirects leaves the Location header, the return URL with its code, for
        // the client to receive.
        page.setInstanceFollowRedirects(false);
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, page.getHeaderField("Location"));
        page.disconnect();
        shadowOf(activity).receiveResult(intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        // Clears started intents so the test's next getNextStartedActivity sees only what the
        // activity starts after the result.
        shadowOf(activity).clearNextStartedActivities();
        return web;
    }
}

/*
 * Drives the app end to end for one run. The servers come up first; the app is then launched and
 * left to settle, and the rendered screen and its texts are the output. The finally block stops
 * both servers whether or not the launch succeeds. settle is what makes the snapshot show loaded
 * data rather than the first frame.
 */
package com.talvivan.inbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvivan.inbox.utils.AppPreferences;
import com.talvivan.inbox.utils.StandInAndroidKeyStore;
import com.talvivan.stubs.platform.SigningPlatform;
import com.talvivan.stubs.server.InboxServer;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app in Robolectric, its host. Starts the replacement Inbox
 * server (and signing platform) on 127.0.0.1, points the stored base URL at it, installs the
 * stand-in of the device's key store, launches the manifest's launcher activity, writes the screen
 * to a PNG and prints the screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        InboxServer server = new InboxServer().start(0);
        SigningPlatform platform = new SigningPlatform(InboxServer.PLATFORM_USER, InboxServer.PLATFORM_PASS).start(0, server);
        StandInAndroidKeyStore.install();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The base URL is stored before the activity is built, so the app's first requests
            // already reach the local server.
            AppPreferences.saveBaseUrl(context, server.getBaseUrl());
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Robolectric builds the activity named by the launch intent, and setup takes it
            // through create, start and resume.
            Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            settle();
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The output path comes from the system property screen, which must be set; the path
            // is made absolute and its folders are created before writing.
            File png = new File(System.getProperty("screen")).getAbsoluteFile();
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen of " + activity.getLocalClassName() + " written to " + png);
            for (String text : texts(screen)) {
                System.out.println("  " + text);
            }
        } finally {
            platform.stop();
            server.stop();
        }
    }

    /** Runs the main looper and waits for the app's background tasks until both are idle. */
    private static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
        // Three consecutive idle checks end the loop, and any busy round resets quiet to 0. Rounds
        // stop at 500, so the sleeps alone cap the wait near 10 s (500 × 20 ms).
        for (int quiet = 0, rounds = 0; quiet < 3 && rounds < 500; rounds++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }

    /** The texts the view shows (an empty field's hint), in drawing order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is false when the view or any ancestor is hidden, so texts under a hidden group
        // are skipped even though the recursion still visits them.
        if (view.isShown() && view instanceof TextView) {
            TextView label = (TextView) view;
            CharSequence text = label.getText().length() > 0 ? label.getText() : label.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        // Children are visited in index order after their parent, which is the default drawing
        // order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}

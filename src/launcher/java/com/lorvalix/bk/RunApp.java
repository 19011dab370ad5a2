/*
 * Drives the app from a plain main method: main stores the device id as a system property, runs
 * the nested Launcher test through JUnit and exits with its status. Launcher starts the backend
 * and grants permissions. It then follows the started activities one by one, at most five, idling
 * the main looper in 50 ms steps while it waits for each one to start the next. show and draw dump
 * the window and each showing dialog, and printTexts walks the visible view tree for texts.
 */
package com.lorvalix.bk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvalix.bk.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is this app's host here. It starts the backend stand-in on the port of the
 * app's base-URL setting, boots the app as a device would (the user grants the permissions asked
 * for; the device id is the first argument), launches the manifest's launcher activity, follows
 * each activity the app starts, and for each screen prints its visible texts and writes a
 * screenshot to target/screen-N-Name.png.
 */
public class RunApp {

    public static void main(String[] args) {
        // The id travels as a system property because JUnitCore builds the test class itself and
        // passes it no arguments; without an argument the fixed default id is used.
        System.setProperty("bk.deviceId", args.length > 0 ? args[0] : "device-0001");
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric's, Glide's and the video player's threads would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launcher {

        @Test
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // getPort gives -1 when the base URL has no explicit port, so the backend only listens
            // where the app calls if the setting names one.
            int port = Uri.parse(app.getString(R.string.base_url)).getPort();
            BackendServer server = BackendServer.start(port, "stubs/backend/seed.json");
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(System.getProperty("bk.deviceId"));

            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            for (int screen = 1; next != null && screen <= 5; screen++) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // setup runs create, start, postCreate, resume and visible, so the views are laid
                // out before anything is drawn.
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                // shown after a second, and once more when it is still there after five
                for (int i = 1; i <= 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    // The real sleep gives OkHttp's threads time to answer; idleFor alone only
                    // advances the looper's clock and runs what they have posted.
                    Thread.sleep(50);
                    // Step 20 is 20 × 50 ms = 1 s and step 100 is 5 s; a screen that starts the
                    // next activity before step 20 is never shown.
                    if (i == 20 || i == 100) {
                        show(screen + "-" + type.getSimpleName(), activity);
                    }
                }
                // Unlike the peek in the loop condition, this removes the intent from the queue;
                // null ends the walk.
                next = shadowOf(activity).getNextStartedActivity();
            }
            // Reached only when every screen went through without an exception.
            server.stop();
        }

        private static void show(String name, Activity activity) throws Exception {
            draw(name, activity.getWindow().getDecorView());
            // The shown list can still hold dialogs dismissed since, which isShowing filters out.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    draw(name + "-" + dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
                }
            }
        }

        private static void draw(String name, View root) throws Exception {
            System.out.println("== " + name);
            printTexts(root);
            // createBitmap throws on a zero size, so a view not yet laid out prints its texts
            // only.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // Relative to the working directory: screen 2 of a class Home gives
                // target/screen-2-Home.png.
                File file = new File("target", "screen-" + name + ".png");
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("   screenshot: " + file.getPath());
            }
        }

        private static void printTexts(View view) {
            // isShown is false if this view or any ancestor is not visible, so a hidden subtree is
            // skipped whole.
            if (!view.isShown()) {
                return;
            }
            // Buttons and edit fields extend TextView, so their labels and contents print too.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("   " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}

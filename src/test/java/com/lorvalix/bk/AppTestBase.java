package com.lorvalix.bk;

import android.Manifest;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvalix.bk.backend.BackendServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend stand-in on the app's base-URL port, on a device whose
 * user granted the permissions the app asks for. The app's own singletons are cleared after each
 * test, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String DEVICE_ID = "test-device-1";
    protected Application app;
    protected BackendServer server;

    private static final String SEED = "stubs/backend/seed.json";

    /** The seed the backend starts from; a test class may serve another one. */
    protected String seed() {
        return SEED;
    }

    /** The default seed changed by edit, written to a temporary file. */
    protected static String seedWith(Consumer<JsonObject> edit) {
        try (FileReader reader = new FileReader(SEED)) {
            JsonObject seed = new JsonParser().parse(reader).getAsJsonObject();
            edit.accept(seed);
            File file = File.createTempFile("seed", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
            return file.getPath();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Before
    public void startBackend() {
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start(Uri.parse(app.getString(R.string.base_url)).getPort(), seed());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
    }

    @After
    public void stopBackend() throws Exception {
        server.stop();
        clear(EventBus.class, "defaultInstance");
        clear(com.lorvalix.bk.utils.ScreenManager.class, "instance");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper, with the clock, until the condition holds (the backend answers on its own threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Lets the given time pass on the main looper's clock, with real time for the backend to answer. */
    protected static void pass(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}

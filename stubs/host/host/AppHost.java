/*
 * The host: Robolectric stands in for the device. It starts the stand-in server (DentalServer),
 * points DentalAPI and URLResolver at it through their settings, and launches MainActivity as the
 * launcher activity. Run alone (see README), it leaves a screenshot of the first screen in
 * target/first-screen.png; the tests start the app through the same calls.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import uk.org.pelvemex.dental.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private static final long TIMEOUT_MS = 15000;

    private static DentalServer server;

    /** The one stand-in server of this run; the app's settings point at it. */
    public static synchronized DentalServer server() throws IOException {
        if (server == null) {
            server = new DentalServer();
            System.setProperty("dental.api.url", server.getBaseUrl());
            System.setProperty("cloudprint.url", server.getCloudPrintUrl());
        }
        return server;
    }

    /** Starts MainActivity as the launcher does and waits for its launch requests. */
    public static ActivityController<MainActivity> launch() throws Exception {
        server();
        // The image loader is a process singleton: a new process (a new test) starts it again.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        final ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.get().isLaunchRequestFinish();
            }
        });
        return controller;
    }

    /** Runs the main looper until the condition holds, as the device's UI thread would. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(10);
        }
    }

    public static void screenshot(MainActivity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch().get();
        File file = new File("target/first-screen.png");
        screenshot(activity, file);
        System.out.println("Dental CPD started against " + server().getBaseUrl()
                + "; first screen: " + file.getAbsolutePath());
    }
}

/*
 * Runs the app the way a launcher would, drawing with native graphics, and captures each screen it
 * reaches. It serves every file under stubs/data from a local HTTP server on port 18080, then
 * launches SplashActivity. It builds each next activity from the intent the previous one started
 * and clicks About's start button along the way. For each screen it prints the visible texts and
 * writes a PNG into target. If a screen starts nothing within its time limit, waitForStart throws
 * an AssertionError and the run stops.
 */
package com.galtario.suaraburungprenjak;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galtario.suaraburungprenjak.Activity.About;
import com.galtario.suaraburungprenjak.Activity.MainActivity;
import com.galtario.suaraburungprenjak.Activity.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test; run by `mvn test -Dtest=AppStart`): serves stubs/data on 127.0.0.1:18080,
 * launches the app as a launcher would, presses About's button, and prints and saves each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        Path data = Path.of("stubs/data");
        try (Stream<Path> all = Files.walk(data)) {
            // Keys are paths relative to stubs/data, with a leading slash and forward slashes on
            // every OS, so stubs/data/img/promo.png is served as /img/promo.png.
            for (Path f : (Iterable<Path>) all.filter(Files::isRegularFile)::iterator) {
                files.put("/" + data.relativize(f).toString().replace(File.separatorChar, '/'), Files.readAllBytes(f));
            }
        }
        HttpServer server = TestSupport.serve(18080, files);
        TestSupport.startProviders();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        // The splash gets up to 30 s before it must have started About.
        Activity about = Robolectric.buildActivity(About.class, waitForStart(splash, 30000)).setup().get();
        show(about);
        about.findViewById(R.id.btn_start).performClick();
        Activity main = Robolectric.buildActivity(MainActivity.class, waitForStart(about, 5000)).setup().get();
        // Lets MainActivity's lists and ads settle for 3 s before the screenshot.
        TestSupport.idleUntil(() -> false, 3000);
        show(main);
        server.stop(0);
    }

    private static Intent waitForStart(Activity from, long maxMs) {
        // A one-element array, because the lambda can only capture an effectively final local but
        // still has to hand back the intent.
        Intent[] next = new Intent[1];
        // Polls the started-activity queue while idling and stops as soon as an intent appears.
        TestSupport.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, maxMs);
        if (next[0] == null) throw new AssertionError(from.getClass().getSimpleName() + " opened nothing");
        return next[0];
    }

    private static void show(Activity a) throws Exception {
        // Idles 200 ms first so layout and pending drawing finish before the capture.
        TestSupport.idleUntil(() -> false, 200);
        View v = a.getWindow().getDecorView();
        System.out.println("Screen " + a.getClass().getSimpleName() + ": " + TestSupport.texts(v));
        // The bitmap matches the decor view's laid-out size, so the whole window, including the
        // toolbar and any dialog-free overlays, is captured.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("target/" + a.getClass().getSimpleName() + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}

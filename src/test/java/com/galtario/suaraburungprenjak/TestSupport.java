/*
 * Static helpers the tests call in a set order: startProviders and serve in setUp, then main() or
 * an activity builder, then idleUntil while background loads run, and texts to read what a view
 * shows. serve writes the server's address into the database.url system property, so each call
 * replaces the address set by the previous test's server. setOnline switches the shadow
 * ConnectivityManager between a connected Wi-Fi network and none.
 */
package com.galtario.suaraburungprenjak;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtario.suaraburungprenjak.Activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What every test needs: the host's part (providers, looper), a local data server, the network. */
public final class TestSupport {
    private TestSupport() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The home screen, created, started and resumed. */
    public static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Android creates the manifest's providers before the app runs; Robolectric on first touch. */
    public static void startProviders() throws Exception {
        Application app = app();
        // GET_PROVIDERS makes the package info list the manifest's providers.
        for (ProviderInfo p : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Acquiring a client makes Robolectric create the provider now; the client itself is
            // not needed, so it is closed at once.
            app.getContentResolver().acquireContentProviderClient(p.authority).close();
        }
    }

    /** Advances the main looper's clock in 10 ms steps, letting worker threads run, until done. */
    public static boolean idleUntil(BooleanSupplier done, long maxMs) {
        // Each step moves the looper's clock 10 ms; maxMs 20000 allows up to 2000 steps, and the
        // condition is checked before each step.
        for (long t = 0; t < maxMs; t += 10) {
            if (done.getAsBoolean()) return true;
            // idleFor only advances Robolectric's clock; the 2 ms real sleep below is what gives
            // worker threads, such as HTTP reads, time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and carries on looping.
                Thread.currentThread().interrupt();
            }
        }
        // A last check, so a condition met during the final step still counts.
        return done.getAsBoolean();
    }

    /** Serves path -> body on 127.0.0.1 (port 0: any) and points the database stand-in at it. */
    public static HttpServer serve(int port, Map<String, byte[]> files) throws Exception {
        // A backlog of 0 asks for the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            // Only the path is used; a query string does not change the lookup.
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // Length -1 sends no body; any path missing from the map gets a 404.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("database.url", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    public static byte[] utf8(String s) {
        // Every single quote becomes a double quote, including any inside a value, so an
        // apostrophe cannot be written in a served string.
        return s.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees being offline.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The texts of the shown TextViews (buttons and tabs included) under root. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // isShown is false if the view or an ancestor is hidden, so a hidden subtree adds nothing.
        if (!root.isShown()) return out;
        // Empty texts are skipped.
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            // Depth-first in child order, so a row yields its views' texts in layout order, for
            // example title before description.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }
}

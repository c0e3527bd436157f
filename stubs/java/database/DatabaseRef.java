// Stand-in for the Firebase Realtime Database reference (not served here): a path whose value is
// read with GET <database.url>/<path>.json on a background thread; results reach listeners on the
// main thread.
package database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DatabaseRef {
    private static final String TAG = "DatabaseRef";
    final String path;
    private final List<ValueListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean synced;
    private volatile Snapshot kept;

    DatabaseRef(String path) {
        this.path = path;
    }

    public DatabaseRef child(String sub) {
        StringBuilder sb = new StringBuilder(path);
        for (String part : sub.split("/")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(part);
        }
        return Database.getInstance().ref(sb.toString());
    }

    /** Delivers the kept snapshot (if keepSynced holds one) and then a fresh read to l. */
    public void addValueListener(final ValueListener l) {
        listeners.add(l);
        final Snapshot k = kept;
        if (k != null) post(() -> { if (listeners.contains(l)) l.onDataChange(k); });
        // Each added listener gets one read here and no later updates, unlike Firebase, whose
        // value listeners are called again whenever the data changes.
        read(l);
    }

    public void removeListener(ValueListener l) {
        listeners.remove(l);
    }

    /** true: read now and keep the last good snapshot for listeners added later; false: drop it. */
    public void keepSynced(boolean keep) {
        boolean start = keep && !synced;
        synced = keep;
        if (!keep) kept = null;
        // A single read is made here and never repeated, unlike Firebase, which keeps the path
        // synced for as long as keepSynced is true.
        if (start) read(null);
    }

    /** Reads the node; the result goes to l (if still added) or, for l == null, only to the keep. */
    private void read(final ValueListener l) {
        Thread t = new Thread(() -> {
            Object value = null;
            String error = null;
            try {
                value = Snapshot.parse(fetch());
            } catch (Exception e) {
                error = "read of /" + path + " failed: " + (e.getMessage() != null ? e.getMessage() : e);
            }
            final Object v = value;
            final String err = error;
            post(() -> {
                Snapshot snap = err == null ? new Snapshot(this, v) : null;
                if (snap != null && synced) kept = snap;
                if (l == null) {
                    if (err != null) Log.w(TAG, "keepSynced: " + err);
                } else if (listeners.contains(l)) {
                    if (snap != null) l.onDataChange(snap);
                    else l.onCancelled(new DbError(err));
                }
            });
        }, "db-read /" + path);
        t.setDaemon(true);
        t.start();
    }

    private String fetch() throws Exception {
        String base = System.getProperty("database.url");
        if (base == null || base.isEmpty()) throw new Exception("database.url is not set");
        String url = base.replaceAll("/+$", "") + "/" + path + ".json";
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            int code = c.getResponseCode();
            if (code != 200) throw new Exception("HTTP " + code + " from " + url);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new Exception("cannot read " + url + ": " + e, e);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @Override
    public String toString() {
        return "DatabaseRef(/" + path + ")";
    }
}

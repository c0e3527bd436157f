/*
 * Offers a connectivity test, a blocking HTTP GET that returns the body as text, and the stream
 * reader that both the GET and the asset loader use. getJSONString opens the connection, rejects
 * non-2xx status codes, reads the body through readText and disconnects on every path.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Connectivity check and a plain HTTP GET for the remote JSON.
 */
public class NetworkUtils {

    /**
     * Applies to connecting and to reading separately, so each phase fails after at most 15
     * seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    private NetworkUtils() {}

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Reports true only when there is an active network and it is connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Fetches url with GET and returns the body as UTF-8 text. Must not run on the main thread.
     * A non-2xx answer or any connection failure throws IOException.
     */
    public static String getJSONString(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            // This call sends the request, so an unreachable host or a connect timeout throws
            // IOException here.
            int code = connection.getResponseCode();
            // Example: 204 passes, while 304 and 404 throw.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return readText(in);
            }
        } finally {
            // Runs on success and on every exception path, so the connection is released either
            // way.
            connection.disconnect();
        }
    }

    /** Reads in to its end as UTF-8 text; the caller closes it. */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 at the end of the stream, and each pass appends only the bytes it
        // actually read.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Decoding once at the end keeps UTF-8 characters whose bytes span two reads intact.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}

/*
 * Fetches the prices document shown by the web UI's support page. fetch() blocks, so UiBridge calls
 * it on a worker thread and only after the user opted in (cryptoPrices); any failure throws and
 * the page is told "prices unavailable".
 */
package app.tortatec.focus;

import app.focus.rules.FocusRulesKt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONTokener;

public final class Prices {
    private Prices() {}

    /** The parsed prices.json from the server (an object or an array). */
    public static Object fetch() throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(FocusRulesKt.serverUrl("prices.json")).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            return new JSONTokener(new String(body.toByteArray(), StandardCharsets.UTF_8)).nextValue();
        } finally {
            conn.disconnect();
        }
    }
}

/*
 * Fetches the prices document shown by the web UI's support page. fetch() blocks, so UiBridge calls
 * it on a worker thread and only after the user opted in (cryptoPrices); any failure throws and
 * the page is told "prices unavailable".
 */
package app.tortatec.focus;

import app.focus.rules.FocusRulesKt;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONTokener;

public final class Prices {
    private Prices() {}

    /** The parsed prices.json from the server (an object or an array). */
    public static Object fetch() throws IOException, JSONException {
        return new JSONTokener(FocusRulesKt.httpGet(FocusRulesKt.serverUrl("prices.json"))).nextValue();
    }
}

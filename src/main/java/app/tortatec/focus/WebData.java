/*
 * The cached site pages, as the wipe sees them. clear() empties ActivityRegistry so no page of a
 * wiped session is shown again, and destroys the views that no screen holds; a view still
 * attached stays with its screen until that screen ends.
 */
package app.tortatec.focus;

import java.util.ArrayList;

public final class WebData {
    private WebData() {}

    public static void clear() {
        ArrayList<CachedWebView> cached = new ArrayList<>(ActivityRegistry.entries.values());
        ActivityRegistry.entries.clear();
        for (CachedWebView entry : cached) {
            entry.webView.clearCache(true);
            entry.webView.clearHistory();
            if (entry.webView.getParent() == null) {
                entry.webView.destroy();
            }
        }
    }
}

/*
 * Process-wide cache of site WebViews by platform key. WebActivity reuses and fills it, the
 * renderer-gone handler and low-memory trimming drop entries from it.
 */
package app.tortatec.focus;

import java.util.LinkedHashMap;

public final class ActivityRegistry {
    public static final LinkedHashMap<String, CachedWebView> entries = new LinkedHashMap<>();
}

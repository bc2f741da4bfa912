/*
 * Installs a process-wide uncaught-exception handler at startup and releases cached web views that
 * have no parent when memory runs short.
 */
package app.tortatec.focus;

import android.app.Application;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

public final class AwolApp extends Application {
    @Override public void onCreate() {
        super.onCreate();
        // uncaught exceptions go through UncaughtHandler, which keeps the previous handler
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler(this, previous));
    }

    @Override public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Cleanup runs for RUNNING_LOW, RUNNING_CRITICAL and BACKGROUND or higher; other levels
        // such as RUNNING_MODERATE or UI_HIDDEN return at once.
        if (level < TRIM_MEMORY_BACKGROUND && level != TRIM_MEMORY_RUNNING_CRITICAL && level != TRIM_MEMORY_RUNNING_LOW) return;
        // drop and destroy only the cached views that are not attached to any parent
        LinkedHashMap cache = ActivityRegistry.entries;
        Iterable entries = cache.entrySet();
        Intrinsics.checkNotNullExpressionValue(entries, "<get-entries>(...)");
        // Entries are gathered first and removed in a second pass, since removing from the
        // LinkedHashMap while iterating its entry set would throw ConcurrentModificationException.
        ArrayList detached = new ArrayList<>();
        for (Object o : entries) {
            if (((CachedWebView) ((Map.Entry) o).getValue()).webView.getParent() == null) {
                detached.add(o);
            }
        }
        for (Object o : detached) {
            Map.Entry entry = (Map.Entry) o;
            cache.remove(entry.getKey());
            // A failing destroy is swallowed so the remaining views are still released; the key is
            // already gone from the cache by then.
            try {
                ((CachedWebView) entry.getValue()).webView.destroy();
            } catch (Exception e) {}
        }
    }
}

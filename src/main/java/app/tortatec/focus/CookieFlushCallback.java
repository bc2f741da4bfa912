/*
 * Handles the end of cookie removal: the reported result is ignored, the cookie store is flushed
 * to persistent storage, and the activity's session list is shown again.
 */
package app.tortatec.focus;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

public final class CookieFlushCallback implements ValueCallback {
    public final MainActivity activity;

    public CookieFlushCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(Object value) {
        Boolean b = (Boolean)value;
        int unused = MainActivity.ZERO;
        CookieManager.getInstance().flush();
        activity.showSessions();
    }
}

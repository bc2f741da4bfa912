/*
 * Runs one of two deferred jobs chosen by kind, with the prefs and callback fields cast per kind.
 * Kind 0 saves a string through MainActivity.capSaver. Any other kind fetches update info from
 * FocusRulesKt.fetchUpdateInfo and stores the version code, the version text and a download link
 * in SharedPreferences. It then runs an UpdateCallback only when the stored version code changed.
 */
package app.tortatec.focus;

import android.content.SharedPreferences;
import android.net.Uri;

import app.focus.rules.FocusRulesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class DeferredAction implements Function0 {
    public final int kind;
    public final Object prefs;
    public final Object callback;

    public DeferredAction (Object arg, Object arg2, int arg3) {
        this.kind = arg3;
        this.prefs = arg;
        this.callback = arg2;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0: {
                ((MainActivity)this.prefs).capSaver.invoke((String)this.callback);
                return Unit.INSTANCE;
            }
            default: {
                JSONObject info = null;
                // A failed fetch is swallowed and leaves info null, so nothing is written or
                // signalled.
                try {
                    info = FocusRulesKt.fetchUpdateInfo();
                } catch (Exception e) {}
                if (info != null) {
                    int versionCode = info.optInt("versionCode", 0);
                    String rawVersion = info.optString("version");
                    Intrinsics.checkNotNullExpressionValue(rawVersion, "optString(...)");
                    String version = StringsKt.take(rawVersion, 40);
                    // Both a positive code and non-empty version text are required; otherwise the
                    // prefs stay untouched.
                    if (versionCode > 0 && version.length() != 0) {
                        SharedPreferences preferences = (SharedPreferences) this.prefs;
                        // The old code is read before the editor overwrites it, so the comparison
                        // below sees the previous run's value, 0 when none was stored.
                        int previous = preferences.getInt("versionCode", 0);
                        SharedPreferences.Editor editor = preferences.edit().putInt("versionCode", versionCode)
                                .putString("version", version);
                        String url = info.optString("url");
                        Intrinsics.checkNotNullExpressionValue(url, "optString(...)");
                        Uri uri = null;
                        try {
                            uri = Uri.parse(url);
                        } catch (Exception e) {}
                        String host;
                        // A link that fails to parse or has no host leaves host empty, which fails
                        // the host test and selects the fixed fallback link.
                        if (uri == null || (host = uri.getHost()) == null) {
                            host = "";
                        }
                        // only an https link on the vendor's own hosts is stored as is
                        editor.putString("url",
                                !Intrinsics.areEqual(uri != null ? uri.getScheme() : null, "https")
                                || !host.equals("vendor.example") && !host.endsWith(".vendor.example")
                                ? "https://www.vendor.example/downloads/" : url).apply();
                        // A first store always differs from the default 0 and fires the callback;
                        // after that it fires only on a new code.
                        if (versionCode != previous) {
                            ((Function0) this.callback).invoke();
                        }
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}

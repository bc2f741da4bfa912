/*
 * Runs one MainActivity menu action per kind. Kind 0 fetches remote rules and hands them to a
 * FocusAction, and kind 1 opens the app for a fixed package. Kind 2 shows sessions and kind 3
 * refreshes rules. Any other kind wipes cookies and web storage.
 */
package app.tortatec.focus;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.widget.TextView;

import app.focus.rules.FocusRulesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class MenuActionTask implements Function0 {
    public final int kind;
    public final MainActivity activity;

    public MenuActionTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0:
            {
                int u = MainActivity.ZERO;
                MainActivity activity = this.activity;
                // The fetch runs on the thread calling invoke(); only the FocusAction built from the
                // result, kind 1, goes to the UI thread.
                String fetchRemoteRules = FocusRulesKt.fetchRemoteRules(activity);
                String str = fetchRemoteRules;
                activity.runOnUiThread(new FocusAction(activity, str, 1));
                return Unit.INSTANCE;
            }
            case 1:
            {
                int u2 = MainActivity.ZERO;
                Intent intent = this.activity.getPackageManager().getLaunchIntentForPackage("app.tortatec.focus.power.poc");
                Intent intent2 = intent;
                // A null launch intent means the package is absent or has no launch activity, so a
                // hint is shown instead.
                if (intent2 != null) {
                    this.activity.startActivity(intent2);
                } else {
                    TextView textView = this.activity.powerHint;
                    TextView textView2 = textView;
                    // powerHint must be set before this runs; when it is null the branch ends by
                    // throwing NullPointerException.
                    if (textView != null) {
                        textView2.setText("power mode app isn't installed");
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("powerText");
                        throw null;
                    }
                }
                return Unit.INSTANCE;
            }
            case 2:
            {
                int u3 = MainActivity.ZERO;
                this.activity.showSessions();
                return Unit.INSTANCE;
            }
            case 3:
            {
                int u4 = MainActivity.ZERO;
                this.activity.refreshRules();
                return Unit.INSTANCE;
            }
            default:
                int u5 = MainActivity.ZERO;
                // Cookie removal finishes asynchronously, and CookieFlushCallback then flushes and
                // reloads sessions; web storage is cleared right away without waiting for it.
                CookieManager.getInstance().removeAllCookies(new CookieFlushCallback(this.activity));
                WebStorage.getInstance().deleteAllData();
                return Unit.INSTANCE;
        }
    }
}

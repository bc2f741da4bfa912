/*
 * No-argument action with two modes. Kind 0 dismisses the Dialog passed as target. Any other kind
 * treats the target as a WebActivity, calls loadEngine() and then reloads its WebView.
 */
package app.tortatec.focus;

import android.app.Dialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DialogAction implements Function0 {
    public final int kind;
    public final Object target;

    public DialogAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        switch (kind) {
            // target must be a Dialog for kind 0 and a WebActivity otherwise, or the cast throws.
            case 0:
                ((Dialog)target).dismiss();
                return unit;

            default:
                WebActivity currentActivity = WebActivity.currentActivity;
                WebActivity webActivity = (WebActivity)target;
                webActivity.loadEngine();
                webActivity.getWebView().reload();
                return unit;
        }
    }
}

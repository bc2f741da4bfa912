/*
 * Adapts a Dialog to a no-argument callback: invoke() dismisses it and returns Unit, and both
 * kind values do exactly the same.
 */
package app.tortatec.focus;

import android.app.Dialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DismissCallback implements Function0 {
    public final int kind;
    public final Dialog action;

    public DismissCallback(Dialog alertDialog, int i) {
        this.kind = i;
        this.action = alertDialog;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Dialog alertDialog = this.action;
        switch (this.kind) {
            case 0: {
                WebActivity.Companion companion = WebActivity.Companion;
                alertDialog.dismiss();
                return unit;
            }
            default: {
                WebActivity.Companion companion = WebActivity.Companion;
                alertDialog.dismiss();
                return unit;
            }
        }
    }
}

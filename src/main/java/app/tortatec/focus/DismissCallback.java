/*
 * Adapts a Dialog to a no-argument callback: b() dismisses it and returns m.d_2.a, and both
 * kind values do exactly the same.
 */
package app.tortatec.focus;

import android.app.Dialog;

public final class DismissCallback implements v.a_2 {
    public final int kind;
    public final Dialog action;

    public DismissCallback(Dialog alertDialog, int i) {
        this.kind = i;
        this.action = alertDialog;
    }

    @Override
    public final Object b() {
        m.d_2 unit = m.d_2.a;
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

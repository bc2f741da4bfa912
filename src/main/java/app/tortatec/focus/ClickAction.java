/*
 * Click listener that runs a stored callback.
 */
package app.tortatec.focus;

import android.view.View;

public final class ClickAction implements View.OnClickListener {
    public final int kind;
    public final v.a_2 callback;

    public ClickAction(v.a_2 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        v.a_2 callback = this.callback;
        switch (kind) {
        case 0: {
            int unused = MainActivity.ZERO;
            callback.b();
            break;
        }
        case 1: {
            int unused2 = MainActivity.ZERO;
            callback.b();
            break;
        }
        default: {
            callback.b();
            break;
        }
        }
    }
}

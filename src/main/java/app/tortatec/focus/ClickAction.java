/*
 * Click listener that runs a stored callback.
 */
package app.tortatec.focus;

import android.view.View;
import kotlin.jvm.functions.Function0;

public final class ClickAction implements View.OnClickListener {
    public final int kind;
    public final Function0 callback;

    public ClickAction(Function0 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        Function0 callback = this.callback;
        switch (kind) {
        case 0: {
            int unused = MainActivity.ZERO;
            callback.invoke();
            break;
        }
        case 1: {
            int unused2 = MainActivity.ZERO;
            callback.invoke();
            break;
        }
        default: {
            callback.invoke();
            break;
        }
        }
    }
}

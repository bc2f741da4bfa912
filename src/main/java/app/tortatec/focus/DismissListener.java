/*
 * Calls PlanActions.closeDialog with the shared state, the callback and false on every dismissal
 * of the dialog it is attached to. Any way of closing the dialog therefore goes through that one
 * method.
 */
package app.tortatec.focus;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final w.g_2 state;
    public final v.l_2 callback;

    public DismissListener(w.g_2 state, v.l_2 callback) {
        this.state = state;
        this.callback = callback;
    }

    @Override
    public final void onDismiss(DialogInterface it) {
        SolveQuiz.finishOnce(state, callback, false);
    }
}

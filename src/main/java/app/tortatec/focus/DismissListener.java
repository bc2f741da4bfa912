/*
 * Calls PlanActions.closeDialog with the shared state, the callback and false on every dismissal
 * of the dialog it is attached to. Any way of closing the dialog therefore goes through that one
 * method.
 */
package app.tortatec.focus;

import android.content.DialogInterface;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final Ref.BooleanRef state;
    public final Function1 callback;

    public DismissListener(Ref.BooleanRef state, Function1 callback) {
        this.state = state;
        this.callback = callback;
    }

    @Override
    public final void onDismiss(DialogInterface it) {
        SolveQuiz.finishOnce(state, callback, false);
    }
}

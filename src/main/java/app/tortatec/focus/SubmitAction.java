/*
 * Wraps the plan dialog's submit as a no-argument action that returns the shared unit value. It
 * holds the same eight values as EditorSubmitListener and passes them unchanged to
 * PlanActions.submitPlan. This gives the non-keyboard route to the same submit call. Both objects
 * must be built from the same input, views, dialog, state and callback to act on the same dialog.
 */
package app.tortatec.focus;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class SubmitAction implements Function0 {
    public final EditText input;
    public final Activity activity;
    public final TextView title;
    public final Dialog dialog;
    public final TextView hint;
    public final TextView status;
    public final Ref.BooleanRef state;
    public final Function1 callback;

    public SubmitAction(EditText input, Activity activity, TextView title, Dialog dialog, TextView hint, TextView status, Ref.BooleanRef state, Function1 callback) {
        this.input = input;
        this.activity = activity;
        this.title = title;
        this.dialog = dialog;
        this.hint = hint;
        this.status = status;
        this.state = state;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        SolveQuiz.submitAnswer(input, activity, title, dialog, hint, status, state, callback);
        return Unit.INSTANCE;
    }
}

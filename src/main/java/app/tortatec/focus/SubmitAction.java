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

public final class SubmitAction implements v.a_2 {
    public final EditText input;
    public final Activity activity;
    public final TextView title;
    public final Dialog dialog;
    public final TextView hint;
    public final TextView status;
    public final w.g_2 state;
    public final v.l_2 callback;

    public SubmitAction(EditText input, Activity activity, TextView title, Dialog dialog, TextView hint, TextView status, w.g_2 state, v.l_2 callback) {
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
    public final Object b() {
        SolveQuiz.submitAnswer(input, activity, title, dialog, hint, status, state, callback);
        return m.d_2.a;
    }
}

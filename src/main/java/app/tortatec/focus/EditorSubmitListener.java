/*
 * Submits the plan entry dialog when the keyboard's done action or the Enter key arrives. It
 * passes every captured view, the dialog, the state and the callback to PlanActions.submitPlan.
 * SubmitAction calls the same method, so both submit routes share one path.
 */
package app.tortatec.focus;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class EditorSubmitListener implements TextView.OnEditorActionListener {
    public final EditText input;
    public final Activity activity;
    public final TextView title;
    public final Dialog dialog;
    public final TextView hint;
    public final TextView status;
    public final Ref.BooleanRef state;
    public final Function1 callback;

    public EditorSubmitListener(EditText input, Activity activity, TextView title, Dialog dialog, TextView hint, TextView status, Ref.BooleanRef state, Function1 callback) {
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
    public final boolean onEditorAction(TextView view, int action, KeyEvent event) {
        // Submit on the IME "done" action (6) or the Enter key (66).
        if (action == EditorInfo.IME_ACTION_DONE) {
            // accept
        } else if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
            // Returning false leaves every other action to the TextView's normal handling.
            return false;
        }
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            // The Enter key arrives on key down and again on key up, with the done action on a
            // single-line field; only key down submits.
            return true;
        }
        SolveQuiz.submitAnswer(input, activity, title, dialog, hint, status, state, callback);
        // Returning true reports the action as handled, so the TextView applies no default
        // handling to it.
        return true;
    }
}

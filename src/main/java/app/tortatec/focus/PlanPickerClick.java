/*
 * On a tap, records a toggle edit and then opens the quiz dialog, themed from the bottom sheet's
 * colors.
 */
package app.tortatec.focus;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import app.focus.Toggle;

import java.util.List;

public final class PlanPickerClick implements View.OnClickListener {
    public final BottomSheet screen;
    public final Toggle callback;
    public final String name;

    public PlanPickerClick(BottomSheet screen, Toggle callback, String name) {
        this.screen = screen;
        this.callback = callback;
        this.name = name;
    }

    @Override
    public void onClick(View view) {
        CrashLogger logger = CrashLogger.instance;
        PlanMatcher edit = new PlanMatcher(callback, 5);
        Activity activity = screen.activity;
        // ToggleOp kind 5 runs synchronously through runSynced, so it finishes before the dialog
        // opens.
        logger.runSynced(activity, edit);
        List items = SolveQuiz.questions;
        int accent = Color.parseColor("#ffb340");
        int dim = Color.parseColor("#3a3a4c");
        // The sheet's surface, text and muted colors are joined with two fixed colors parsed on
        // every click, and the handler is DialogHandler kind 2 holding the plan name and toggle.
        SpanConfig config = new SpanConfig(screen.surfaceColor, screen.textColor, screen.mutedColor, accent,
                                           dim, true);
        SolveQuiz.showQuizDialog(activity, config, new DialogHandler(screen, name, callback, 2));
    }
}

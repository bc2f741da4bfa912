/*
 * Carries the two follow-up actions offered when a setting is locked. Both first pass a
 * PlanMatcher to DialogGate.runSynced to reduce the focus state by the toggle, kind 2 before the
 * quiz and kind 3 before the credential prompt. Each then hands a RetryTask built from the same
 * sheet, id and label to the next step. Kind 0 opens the plan dialog through
 * PlanActions.showPlanDialog, and any other kind calls FocusRulesKt.confirmWithDeviceCredential.
 */
package app.tortatec.focus;

import android.app.Activity;

import app.focus.Toggle;

import java.util.List;

import app.focus.rules.FocusRulesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Locked-plan choices: kind 0 opens the quiz dialog, any other kind asks for the device credential. */
public final class SolveAction implements Function0 {
    public final int kind;
    public final DialogHelper host;
    public final Toggle key;
    public final String id;
    public final String label;

    public SolveAction(DialogHelper host, Toggle key, String id, String label, int kind) {
        this.kind = kind;
        this.host = host;
        this.key = key;
        this.id = id;
        this.label = label;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        String str = label;
        String str2 = id;
        Toggle toggle = key;
        DialogHelper sheet = host;
        switch (kind) {
            case 0:
                CrashLogger gate = CrashLogger.instance;
                Activity context = sheet.activity;
                // The reduction runs synchronously, before the plan dialog is shown.
                PlanMatcher matcher = new PlanMatcher(toggle, 2);
                gate.runSynced(context, matcher);

                List platforms = SolveQuiz.questions;
                int blue = sheet.bodyColor;
                boolean isYoutube = sheet.isYoutube;
                int backgroundColor = sheet.surfaceColor;
                int textColor = sheet.textColor;
                int mutedTextColor = sheet.accentColor;
                int borderColor = sheet.dividerColor;
                // The SpanConfig argument order is surface, text, body, accent and divider colour,
                // then the isYoutube flag. A reordered call still compiles because the five
                // colours are all ints.
                SpanConfig span = new SpanConfig(backgroundColor, textColor, blue, mutedTextColor, borderColor, isYoutube);

                // RetryTask kind 0 follows up the plan dialog; kind 1 below follows up the
                // credential prompt.
                RetryTask retry = new RetryTask(sheet, str2, str, 0);
                SolveQuiz.showQuizDialog(sheet.activity, span, retry);
                return unit;

            default:
                CrashLogger instance = CrashLogger.instance;
                Activity ctx = sheet.activity;
                PlanMatcher restoreOnFailParam = new PlanMatcher(toggle, 3);
                instance.runSynced(ctx, restoreOnFailParam);
                RetryTask extra = new RetryTask(sheet, str2, str, 1);
                // The state has already been reduced by kind 3 before the prompt appears, and
                // RetryTask kind 1 is handed over for what follows it.
                FocusRulesKt.confirmWithDeviceCredential(sheet.activity, extra);
                return unit;
        }
    }
}

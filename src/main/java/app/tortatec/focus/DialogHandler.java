/*
 * Turns a one-argument callback into one of four actions chosen by kind. Kind 0 applies a
 * feed-setting switch through DialogGate, kind 1 opens the web screen for a picked platform, kind
 * 2 handles the quiz outcome on a BottomSheet, and any other kind hands a granted flag to
 * UiBridge. host, payload and extra are untyped, and each case casts them to its own types, so the
 * constructor caller must pass what that kind expects or invoke throws ClassCastException. Each case
 * except the last returns the shared Unit.INSTANCE value.
 */
package app.tortatec.focus;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.focus.BlockResult;
import app.focus.Blocked;
import app.focus.Passthrough;
import app.focus.Toggle;

import org.json.JSONObject;

import androidx.webkit.JavaScriptReplyProxy;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** One handler for several dialog and picker callbacks; {@code kind} picks which one runs. */
public final class DialogHandler implements Function1 {
    public final int kind;
    public final Object host;
    public final Object payload;
    public final Object extra;

    public DialogHandler(Object host, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.host = host;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * checked is a Boolean for kinds 0 and 2 and for the default, and a String platform id for
     * kind 1.
     */
    @Override
    public final Object invoke(Object checked) {
        final Unit unit = Unit.INSTANCE;
        final Object host = this.host;
        final Object extra = this.extra;
        final Object payload = this.payload;
        switch (kind) {
            case 0:
                final DialogHelper sheet = (DialogHelper)host;
                final boolean targetState = ((Boolean)checked).booleanValue();
                final String key = (String)payload;
                final JSONObject settingObject = (JSONObject)extra;
                // The label falls back to the key when the setting's JSON has none, and it appears
                // in the dialog texts below.
                String title = settingObject.optString("label", key);
                Intrinsics.checkNotNullExpressionValue(title, "optString(...)");
                Toggle toggle = new Toggle(sheet.source, key, targetState);
                final CrashLogger gate = CrashLogger.instance;
                PlanMatcher plan = new PlanMatcher(toggle, 0);
                // PlanMatcher kind 0 runs FocusRulesKt.validate. The toggle's reduction happens
                // only in the ALLOWED branch, through a second matcher of kind 1.
                BlockResult result = (BlockResult)gate.runAndPersist(sheet.activity, plan);
                if (Intrinsics.areEqual(result, Passthrough.ALLOWED)) {
                    Activity activity = sheet.activity;
                    PlanMatcher matcher = new PlanMatcher(toggle, 1);
                    gate.runSynced(activity, matcher);
                    View sheet2 = sheet.sheet;
                    if (sheet2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("sheet");
                        throw null;
                    }
                    // SheetRunnable kind 0 invokes the sheet's callback 220 ms later, after the
                    // reduction above has been run.
                    sheet2.postDelayed((Runnable)new SheetRunnable(sheet, 0), 220);
                } else if (Intrinsics.areEqual(result, Passthrough.DENIED)) {
                    // Locked plan: revert the switch and offer the 48-hour request or the quiz.
                    ToggleSwitch planCard = (ToggleSwitch) sheet.cache.get(key);
                    if (planCard != null) {
                        planCard.animateTo(true);
                    }
                    // For a label of Comments, the message reads "Show Comments again?".
                    String message = "Show ".concat(title).concat(" again?");
                    SolveAction solveAction = new SolveAction(sheet, toggle, key, title, 0);
                    String solveLabel = "Solve it now";
                    SolveAction letTimePass = new SolveAction(sheet, toggle, title, key, 1);
                    sheet.showDialog(message, "Your plan is locked, so this takes 48 hours. Or solve three quick questions and it changes now.", "Request (48 hours)", new kotlin.Pair(solveLabel, solveAction), letTimePass);
                } else {
                    // A result that is neither ALLOWED, DENIED nor a Blocked throws. A new
                    // BlockResult type needs its own branch here.
                    if (!(result instanceof Blocked)) {
                        throw new NoWhenBranchMatchedException();
                    }
                    ToggleSwitch card = (ToggleSwitch)sheet.cache.get(key);
                    if (card != null) {
                        // targetState ^ true is the negation, so the card animates back to where
                        // it was before the tap: a switch turned on returns to off.
                        card.animateTo(targetState ^ (1 != 0));
                    }
                    // The reason "asked" gets its own text because only one 48-hour request may
                    // run at a time. Every other reason shares the generic message.
                    if (((Blocked)result).reason.equals("asked")) {
                        sheet.showDialog("Request already running", "You can have one 48-hour request at a time.", null, null, new ClearAction(0));
                    } else {
                        sheet.showDialog("Can't change this", "This one can't change right now.", null, null, new ClearAction(0));
                    }
                }
                return unit;

            case 1:
                final String value = (String)checked;
                final int zero = MainActivity.ZERO;
                Intrinsics.checkNotNullParameter(value, "id");
                MainActivity mainActivity = (MainActivity)host;
                // applyCap reads the radio group and text field before the web screen starts.
                MainActivity.saveMode((RadioGroup)payload, mainActivity, (EditText)extra);
                Intent intent = new Intent(mainActivity, WebActivity.class);
                // The picked platform id travels to WebActivity in the "platform" extra.
                mainActivity.startActivity(intent.putExtra("platform", value));
                return unit;

            case 2:
                final boolean flag = ((Boolean)checked).booleanValue();
                final BottomSheet bottomSheet = (BottomSheet)host;
                // true means the quiz was solved: the rule's switch is turned off, a note is shown
                // and the refresher is invoked.
                if (flag) {
                    String ruleName = (String)payload;
                    bottomSheet.setSwitchChecked(ruleName, false);
                    bottomSheet.showNote("solved. it shows now.");
                    bottomSheet.refresher.invoke();
                } else {
                    CrashLogger instance = CrashLogger.instance;
                    // PlanMatcher kind 7 filters this toggle out of the focus state's draft, and
                    // the user is told the item stays hidden.
                    PlanMatcher restoreOnFailParam = new PlanMatcher((Toggle)extra, 7);
                    instance.runSynced(bottomSheet.activity, restoreOnFailParam);
                    bottomSheet.showNote("not solved. it stays hidden.");
                }
                return unit;

            default:
                boolean granted = ((Boolean)checked).booleanValue();
                JavaScriptReplyProxy planData = (JavaScriptReplyProxy)payload;
                JSONObject settings = (JSONObject)extra;
                UiBridge uiBridge = (UiBridge)host;
                // Returns whatever startAndReply returns instead of the shared unit value.
                return UiBridge.startAndReply(uiBridge, planData, settings, granted);
        }
    }
}

/*
 * Serves two callback shapes, casting state and input per kind. Through invoke(p, t), kind 0 writes the
 * mode and warning minutes chosen in the settings UI into a FocusState, and any other kind returns
 * UiBridge.setupVerdictJson. Through invoke(ok), kind 1 sends a ResultNotifier to the bottom sheet's UI
 * thread, and any other kind sends a CallbackRunnable to a UiActivity.
 */
package app.tortatec.focus;

import android.widget.EditText;

import app.focus.FocusSetup;
import app.focus.FocusState;
import app.focus.Restriction;
import app.focus.Toggle;
import app.focus.rules.FocusRulesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class SettingsBinder implements Function2, Function1 {
    public final int kind;
    public final Object state;
    public final Object input;

    public SettingsBinder(Object arg, Object arg2, int arg3) {
        this.kind = arg3;
        this.state = arg;
        this.input = arg2;
    }

    @Override
    public Object invoke(Object arg, Object arg2) {
        Object state = this.state;
        Object input = this.input;
        // Both casts run before the switch, so each kind here needs a FocusState and a Long.
        FocusState f = (FocusState) arg;
        Long j = (Long) arg2;
        switch (kind) {
            case 0: {
                int unused = MainActivity.ZERO;
                Intrinsics.checkNotNullParameter(f, "p");
                String string = (String) state;
                f.mode = Intrinsics.areEqual(string, "block") ? Restriction.BLOCK : Restriction.LIMIT;
                f.enabled = Intrinsics.areEqual(string, "off");
                Integer n = StringsKt.toIntOrNull(((EditText) input).getText().toString());
                // Text for which toIntOrNull gives null falls back to 1 before coerceInt is applied
                // with 0 and 120.
                f.warnMinutes = RangesKt.coerceIn(n != null ? n.intValue() : 1, 0, 120);
                return Unit.INSTANCE;
            }
            default: {
                long millis = j;
                return UiBridge.setupVerdictJson((UiBridge) state, (FocusSetup) input, f, millis);
            }
        }
    }

    @Override
    public Object invoke(Object arg) {
        Unit unit = Unit.INSTANCE;
        Object state = this.state;
        Object input = this.input;
        boolean booleanValue = (Boolean) arg;
        switch (kind) {
            case 1: {
                BottomSheet sheet = (BottomSheet) state;
                ResultNotifier resultNotifier = new ResultNotifier(booleanValue, sheet, (Toggle) input);
                // runOnUiThread runs at once when already on the UI thread and posts otherwise, so
                // the notifier's view work always happens there.
                sheet.activity.runOnUiThread(resultNotifier);
                return unit;
            }
            default: {
                int unused = UiActivity.ZERO;
                CallbackRunnable callbackRunnable = new CallbackRunnable((DialogHandler) input, booleanValue);
                ((UiActivity) state).runOnUiThread(callbackRunnable);
                return unit;
            }
        }
    }
}

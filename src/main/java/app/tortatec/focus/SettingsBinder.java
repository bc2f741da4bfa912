/*
 * Serves two callback shapes, casting state and input per kind. Through a(), kind 0 writes the
 * mode and warning minutes chosen in the settings UI into a FocusState, and any other kind returns
 * UiBridge.setupVerdictJson. Through c(), kind 1 sends a ResultNotifier to the bottom sheet's UI
 * thread, and any other kind sends a CallbackRunnable to a UiActivity.
 */
package app.tortatec.focus;

import android.widget.EditText;

import app.focus.FocusSetup;
import app.focus.FocusState;
import app.focus.Restriction;
import app.focus.Toggle;
import app.focus.rules.FocusRulesKt;

public final class SettingsBinder implements v.p_2, v.l_2 {
    public final int kind;
    public final Object state;
    public final Object input;

    public SettingsBinder(Object arg, Object arg2, int arg3) {
        this.kind = arg3;
        this.state = arg;
        this.input = arg2;
    }

    @Override
    public Object a(Object arg, Number arg2) {
        Object state = this.state;
        Object input = this.input;
        // Both casts run before the switch, so every kind of a() needs a FocusState and a Long.
        FocusState f = (FocusState) arg;
        Long j = (Long) arg2;
        switch (kind) {
            case 0: {
                int unused = MainActivity.ZERO;
                w.d_2.e(f, "p");
                String string = (String) state;
                f.mode = w.d_2.a(string, "block") ? Restriction.BLOCK : Restriction.LIMIT;
                f.enabled = w.d_2.a(string, "off");
                Integer n = D.p_2.v0(((EditText) input).getText().toString());
                // Text for which D.p_2.v0 gives null falls back to 1 before coerceInt is applied
                // with 0 and 120.
                f.warnMinutes = kotlin.ranges.RangesKt.coerceIn(n != null ? n.intValue() : 1, 0, 120);
                return m.d_2.a;
            }
            default: {
                long millis = j;
                return UiBridge.setupVerdictJson((UiBridge) state, (FocusSetup) input, f, millis);
            }
        }
    }

    @Override
    public Object c(Object arg) {
        m.d_2 unit = m.d_2.a;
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

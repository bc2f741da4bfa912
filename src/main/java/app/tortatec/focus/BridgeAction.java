/*
 * Defers a call to one of three static UiBridge handlers that take the bridge, a JSON request, the
 * focus state and a timestamp. The last two arrive only when invoke() runs. The two-argument
 * constructor is shorthand for kind 2, which is applySetting.
 */
package app.tortatec.focus;

import app.focus.FocusState;
import kotlin.jvm.functions.Function2;
import org.json.JSONObject;

/** Runs one of the UiBridge instance handlers against the focus state; {@code kind} picks which. */
public final class BridgeAction implements Function2<Object, Number, Object> {
    public final int kind;
    public final UiBridge bridge;
    public final JSONObject json;

    public BridgeAction(UiBridge bridge, JSONObject json, int kind) {
        this.kind = kind;
        this.bridge = bridge;
        this.json = json;
    }

    public BridgeAction(JSONObject json, UiBridge bridge) {
        kind = 2;
        this.bridge = bridge;
        this.json = json;
    }

    @Override
    public final Object invoke(Object a, Number now) {
        int which = kind;
        FocusState f = (FocusState) a;
        // now must be a Long, or the cast throws ClassCastException.
        long t = (Long) now;
        switch (which) {
            case 0: return UiBridge.changeVerdictJson(this.bridge, this.json, f, t);
            case 1: return UiBridge.checkVerdictJson(this.bridge, this.json, f, t);
            // Every kind other than 0 and 1 runs applySetting.
            default: return UiBridge.applySetting(this.bridge, this.json, f, t);
        }
    }
}

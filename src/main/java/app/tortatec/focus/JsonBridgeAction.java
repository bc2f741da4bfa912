/*
 * Defers a call to one of five static UiBridge handlers until a focus state and a timestamp are
 * passed to invoke(). The kind chosen at construction fixes the handler; the stored JSON is passed
 * through unchanged.
 */
package app.tortatec.focus;

import app.focus.FocusState;
import kotlin.jvm.functions.Function2;
import org.json.JSONObject;

/** Runs one of the JSON-driven UiBridge handlers against the focus state; {@code kind} picks which. */
public final class JsonBridgeAction implements Function2<Object, Number, Object> {
    public final int kind;
    public final JSONObject json;

    public JsonBridgeAction(JSONObject json, int kind) {
        this.kind = kind;
        this.json = json;
    }

    @Override
    public final Object invoke(Object p, Number now) {
        final int i = kind;
        final FocusState focusState = (FocusState)p;
        // now must be a Long; any other Number subtype throws ClassCastException here.
        final long l = (Long)now;
        Object _result;
        switch (i) {
            case 0: _result = UiBridge.recordAnswer((JSONObject)json, focusState, l); break;
            case 1: _result = UiBridge.applyPlan((JSONObject)json, focusState, l); break;
            case 2: _result = UiBridge.isAppLimited((JSONObject)json, focusState, l); break;
            case 3: _result = UiBridge.waitStatus((JSONObject)json, focusState, l); break;
            // Every kind outside 0 to 3, negative values included, falls through to recordLeave.
            default: _result = UiBridge.recordLeave((JSONObject)json, focusState, l);
        }
        return _result;
    }
}

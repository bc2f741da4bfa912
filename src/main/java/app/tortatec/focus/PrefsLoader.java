/*
 * Runs one of three jobs chosen by kind, casting the fields per kind. Kind 0 applies the cap
 * settings from a RadioGroup and an EditText and updates the power hint. Kind 1 returns
 * UiBridge.replyWithPrices. Any other kind copies one group's boolean package flags from JSON into
 * FocusState.schedules. Any throwable, including a checked JSONException, leaves invoke() unchanged
 * through sneakyThrow.
 */
package app.tortatec.focus;

import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.focus.FocusState;
import app.focus.PackageRules;

import androidx.webkit.JavaScriptReplyProxy;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class PrefsLoader implements Function0 {
    public final int kind;
    public final Object json;
    public final Object key;
    public final Object input;

    public PrefsLoader(Object json, Object key, Object input, int kind) {
        this.kind = kind;
        this.json = json;
        this.key = key;
        this.input = input;
    }

    @Override
    public Object invoke() {
        try {
            switch (this.kind) {
                case 0: {
                    MainActivity activity = (MainActivity) this.json;
                    MainActivity.saveMode((RadioGroup) this.key, activity, (EditText) this.input);
                    TextView textView = activity.powerHint;
                    // powerHint must be set by now; a null field ends in a thrown
                    // NullPointerException.
                    if (textView != null) {
                        textView.setText("power mode reads the same plan");
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("powerText");
                        throw null;
                    }
                    return Unit.INSTANCE;
                }
                case 1:
                    return UiBridge.replyWithPrices((JSONObject) this.json, (UiBridge) this.key, (JavaScriptReplyProxy) this.input);
                default: {
                    JSONObject o = (JSONObject) this.json;
                    String group = (String) this.key;
                    // getJSONObject throws JSONException when the group key is missing or is not
                    // an object, and that exception reaches the caller as is.
                    JSONObject optJSONObject = o.getJSONObject(group);
                    Iterator<String> iterator = optJSONObject.keys();
                    Intrinsics.checkNotNullExpressionValue(iterator, "keys(...)");
                    while (iterator.hasNext()) {
                        String pkg = iterator.next();
                        Set ids = PackageRules.socialApps;
                        Intrinsics.checkNotNull(group);
                        Intrinsics.checkNotNull(pkg);
                        // Only pairs that pass PackageRules.isAllowedId and hold a JSON boolean
                        // are copied; e.g. {"x": true, "y": 1} copies x when it is allowed and
                        // always skips y.
                        if (PackageRules.isAllowedId(group, pkg) && optJSONObject.opt(pkg) instanceof Boolean) {
                            LinkedHashMap schedules = ((FocusState) this.input).schedules;
                            Object oo = schedules.get(group);
                            // The group's map is created on its first accepted entry, so a group
                            // with nothing accepted adds no empty map; other packages already
                            // stored are kept and a repeated package is overwritten.
                            if (oo == null) {
                                oo = new LinkedHashMap<>();
                                schedules.put(group, oo);
                            }
                            ((Map) oo).put(pkg, optJSONObject.getBoolean(pkg));
                        }
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** rethrows checked exceptions such as JSONException unchanged */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Under erasure the unchecked cast lets a checked Throwable escape without a throws
        // clause; the method always throws, and its return type only lets callers write throw.
        throw (T) thrown;
    }
}

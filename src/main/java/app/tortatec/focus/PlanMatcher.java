/*
 * Holds one Toggle so it can later be run against the focus state or tested against feed events.
 * invoke(p, now) takes a state and a Long time: kinds 0 and 10 evaluate, kinds 7 and 9 filter the
 * state's draft, and every other kind reduces the state by the toggle. For the filtering kinds, a
 * new PlanMatcher of kind 8 or 4 is the removeAll test on the draft. invoke(event) answers whether a feed
 * event is a Toggle with the same app and toggleId. The many reducing kinds run identical code and
 * differ only in which caller built them.
 */
package app.tortatec.focus;

import app.focus.FocusAction;
import app.focus.FocusState;
import app.focus.Toggle;

import app.focus.rules.FocusRulesKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/** Applies or matches one toggle against the focus state; {@code kind} selects the operation. */
public final class PlanMatcher implements Function2, Function1 {
    public final int kind;
    public final Toggle key;

    public PlanMatcher(Toggle key, int kind) {
        this.kind = kind;
        this.key = key;
    }

    @Override
    public Object invoke(Object state, Object now) {
        int i = kind;
        FocusState focusState = (FocusState)state;
        // now is cast to Long, so a Number of any other type throws ClassCastException.
        Long l = (Long)now;
        Object _result;
        switch (i) {
            case 0: {
                Intrinsics.checkNotNullParameter(focusState, "p");
                // DialogHandler uses this kind first, and it builds a kind 1 matcher to reduce
                // only after an ALLOWED result.
                _result = FocusRulesKt.evaluate(focusState, key, l);
                return _result;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(focusState, "p");
                _result = FocusRulesKt.reduce(focusState, key, l);
                return _result;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(focusState, "p");
                _result = FocusRulesKt.reduce(focusState, key, l);
                return _result;
            }
            case 3: {
                Intrinsics.checkNotNullParameter(focusState, "p");
                _result = FocusRulesKt.reduce(focusState, key, l);
                return _result;
            }
            case 5: {
                Intrinsics.checkNotNullParameter(focusState, "p");
                _result = FocusRulesKt.reduce(focusState, key, l);
                return _result;
            }
            case 6: {
                Intrinsics.checkNotNullParameter(focusState, "p");
                _result = FocusRulesKt.reduce(focusState, key, l);
                return _result;
            }
            case 7: {
                // Drop this toggle from the pending draft.
                Intrinsics.checkNotNullParameter(focusState, "p");
                // The nested kind 8 matcher takes invoke(e)'s default branch, which tests events
                // for the same app and toggleId.
                _result = CollectionsKt.removeAll(focusState.draft, new PlanMatcher(key, 8));
                return _result;
            }
            case 9: {
                Intrinsics.checkNotNullParameter(focusState, "p");
                // Kind 4 is invoke(event)'s explicit branch, and its logic equals the default, so
                // kinds 7 and 9 pass the same test to CollectionsKt.removeAll.
                _result = CollectionsKt.removeAll(focusState.draft, new PlanMatcher(key, 4));
                return _result;
            }
            case 10: {
                Intrinsics.checkNotNullParameter(focusState, "p");
                _result = FocusRulesKt.evaluate(focusState, key, l);
                return _result;
            }
            // Kinds 4 and 8, built for invoke(event), also reduce the state in invoke(p, now).
            default: {
                Intrinsics.checkNotNullParameter(focusState, "p");
                _result = FocusRulesKt.reduce(focusState, key, l);
            }
        }
        return _result;
    }

    @Override
    public Object invoke(Object value) {
        int i = kind;
        // value must be a FocusAction or the cast throws; FocusActions that are not Toggles never
        // match.
        FocusAction feedEvent = (FocusAction)value;
        Object _result;
        switch (i) {
            case 4: {
                Intrinsics.checkNotNullParameter(feedEvent, "it");
                boolean res;
                if (feedEvent instanceof Toggle) {
                    Toggle toggle = (Toggle)feedEvent;
                    Toggle toggle2 = key;
                    String app = toggle2.app;
                    // Only app and toggleId take part in the test, so Toggle(s, "x", true) and
                    // Toggle(s, "x", false) match each other.
                    if (Intrinsics.areEqual(toggle.app, app) && Intrinsics.areEqual(toggle.toggleId, toggle2.toggleId)) {
                        res = true;
                    } else {
                        res = false;
                    }
                } else {
                    res = false;
                }
                _result = res;
                break;
            }
            // Every kind other than 4 runs this branch, with logic identical to kind 4.
            default: {
                Intrinsics.checkNotNullParameter(feedEvent, "it");
                boolean res;
                if (feedEvent instanceof Toggle) {
                    Toggle toggle = (Toggle)feedEvent;
                    Toggle toggle2 = key;
                    String app = toggle2.app;
                    if (Intrinsics.areEqual(toggle.app, app) && Intrinsics.areEqual(toggle.toggleId, toggle2.toggleId)) {
                        res = true;
                    } else {
                        res = false;
                    }
                } else {
                    res = false;
                }
                _result = res;
            }
        }
        return _result;
    }
}

/*
 * Holds one Toggle so it can later be run against the focus state or tested against feed events.
 * a() takes a state and a Long timestamp: kinds 0 and 10 evaluate, kinds 7 and 9 filter the
 * state's draft, and every other kind reduces the state by the toggle. For the filtering kinds, a
 * new PlanMatcher of kind 8 or 4 is handed to n.m_2.x0 with the draft. c() answers whether a feed
 * event is a Toggle with the same app and toggleId. The many reducing kinds run identical code and
 * differ only in which caller built them.
 */
package app.tortatec.focus;

import app.focus.FocusAction;
import app.focus.FocusState;
import app.focus.Toggle;

import app.focus.rules.FocusRulesKt;

/** Applies or matches one toggle against the focus state; {@code kind} selects the operation. */
public final class PlanMatcher implements v.p_2, v.l_2 {
    public final int kind;
    public final Toggle key;

    public PlanMatcher(Toggle key, int kind) {
        this.kind = kind;
        this.key = key;
    }

    @Override
    public Object a(Object state, Number now) {
        int i = kind;
        FocusState focusState = (FocusState)state;
        // now is cast to Long, so a Number of any other type throws ClassCastException.
        Long l = (Long)now;
        Object _result;
        switch (i) {
            case 0: {
                w.d_2.e(focusState, "p");
                // DialogHandler uses this kind first, and it builds a kind 1 matcher to reduce
                // only after an ALLOWED result.
                _result = FocusRulesKt.evaluate(focusState, key, l);
                return _result;
            }
            case 1: {
                w.d_2.e(focusState, "p");
                _result = FocusRulesKt.reduce(focusState, key, l);
                return _result;
            }
            case 2: {
                w.d_2.e(focusState, "p");
                _result = FocusRulesKt.reduce(focusState, key, l);
                return _result;
            }
            case 3: {
                w.d_2.e(focusState, "p");
                _result = FocusRulesKt.reduce(focusState, key, l);
                return _result;
            }
            case 5: {
                w.d_2.e(focusState, "p");
                _result = FocusRulesKt.reduce(focusState, key, l);
                return _result;
            }
            case 6: {
                w.d_2.e(focusState, "p");
                _result = FocusRulesKt.reduce(focusState, key, l);
                return _result;
            }
            case 7: {
                // Drop this toggle from the pending draft.
                w.d_2.e(focusState, "p");
                // The nested kind 8 matcher falls into c()'s default branch, which tests events
                // for the same app and toggleId.
                _result = n.m_2.x0(focusState.draft, new PlanMatcher(key, 8));
                return _result;
            }
            case 9: {
                w.d_2.e(focusState, "p");
                // Kind 4 is c()'s explicit branch, and its logic equals the default branch, so
                // kinds 7 and 9 pass the same test to n.m_2.x0.
                _result = n.m_2.x0(focusState.draft, new PlanMatcher(key, 4));
                return _result;
            }
            case 10: {
                w.d_2.e(focusState, "p");
                _result = FocusRulesKt.evaluate(focusState, key, l);
                return _result;
            }
            // Kinds 4 and 8, built for c(), also reduce the state if a() is called on them.
            default: {
                w.d_2.e(focusState, "p");
                _result = FocusRulesKt.reduce(focusState, key, l);
            }
        }
        return _result;
    }

    @Override
    public Object c(Object value) {
        int i = kind;
        // value must be a FocusAction or the cast throws; FocusActions that are not Toggles never
        // match.
        FocusAction feedEvent = (FocusAction)value;
        Object _result;
        switch (i) {
            case 4: {
                w.d_2.e(feedEvent, "it");
                boolean res;
                if (feedEvent instanceof Toggle) {
                    Toggle toggle = (Toggle)feedEvent;
                    Toggle toggle2 = key;
                    String app = toggle2.app;
                    // Only app and toggleId take part in the test, so Toggle(s, "x", true) and
                    // Toggle(s, "x", false) match each other.
                    if (w.d_2.a(toggle.app, app) && w.d_2.a(toggle.toggleId, toggle2.toggleId)) {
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
                w.d_2.e(feedEvent, "it");
                boolean res;
                if (feedEvent instanceof Toggle) {
                    Toggle toggle = (Toggle)feedEvent;
                    Toggle toggle2 = key;
                    String app = toggle2.app;
                    if (w.d_2.a(toggle.app, app) && w.d_2.a(toggle.toggleId, toggle2.toggleId)) {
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

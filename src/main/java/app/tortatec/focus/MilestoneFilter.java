/*
 * Acts as both a state update and its own predicate. invoke removes from state.draft every event
 * that a fresh instance's apply matches. apply matches only Toggle events whose app equals the
 * owner's source and whose toggleId equals the key.
 */
package app.tortatec.focus;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;
import app.focus.FocusAction;
import app.focus.FocusState;
import app.focus.Toggle;
import runtime.Checks;

import java.util.ArrayList;

public final class MilestoneFilter implements Function2, Function1 {
    public final DialogHelper owner;
    public final String key;

    public MilestoneFilter(DialogHelper owner, String k) {
        this.owner = owner;
        this.key = k;
    }

    // Drops this owner's toggle events for the key from the state's event list.
    @Override
    public Object invoke(Object var1, Object number) {
        FocusState state = (FocusState) var1;
        Long now = (Long) number;
        Checks.requireArg(state, "p");
        ArrayList events = state.draft;
        String key = this.key;
        // A new instance with the same owner and key serves as the predicate; removeAll's result
        // is returned to the caller.
        return CollectionsKt.removeAll(events, new MilestoneFilter(owner, key));
    }

    @Override
    public Object invoke(Object it) {
        FocusAction ev = (FocusAction) it;
        Checks.requireArg(ev, "it");
        // Events that are not Toggles never match and are kept.
        return ev instanceof Toggle t && Checks.same(t.app, this.owner.source) && Checks.same(t.toggleId, this.key);
    }
}

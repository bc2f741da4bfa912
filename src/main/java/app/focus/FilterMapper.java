/*
 * Predicate whose test is picked by type and returns a Boolean. Types 0 and 1 both check whether a
 * FocusAction element is the same change as the held action. Any other type treats the element as
 * a Schedule and matches its id against the held action's ruleId.
 */
package app.focus;

import kotlin.jvm.functions.Function1;
import runtime.Checks;
import app.focus.rules.FocusRulesKt;

public final class FilterMapper implements Function1 {
  public final int type;
  public final FocusAction action;

  public FilterMapper(FocusAction action, int type) {
    this.type = type;
    this.action = action;
  }

  @Override
  public final Object invoke(Object v) {
    switch (type) {
      case 0:
        FocusAction it = (FocusAction) v;
        Checks.checkParameter(it, "it");
        return FocusRulesKt.isSameChange(it, action);
      case 1:
        FocusAction it2 = (FocusAction) v;
        Checks.checkParameter(it2, "it");
        return FocusRulesKt.isSameChange(it2, action);
      default:
        Schedule it3 = (Schedule) v;
        Checks.checkParameter(it3, "it");
        // The held action is cast to ScheduleRemove, so this branch needs that action type.
        return Checks.areEqual(it3.id, ((ScheduleRemove) action).ruleId);
    }
  }
}

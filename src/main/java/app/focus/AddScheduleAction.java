/*
 * Focus action that adds one Schedule. Equality, hash and text all delegate to the wrapped
 * schedule, so actions holding equal schedules are equal.
 */
package app.focus;

import runtime.Checks;

public final class AddScheduleAction extends FocusAction {
  public final Schedule schedule;

  public AddScheduleAction(Schedule schedule) {
    this.schedule = schedule;
  }

  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof AddScheduleAction)) return false;
    AddScheduleAction that = (AddScheduleAction) other;
    if (!Checks.areEqual(this.schedule, that.schedule)) return false;
    return true;
  }

  public final int hashCode() {
    // Returns Schedule's hash directly, which mixes all six of its fields.
    return this.schedule.hashCode();
  }

  public final String toString() {
    return "SchedAdd(s=" + this.schedule + ")";
  }
}

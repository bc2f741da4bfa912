/*
 * Immutable action that carries one Schedule. Equality and hashing come from that schedule alone,
 * so two edits with equal schedules count as the same action.
 */
package app.focus;

import java.util.Objects;

public final class ScheduleEdit extends FocusAction {
    public final Schedule schedule;

    public ScheduleEdit(Schedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ScheduleEdit)) return false;
        ScheduleEdit that = (ScheduleEdit) other;
        // Objects.equals lets two null schedules match.
        if (!Objects.equals(schedule, that.schedule)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return schedule.hashCode();
    }

    @Override
    public String toString() {
        return "SchedEdit(s=" + schedule + ")";
    }
}

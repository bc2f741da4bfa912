/*
 * Immutable action that names one rule by its ruleId string. Two removals are equal exactly when
 * their ids are equal, so collections of actions can spot repeats.
 */
package app.focus;

import java.util.Objects;

public final class ScheduleRemove extends FocusAction {
    public final String ruleId;

    public ScheduleRemove(String ruleId) {
        this.ruleId = ruleId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ScheduleRemove)) return false;
        ScheduleRemove that = (ScheduleRemove) other;
        if (!Objects.equals(ruleId, that.ruleId)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Matches String.equals, so equal ids give equal hashes.
        return ruleId.hashCode();
    }

    @Override
    public String toString() {
        return "SchedRemove(id=" + ruleId + ")";
    }
}

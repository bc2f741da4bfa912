/*
 * Immutable summary of one day: the day key as a string, the used and saved minute counts, and
 * whether the day stayed on plan. LoadTask builds these from history entries whose keys d, u, s
 * and ok map to the four fields in order, and equality compares all four.
 */
package app.focus;

import java.util.Objects;

public final class DayRecord {
    public final String day;
    public final int usedMinutes;
    public final int savedMinutes;
    public final boolean onPlan;

    /**
     * Minute counts are kept as given, with no range check.
     */
    public DayRecord(String day, int usedMinutes, int savedMinutes, boolean onPlan) {
        this.day = day;
        this.usedMinutes = usedMinutes;
        this.savedMinutes = savedMinutes;
        this.onPlan = onPlan;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DayRecord)) return false;
        DayRecord that = (DayRecord) other;
        if (!Objects.equals(day, that.day)) return false;
        if (usedMinutes != that.usedMinutes) return false;
        if (savedMinutes != that.savedMinutes) return false;
        if (onPlan != that.onPlan) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = day.hashCode();
        result = 31 * result + Integer.hashCode(usedMinutes);
        result = 31 * result + Integer.hashCode(savedMinutes);
        result = 31 * result + Boolean.hashCode(onPlan);
        return result;
    }

    @Override
    public String toString() {
        return "DayRecord(day=" + day + ", usedMin=" + usedMinutes + ", savedMin=" + savedMinutes
                + ", onPlan=" + onPlan + ")";
    }
}

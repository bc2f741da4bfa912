/*
 * Weekly time window in which start and end are minutes of the day and days holds seven Boolean
 * flags indexed by day. isActive decides whether a day and minute fall inside the window,
 * including windows that wrap past midnight. toSlots samples that test into half-hour slots across
 * a week.
 */
package app.focus;

import java.util.ArrayList;

public final class Schedule {
  public final int end;
  public final ArrayList days;
  public final String id;
  public final String kind;
  public final String name;
  public final int start;

  public Schedule(String id, String kind, String name, int start, int end, ArrayList days) {
    this.id = id;
    this.kind = kind;
    this.name = name;
    this.start = start;
    this.end = end;
    this.days = days;
    // The check runs after the fields are assigned, and any days list whose size is not seven
    // makes construction throw.
    if (days.size() != 7) throw new IllegalArgumentException("Failed requirement.");
  }

  /**
   * day must lie in 0..6 because it indexes days directly. The end minute is exclusive in both
   * branches.
   */
  public final boolean isActive(int day, int minuteOfDay) {
    boolean result = false;
    int startMin = this.start;
    int endMin = this.end;
    // When start equals end the window is empty and never active.
    if (startMin != endMin) {
      ArrayList days = this.days;
      // For a same-day window, start 540 and end 600 covers minutes 540 through 599 on flagged
      // days. In the wrapping case, start 1320 and end 360 makes day d active from minute 1320 on,
      // plus minutes below 360 when day (d+6)%7 is flagged.
      if (startMin < endMin) {
        if (((Boolean)days.get(day)).booleanValue() && minuteOfDay >= startMin && minuteOfDay < endMin) {
          result = true;
        }
      } else if (((Boolean)days.get(day)).booleanValue() && minuteOfDay >= startMin
              || ((Boolean)days.get((day + 6) % 7)).booleanValue() && minuteOfDay < endMin) {
        // Overnight range: the tail before end belongs to the previous day's schedule.
        result = true;
      }
    }
    return result;
  }

  public final boolean[] toSlots() {
    // 336 slots are 7 days times 48 half-hours. Slot i maps to day i/48 and minute (i%48)*30, so
    // slot 50 is day 1 at minute 60.
    boolean[] slots = new boolean[336];
    for (int i = 0; i < 336; i++) {
      int day = i / 48;
      int minuteOfDay = (i % 48) * 30;
      slots[i] = isActive(day, minuteOfDay);
    }
    return slots;
  }

  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof Schedule)) return false;
    Schedule that = (Schedule)other;
    String otherId = that.id;
    if (!this.id.equals(otherId)) return false;
    if (!this.kind.equals(that.kind)) return false;
    if (!this.name.equals(that.name)) return false;
    if (this.start != that.start) return false;
    if (this.end != that.end) return false;
    if (!this.days.equals(that.days)) return false;
    return true;
  }

  public final int hashCode() {
    int hash1 = this.id.hashCode() * 31;
    int hash2 = (this.kind.hashCode() + hash1) * 31;
    int hash3 = (this.name.hashCode() + hash2) * 31;
    hash1 = (Integer.hashCode(this.start) + hash3) * 31;
    hash2 = (Integer.hashCode(this.end) + hash1) * 31;
    return this.days.hashCode() + hash2;
  }

  public final String toString() {
    return "Schedule(id=" + this.id
            + ", kind=" + this.kind
            + ", name=" + this.name
            + ", start=" + this.start
            + ", end=" + this.end
            + ", days=" + this.days
            + ")";
  }
}

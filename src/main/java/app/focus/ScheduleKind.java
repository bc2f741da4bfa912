/*
 * Lists three schedule kinds, with $ENTRIES holding all values in order.
 */
package app.focus;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ScheduleKind {
  DAY_ON_PLAN,
  MILESTONE,
  WEEKLY;

  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  private ScheduleKind() {
  }
}

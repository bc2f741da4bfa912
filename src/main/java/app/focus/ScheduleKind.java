/*
 * Lists three schedule kinds, with $ENTRIES holding all values in order.
 */
package app.focus;

import enums.ArrayEntryList;
import enums.EntryList;

public enum ScheduleKind {
  DAY_ON_PLAN,
  MILESTONE,
  WEEKLY;

  private static final EntryList $ENTRIES = new ArrayEntryList(values());

  private ScheduleKind() {
  }
}

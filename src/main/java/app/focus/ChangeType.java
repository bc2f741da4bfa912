/*
 * Classifies a change as the same, stricter, looser or mixed, with $ENTRIES listing all four.
 */
package app.focus;

import enums.ArrayEntryList;
import enums.EntryList;

public enum ChangeType {
  SAME,
  STRICTER,
  LOOSER,
  MIXED;

  private static final EntryList $ENTRIES = new ArrayEntryList(values());

  private ChangeType() {
  }
}

/*
 * Classifies a change as the same, stricter, looser or mixed, with $ENTRIES listing all four.
 */
package app.focus;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ChangeType {
  SAME,
  STRICTER,
  LOOSER,
  MIXED;

  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  private ChangeType() {
  }
}

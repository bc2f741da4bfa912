/*
 * Two block scopes, feeds or the whole app, with $ENTRIES listing both.
 */
package app.focus;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BlockScope {
  FEEDS,
  WHOLE_APP;

  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  private BlockScope() {
  }
}

/*
 * Two block scopes, feeds or the whole app, with $ENTRIES listing both.
 */
package app.focus;

import enums.ArrayEntryList;
import enums.EntryList;

public enum BlockScope {
  FEEDS,
  WHOLE_APP;

  private static final EntryList $ENTRIES = new ArrayEntryList(values());

  private BlockScope() {
  }
}

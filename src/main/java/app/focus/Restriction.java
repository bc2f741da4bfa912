/*
 * The two restriction kinds, BLOCK and LIMIT, that FocusState.mode holds.
 */
package app.focus;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Restriction {
    BLOCK,
    LIMIT;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}

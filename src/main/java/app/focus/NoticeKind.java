/*
 * Categories that a Notice carries in its kind field, in fixed declaration order.
 */
package app.focus;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum NoticeKind {
    SCHEDULE_START,
    SCHEDULE_END,
    WEEKLY,
    MILESTONE,
    HEADS_UP;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}

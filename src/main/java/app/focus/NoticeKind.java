/*
 * Categories that a Notice carries in its kind field, in fixed declaration order.
 */
package app.focus;

public enum NoticeKind {
    SCHEDULE_START,
    SCHEDULE_END,
    WEEKLY,
    MILESTONE,
    HEADS_UP;

    private static final p.a_2 $ENTRIES = new p.b_2(values());
}

/*
 * The two restriction kinds, BLOCK and LIMIT, that FocusState.mode holds.
 */
package app.focus;

public enum Restriction {
    BLOCK,
    LIMIT;

    private static final p.a_2 $ENTRIES = new p.b_2(values());
}

/*
 * Stateless action shared through INSTANCE; with no equals override, instances compare by
 * identity.
 */
package app.focus;

public final class Noop extends FocusAction {
    public static final Noop INSTANCE = new Noop();
}

/*
 * Immutable action that carries one boolean. It has only two distinct values, so equality reduces
 * to comparing the flag.
 */
package app.focus;

public final class WaitOn extends FocusAction {
    public final boolean on;

    public WaitOn(boolean on) {
        this.on = on;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WaitOn)) return false;
        WaitOn that = (WaitOn) other;
        if (on != that.on) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Gives 1231 for true and 1237 for false.
        return Boolean.hashCode(on);
    }

    @Override
    public String toString() {
        return "WaitOn(on=" + on + ")";
    }
}

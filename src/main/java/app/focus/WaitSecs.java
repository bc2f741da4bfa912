/*
 * Immutable action that holds a count of seconds, stored as given with no range check, so zero or
 * negative values pass through.
 */
package app.focus;

public final class WaitSecs extends FocusAction {
    public final int seconds;

    public WaitSecs(int seconds) {
        this.seconds = seconds;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WaitSecs)) return false;
        WaitSecs that = (WaitSecs) other;
        if (seconds != that.seconds) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns seconds itself, so WaitSecs(10) hashes to 10.
        return Integer.hashCode(seconds);
    }

    @Override
    public String toString() {
        return "WaitSecs(to=" + seconds + ")";
    }
}

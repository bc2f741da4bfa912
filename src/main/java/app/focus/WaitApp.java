/*
 * Immutable action that pairs an app name with an on flag. Two instances are equal only when both
 * the name and the flag match.
 */
package app.focus;

import java.util.Objects;

public final class WaitApp extends FocusAction {
    public final String app;
    public final boolean on;

    public WaitApp(String app, boolean on) {
        this.app = app;
        this.on = on;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WaitApp)) return false;
        WaitApp that = (WaitApp) other;
        if (!Objects.equals(app, that.app)) return false;
        if (on != that.on) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = app.hashCode();
        // The flag is folded into the app's hash with the 31 multiplier, so the same app with on
        // flipped hashes 6 apart.
        result = 31 * result + Boolean.hashCode(on);
        return result;
    }

    @Override
    public String toString() {
        return "WaitApp(app=" + app + ", on=" + on + ")";
    }
}

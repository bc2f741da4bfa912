/*
 * Immutable action that sets one toggle, named by app and toggleId, to on or off. All three fields
 * take part in equality and hashing.
 */
package app.focus;

import java.util.Objects;

public final class Toggle extends FocusAction {
    public final String app;
    public final String toggleId;
    public final boolean on;

    public Toggle(String app, String id, boolean on) {
        this.app = app;
        this.toggleId = id;
        this.on = on;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Toggle)) return false;
        Toggle that = (Toggle) other;
        if (!Objects.equals(app, that.app)) return false;
        if (!Objects.equals(toggleId, that.toggleId)) return false;
        if (on != that.on) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = app.hashCode();
        result = 31 * result + toggleId.hashCode();
        // Only this last term changes with on. Boolean.hashCode gives 1231 for true and 1237 for
        // false, so two toggles that differ only in on hash 6 apart.
        result = 31 * result + Boolean.hashCode(on);
        return result;
    }

    @Override
    public String toString() {
        return "Toggle(app=" + app + ", id=" + toggleId + ", on=" + on + ")";
    }
}

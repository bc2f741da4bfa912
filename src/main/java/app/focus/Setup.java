/*
 * Immutable action that holds a whole FocusSetup as its target. Equality, hashing and the printed
 * form all come from that one object.
 */
package app.focus;

import java.util.Objects;

public final class Setup extends FocusAction {
    public final FocusSetup target;

    public Setup(FocusSetup target) {
        this.target = target;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Setup)) return false;
        Setup that = (Setup) other;
        // Null targets on both sides still count as equal.
        if (!Objects.equals(target, that.target)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return target.hashCode();
    }

    @Override
    public String toString() {
        return "Setup(to=" + target + ")";
    }
}

/*
 * Immutable action that holds one int target. No range check is made, so any int is kept, zero and
 * negative values included.
 */
package app.focus;

public final class Unblocks extends FocusAction {
    public final int target;

    public Unblocks(int target) {
        this.target = target;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Unblocks)) return false;
        Unblocks that = (Unblocks) other;
        if (target != that.target) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the value itself, so Unblocks(5) hashes to 5.
        return Integer.hashCode(target);
    }

    @Override
    public String toString() {
        return "Unblocks(to=" + target + ")";
    }
}

/*
 * Immutable snapshot of four clock readings (a trusted time, an elapsed time, a boot count and a
 * wall time), kept together so they can be stored or compared as one value. Equality needs all
 * four fields to match, and the hash mixes them in field order.
 */
package app.focus;

public final class ClockAnchor {
    public final long trustedTime;
    public final long elapsedTime;
    public final int bootCount;
    public final long wallTime;

    public ClockAnchor(long trustedTime, long elapsedTime, int bootCount, long wallTime) {
        this.trustedTime = trustedTime;
        this.elapsedTime = elapsedTime;
        this.bootCount = bootCount;
        this.wallTime = wallTime;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ClockAnchor)) return false;
        ClockAnchor that = (ClockAnchor) other;
        if (trustedTime != that.trustedTime) return false;
        if (elapsedTime != that.elapsedTime) return false;
        if (bootCount != that.bootCount) return false;
        if (wallTime != that.wallTime) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds the high 32 bits into the low ones, so a reading below 2^32, such as
        // 5000, hashes to itself.
        int result = Long.hashCode(trustedTime);
        result = 31 * result + Long.hashCode(elapsedTime);
        result = 31 * result + Integer.hashCode(bootCount);
        result = 31 * result + Long.hashCode(wallTime);
        return result;
    }

    @Override
    public String toString() {
        return "ClockAnchor(trusted=" + trustedTime + ", elapsed=" + elapsedTime + ", boot=" + bootCount
                + ", wall=" + wallTime + ")";
    }
}

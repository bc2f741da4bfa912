// Stand-in for kotlin.ranges.IntProgression (first, last, step).
package ranges;

public class MatchRange {
    public final int first;
    public final int last;
    public final int step;

    public MatchRange(int first, int endInclusive, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        this.first = first;
        this.last = kotlin.internal.ProgressionUtilKt.getProgressionLastElement(first, endInclusive, step);
        this.step = step;
    }
}

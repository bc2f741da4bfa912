// Stand-in for kotlin.ranges.IntProgression (first, last, step).
package ranges;

public class MatchRange {
    public final int first;
    public final int last;
    public final int step;

    public MatchRange(int first, int endInclusive, int step) {
        kotlin.ranges.IntProgression progression = kotlin.ranges.IntProgression.Companion.fromClosedRange(first, endInclusive, step);
        this.first = progression.getFirst();
        this.last = progression.getLast();
        this.step = progression.getStep();
    }
}

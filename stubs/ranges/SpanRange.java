// Stand-in for kotlin.ranges.IntRange (start..endInclusive).
package ranges;

public final class SpanRange extends MatchRange {
    public SpanRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }
}

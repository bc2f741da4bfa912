// Stand-in for kotlin.ranges.IntRange (start..endInclusive).
package A;

public final class c_2 extends a_2 {
    public c_2(int start, int endInclusive, int step) {
        super(start, endInclusive, step);
    }
}

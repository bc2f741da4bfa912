// Stand-in for kotlin.ranges.IntProgression (a = first, b = last, c = step). It is no Collection.
package A;

public class a_2 implements Iterable<Integer> {
    public final int a;
    public final int b;
    public final int c;

    public a_2(int first, int endInclusive, int step) {
        kotlin.ranges.IntProgression progression = kotlin.ranges.IntProgression.Companion.fromClosedRange(first, endInclusive, step);
        this.a = progression.getFirst();
        this.b = progression.getLast();
        this.c = progression.getStep();
    }

    @Override
    public java.util.Iterator<Integer> iterator() {
        return new b_2(a, b, c);
    }
}

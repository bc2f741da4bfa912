// Stand-in for kotlin.ranges.IntProgression (a = first, b = last, c = step). It is no Collection.
package A;

public class a_2 implements Iterable<Integer> {
    public final int a;
    public final int b;
    public final int c;

    public a_2(int first, int endInclusive, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        this.a = first;
        this.b = kotlin.internal.ProgressionUtilKt.getProgressionLastElement(first, endInclusive, step);
        this.c = step;
    }

    @Override
    public java.util.Iterator<Integer> iterator() {
        return new b_2(a, b, c);
    }
}

// Stand-in for kotlin.ranges.IntProgressionIterator (c = hasNext, a() = nextInt()).
package A;

public final class b_2 implements java.util.Iterator<Integer> {
    private final kotlin.collections.IntIterator steps;
    public boolean c;

    public b_2(int first, int last, int step) {
        this.steps = kotlin.ranges.IntProgression.Companion.fromClosedRange(first, last, step).iterator();
        this.c = steps.hasNext();
    }

    public int a() {
        int value = steps.nextInt();
        c = steps.hasNext();
        return value;
    }

    @Override
    public boolean hasNext() {
        return c;
    }

    @Override
    public Integer next() {
        return a();
    }
}

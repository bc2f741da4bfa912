// Stand-in for kotlin.sequences.Sequence.asIterable() over the ranges a text.RangeSplitter yields.
package sequences;

public final class RangeSequence implements Iterable<ranges.SpanRange> {
    private final text.RangeSplitter splitter;

    public RangeSequence(text.RangeSplitter splitter) {
        this.splitter = splitter;
    }

    @Override
    public text.RangeIterator iterator() {
        return splitter.iterator();
    }
}

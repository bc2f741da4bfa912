// Stand-in for kotlin.text.DelimitedRangesSequence (private to the standard library): the ranges
// between the delimiters that getNextMatch finds (it returns null or a Pair of index and length),
// as String.split uses it.
package text;

import kotlin.jvm.functions.Function2;
import kotlin.ranges.IntRange;
import kotlin.sequences.Sequence;

public final class RangeSplitter implements Sequence<IntRange> {
    final CharSequence input;
    final int startIndex;
    final int limit;
    final Function2<? super CharSequence, ? super Integer, ?> getNextMatch;

    public RangeSplitter(CharSequence input, int startIndex, int limit,
            Function2<? super CharSequence, ? super Integer, ?> getNextMatch) {
        this.input = input;
        this.startIndex = startIndex;
        this.limit = limit;
        this.getNextMatch = getNextMatch;
    }

    @Override
    public RangeIterator iterator() {
        return new RangeIterator(this);
    }
}

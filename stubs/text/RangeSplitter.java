// Stand-in for kotlin.text.DelimitedRangesSequence: the ranges between the delimiters that
// getNextMatch finds (it returns null or an m.b_2 of index and length), as String.split uses it.
package text;

public final class RangeSplitter {
    final CharSequence input;
    final int startIndex;
    final int limit;
    @SuppressWarnings("rawtypes")
    final v.p_2 getNextMatch;

    @SuppressWarnings("rawtypes")
    public RangeSplitter(CharSequence input, int startIndex, int limit, v.p_2 getNextMatch) {
        this.input = input;
        this.startIndex = startIndex;
        this.limit = limit;
        this.getNextMatch = getNextMatch;
    }

    public RangeIterator iterator() {
        return new RangeIterator(this);
    }
}

// Stand-in for the iterator of the sequence kotlin.text.Regex.findAll returns: each match is found
// from the end of the previous one (one further on after an empty match).
package C;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;

public final class d_2 implements Iterator<D.e_2> {
    private final e_2 seq;
    private D.e_2 nextItem;
    private boolean started;

    public d_2(e_2 seq) {
        this.seq = seq;
    }

    private void advance() {
        if (!started) {
            started = true;
            nextItem = find(0);
        } else if (nextItem != null) {
            Matcher last = nextItem.a;
            int from = last.end() + (last.end() == last.start() ? 1 : 0);
            nextItem = from <= seq.input.length() ? find(from) : null;
        }
    }

    private D.e_2 find(int from) {
        Matcher matcher = seq.pattern.matcher(seq.input);
        return matcher.find(from) ? new D.e_2(matcher, seq.input) : null;
    }

    @Override
    public boolean hasNext() {
        if (!started) {
            advance();
        }
        return nextItem != null;
    }

    @Override
    public D.e_2 next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        D.e_2 item = nextItem;
        advance();
        return item;
    }
}

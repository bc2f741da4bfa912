// Stand-in for kotlin.sequences.Sequence<MatchResult>, as returned by kotlin.text.Regex.findAll.
package C;

import java.util.regex.Pattern;

public final class e_2 implements Iterable<D.e_2> {
    final Pattern pattern;
    final CharSequence input;

    public e_2(Pattern pattern, CharSequence input) {
        this.pattern = pattern;
        this.input = input;
    }

    @Override
    public java.util.Iterator<D.e_2> iterator() {
        return new d_2(this);
    }
}

// Stand-in for kotlin.text.MatcherMatchResult (a = the java.util.regex.Matcher of the match).
package D;

import java.util.regex.Matcher;

public final class e_2 {
    public final Matcher a;
    public final CharSequence input;

    public e_2(Matcher a, CharSequence input) {
        this.a = a;
        this.input = input;
    }
}

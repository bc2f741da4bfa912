// Stand-in for kotlin.text.Regex built from a java.util.regex.Pattern; a(regex, input) is
// regex.findAll(input, 0).
package D;

import java.util.regex.Pattern;

public final class h_2 {
    public final Pattern pattern;

    public h_2(Pattern pattern) {
        this.pattern = pattern;
    }

    public static C.e_2 a(h_2 regex, CharSequence input) {
        return new C.e_2(regex.pattern, input);
    }
}

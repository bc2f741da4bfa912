// Stand-in for kotlin.text.Regex(String) (pattern = its compiled java.util.regex.Pattern).
package text;

import java.util.regex.Pattern;

public final class SafePattern {
    public final Pattern pattern;

    public SafePattern(String regex) {
        this.pattern = Pattern.compile(regex);
    }
}

// Stand-in for kotlin.text.StringsKt (indexOf, regionMatches and take on CharSequence/String).
package D;

import kotlin.text.StringsKt;

public final class i_2 {
    private i_2() {
    }

    // indexOf$default(cs, str, startIndex, ignoreCase, mask): the mask of defaults is unused here.
    public static int B0(int startIndex, int mask, CharSequence cs, String str, boolean ignoreCase) {
        return StringsKt.indexOf(cs, str, startIndex, ignoreCase);
    }

    // regionMatchesImpl: candidate[0, length) against input at index.
    public static boolean E0(int index, int length, CharSequence input, String candidate, boolean ignoreCase) {
        return StringsKt.regionMatches(candidate, 0, input, index, length, ignoreCase);
    }

    // take(s, n)
    public static String G0(String s, int n) {
        return StringsKt.take(s, n);
    }
}

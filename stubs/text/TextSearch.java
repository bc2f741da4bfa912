// Stand-in for kotlin.text.StringsKt (indexOf, indexOf$default and trim).
package text;

import kotlin.text.StringsKt;

public final class TextSearch {
    private TextSearch() {
    }

    public static int indexOf(CharSequence cs, String str, int startIndex, boolean ignoreCase) {
        return StringsKt.indexOf(cs, str, startIndex, ignoreCase);
    }

    // indexOf$default(cs, str, startIndex, ignoreCase, mask): the mask of defaults is unused here.
    public static int indexOfDefault(int startIndex, int mask, CharSequence cs, String str, boolean ignoreCase) {
        return StringsKt.indexOf(cs, str, startIndex, ignoreCase);
    }

    public static CharSequence trim(CharSequence cs) {
        return StringsKt.trim(cs);
    }
}

// Stand-in for kotlin.collections.CollectionsKt.joinToString$default (mask marks the defaulted
// arguments; null prefix/postfix mean "").
package collections;

public final class StringHelper {
    private StringHelper() {
    }

    @SuppressWarnings("unchecked")
    public static String joinToString(Iterable<?> items, CharSequence separator, CharSequence prefix,
            CharSequence postfix, functions.ValueFunction transform, int mask) {
        return kotlin.collections.CollectionsKt.joinToString(items, separator,
                prefix != null ? prefix : "", postfix != null ? postfix : "", -1, "...", transform);
    }
}

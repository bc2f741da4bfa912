// Stand-in for kotlin.collections.CollectionsKt.listOf(vararg elements).
package collections;

import java.util.List;

public final class ListHelper {
    private ListHelper() {
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... elements) {
        return kotlin.collections.CollectionsKt.listOf(elements);
    }
}

// Stand-in for kotlin.collections.CollectionsKt.listOf(vararg elements) (ArraysKt.asList).
package collections;

import java.util.List;

public final class ArrayOps {
    private ArrayOps() {
    }

    @SafeVarargs
    public static <T> List<T> toList(T... elements) {
        return kotlin.collections.CollectionsKt.listOf(elements);
    }
}

// Stand-in for kotlin.collections.SetsKt.setOf(vararg elements).
package collections;

import java.util.Set;

public final class SetFactory {
    private SetFactory() {
    }

    @SafeVarargs
    public static <T> Set<T> setOf(T... elements) {
        return kotlin.collections.SetsKt.setOf(elements);
    }
}

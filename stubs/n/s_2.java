// Stand-in for kotlin.collections.SetsKt.setOf(elements).
package n;

import java.util.Set;

public final class s_2 {
    private s_2() {
    }

    @SafeVarargs
    public static <T> Set<T> x0(T... elements) {
        return kotlin.collections.SetsKt.setOf(elements);
    }
}

// Stand-in for kotlin.collections.EmptySet (INSTANCE = emptySet()).
package collections;

import java.util.Set;

public final class NoElementsSet {
    @SuppressWarnings("rawtypes")
    public static final Set INSTANCE = kotlin.collections.SetsKt.emptySet();

    private NoElementsSet() {
    }
}

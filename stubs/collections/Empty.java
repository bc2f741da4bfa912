// Stand-in for kotlin.collections.EmptyList (LIST = emptyList()).
package collections;

import java.util.List;

public final class Empty {
    @SuppressWarnings("rawtypes")
    public static final List LIST = kotlin.collections.CollectionsKt.emptyList();

    private Empty() {
    }
}

// Stand-in for kotlin.collections.CollectionsKt.removeAll(MutableList, predicate).
package collections;

import java.util.List;

public final class ListOps {
    private ListOps() {
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static boolean removeWhere(List list, functions.ValueFunction predicate) {
        return kotlin.collections.CollectionsKt.removeAll(list, predicate);
    }
}

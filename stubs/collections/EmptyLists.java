// Stand-in for kotlin.collections.EmptyList (instance = emptyList()).
package collections;

import java.util.List;

public final class EmptyLists {
    @SuppressWarnings("rawtypes")
    public static final List instance = kotlin.collections.CollectionsKt.emptyList();

    private EmptyLists() {
    }
}

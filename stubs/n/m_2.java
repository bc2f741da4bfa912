// Stand-in for kotlin.collections.CollectionsKt.removeAll(MutableList, predicate).
package n;

import java.util.List;

public final class m_2 {
    private m_2() {
    }

    @SuppressWarnings("unchecked")
    public static boolean x0(List list, functions.ValueFunction predicate) {
        return kotlin.collections.CollectionsKt.removeAll(list, predicate);
    }
}

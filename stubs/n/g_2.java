// Stand-in for kotlin.collections.CollectionsKt list functions: A0 = plus, B0 = takeLast(7) (the
// last week of a day list), D0 = toList.
package n;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class g_2 {
    private g_2() {
    }

    public static <T> ArrayList<T> A0(Collection<? extends T> first, Iterable<? extends T> second) {
        return new ArrayList<>(CollectionsKt.plus(first, second));
    }

    public static <T> List<T> B0(List<? extends T> list) {
        return CollectionsKt.takeLast(list, 7);
    }

    public static <T> List<T> D0(Iterable<? extends T> items) {
        return CollectionsKt.toList(items);
    }
}

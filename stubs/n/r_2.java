// Stand-in for kotlin.collections.MapsKt: w0 = mapOf(pairs), x0 = toMap(map).
package n;

import java.util.Map;

public final class r_2 {
    private r_2() {
    }

    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> w0(m.b_2<? extends K, ? extends V>... pairs) {
        kotlin.Pair<K, V>[] converted = new kotlin.Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            converted[i] = new kotlin.Pair<>(pairs[i].a, pairs[i].b);
        }
        return kotlin.collections.MapsKt.mapOf(converted);
    }

    public static <K, V> Map<K, V> x0(Map<? extends K, ? extends V> map) {
        return kotlin.collections.MapsKt.toMap(map);
    }
}

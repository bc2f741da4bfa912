// Stand-in for kotlin.collections.MapsKt: mapOf(pairs) from util.KeyValue pairs, copyOf = toMap.
package collections;

import java.util.Map;

public final class MapBuilder {
    private MapBuilder() {
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Map mapOf(util.KeyValue... pairs) {
        kotlin.Pair[] converted = new kotlin.Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            converted[i] = new kotlin.Pair(pairs[i].first, pairs[i].second);
        }
        return kotlin.collections.MapsKt.mapOf(converted);
    }

    public static <K, V> Map<K, V> copyOf(Map<? extends K, ? extends V> map) {
        return kotlin.collections.MapsKt.toMap(map);
    }
}

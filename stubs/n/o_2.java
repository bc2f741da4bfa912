// Stand-in for kotlin.collections.EmptyList (a = emptyList()).
package n;

import java.util.List;

public final class o_2 {
    public static final List a = kotlin.collections.CollectionsKt.emptyList();

    private o_2() {
    }
}

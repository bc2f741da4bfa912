// Stand-in for kotlin.enums.EnumEntriesList (the entries list built from values()).
package p;

import java.util.AbstractList;

public class b_2 extends AbstractList<Enum<?>> implements a_2<Enum<?>> {
    private final Enum<?>[] entries;

    public b_2(Enum<?>[] entries) {
        this.entries = entries;
    }

    @Override
    public Enum<?> get(int index) {
        return entries[index];
    }

    @Override
    public int size() {
        return entries.length;
    }
}

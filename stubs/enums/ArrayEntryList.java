// Stand-in for kotlin.enums.EnumEntriesList (the entries list built from values()).
package enums;

import java.util.AbstractList;

public final class ArrayEntryList extends AbstractList<Enum<?>> implements EntryList<Enum<?>> {
    private final Enum<?>[] entries;

    public ArrayEntryList(Enum<?>[] entries) {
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

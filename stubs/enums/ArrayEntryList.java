// Stand-in for kotlin.enums.EnumEntriesList (the entries list built from values()), the same list as p.b_2.
package enums;

public final class ArrayEntryList extends p.b_2 implements EntryList<Enum<?>> {
    public ArrayEntryList(Enum<?>[] entries) {
        super(entries);
    }
}

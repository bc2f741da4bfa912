// Stand-in for kotlin.enums.EnumEntries (an enum's entries as a list).
package p;

public interface a_2<E> extends java.util.List<E> {
}

// Stand-in for kotlin.collections.ArrayAsCollection (an array seen as a Collection).
package n;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;

public final class f<E> extends AbstractCollection<E> {
    private final E[] values;

    public f(E[] values) {
        this.values = values;
    }

    @Override
    public Iterator<E> iterator() {
        return Arrays.asList(values).iterator();
    }

    @Override
    public int size() {
        return values.length;
    }
}

// Stand-in for kotlin.jvm.functions.Function1 (c(p1) is invoke(p1)).
package v;

public interface l_2 extends functions.ValueFunction {
    Object c(Object p1);

    @Override
    default Object apply(Object p1) {
        return c(p1);
    }
}

// Stand-in for kotlin.jvm.functions.Function1 (apply and save are invoke). Raw on purpose, so Java
// can pass it where Kotlin declares a one-argument function.
package functions;

@SuppressWarnings("rawtypes")
public interface ValueFunction extends kotlin.jvm.functions.Function1 {
    Object apply(Object p1);

    @Override
    default Object invoke(Object p1) {
        return apply(p1);
    }

    default Object save(Object p1) {
        return apply(p1);
    }
}

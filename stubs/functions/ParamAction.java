// Stand-in for kotlin.jvm.functions.Function2 (invoke(p1, p2)); it is a v.p_2, so it can be handed
// to the plan store.
package functions;

@SuppressWarnings("rawtypes")
public interface ParamAction extends v.p_2 {
    Object invoke(Object p1, Number p2);

    @Override
    default Object a(Object p1, Number p2) {
        return invoke(p1, p2);
    }
}

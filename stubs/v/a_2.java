// Stand-in for kotlin.jvm.functions.Function0 (b() is invoke()).
package v;

public interface a_2 extends functions.Action {
    Object b();

    @Override
    default Object invoke() {
        return b();
    }
}

// Stand-in for kotlin.jvm.functions.Function0 (a no-argument action). Raw on purpose, so Java can
// pass it where Kotlin declares () -> Unit.
package functions;

@SuppressWarnings("rawtypes")
public interface Action extends kotlin.jvm.functions.Function0 {
}

// Stand-in for kotlin.jvm.functions.Function2 (a(p1, p2) is invoke(p1, p2)). Generic so that
// Kotlin lambdas convert to it with typed parameters; it does not extend Function2.
package v;

public interface p_2<P1, P2 extends Number, R> {
    R a(P1 p1, P2 p2);
}

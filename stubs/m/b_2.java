// Stand-in for kotlin.Pair (fields a = first, b = second). kotlin.Pair is final, so this is its
// own class; component1/component2 let Kotlin destructure it.
package m;

public final class b_2<A, B> {
    public final A a;
    public final B b;

    public b_2(A a, B b) {
        this.a = a;
        this.b = b;
    }

    public A component1() {
        return a;
    }

    public B component2() {
        return b;
    }
}

// Stand-in for kotlin.random.Random.Default (the shared random source).
package random;

public final class Randoms {
    public static final y.e_2 SHARED = new y.e_2(kotlin.random.Random.Default);

    private Randoms() {
    }
}

// Stand-in for kotlin.random.Random (c(from, until) = nextInt(from, until)).
package y;

public class e_2 {
    private final kotlin.random.Random impl;

    public e_2(kotlin.random.Random impl) {
        this.impl = impl;
    }

    public int c(int from, int until) {
        return impl.nextInt(from, until);
    }
}

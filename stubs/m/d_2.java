// Stand-in for kotlin.Unit (the single value a is what a Unit-returning function gives back).
package m;

public final class d_2 {
    public static final d_2 a = new d_2();

    private d_2() {
    }

    @Override
    public String toString() {
        return kotlin.Unit.INSTANCE.toString();
    }
}

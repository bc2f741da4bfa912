// Stand-in for kotlin.text.StringsKt.toIntOrNull.
package D;

public final class p_2 {
    private p_2() {
    }

    public static Integer v0(String s) {
        return kotlin.text.StringsKt.toIntOrNull(s);
    }
}

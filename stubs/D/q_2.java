// Stand-in for kotlin.text.StringsKt.regionMatches(String, int, String, int, int, boolean).
package D;

public final class q_2 {
    private q_2() {
    }

    public static boolean w0(String s, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase) {
        return kotlin.text.StringsKt.regionMatches(s, thisOffset, other, otherOffset, length, ignoreCase);
    }
}

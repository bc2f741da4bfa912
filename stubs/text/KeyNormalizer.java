// Stand-in for kotlin.text.StringsKt.toIntOrNull(String).
package text;

public final class KeyNormalizer {
    private KeyNormalizer() {
    }

    public static Integer toIntOrNull(String s) {
        return kotlin.text.StringsKt.toIntOrNull(s);
    }
}

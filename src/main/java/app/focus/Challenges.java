/*
 * Supplies a fixed sample puzzle and random multiplication problems drawn from a generator the
 * caller passes in.
 */
package app.focus;

import app.focus.rules.FocusRulesKt;

/** Arithmetic puzzles. */
public abstract class Challenges {
    /** Fixed sample puzzle. */
    public static final Challenge SAMPLE = new Challenge("9 + 10 = ?", n.s_2.x0(new Integer[]{21, 19}));

    /** Create a multiplication problem at random. */
    public static Challenge makeChallenge(y.e_2 rng) {
        int a = rng.c(12, 100);
        int b = rng.c(3, 10);
        // The accepted answer is built from a * b. For example, a = 40 and b = 7 give the text "40
        // × 7 = ?" and the answer 280.
        return new Challenge((a + " × " + b + " = ?"), kotlin.collections.SetsKt.setOf(a * b));
    }
}

/*
 * Supplies a fixed sample puzzle and random multiplication problems drawn from a generator the
 * caller passes in.
 */
package app.focus;

import app.focus.rules.FocusRulesKt;
import kotlin.collections.SetsKt;
import kotlin.random.Random;

/** Arithmetic puzzles. */
public abstract class Challenges {
    /** Fixed sample puzzle. */
    public static final Challenge SAMPLE = new Challenge("9 + 10 = ?", SetsKt.setOf(new Integer[]{21, 19}));

    /** Create a multiplication problem at random. */
    public static Challenge makeChallenge(Random rng) {
        int a = rng.nextInt(12, 100);
        int b = rng.nextInt(3, 10);
        // The accepted answer is built from a * b. For example, a = 40 and b = 7 give the text "40
        // × 7 = ?" and the answer 280.
        return new Challenge((a + " × " + b + " = ?"), SetsKt.setOf(a * b));
    }
}

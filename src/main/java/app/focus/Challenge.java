/*
 * Pairs puzzle text with its accepted answers; the set is stored by reference, not copied.
 */
package app.focus;

import java.util.Set;

public final class Challenge {
    public final String text;
    public final Set<Integer> answers;

    public Challenge(String text, Set<Integer> answers) {
        this.text = text;
        this.answers = answers;
    }
}

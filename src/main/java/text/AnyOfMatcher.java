/*
 * Finds the first position at or after a start index where any of a list of strings occurs in a
 * CharSequence. It returns a Pair holding that position and the matched string's length, or null
 * when nothing matches. A case-sensitive search for exactly one string takes a direct path through
 * StringsKt.indexOf. Every other case scans positions one at a time and tests each candidate, with
 * String input and other CharSequence input going to different per-position tests. An earlier
 * position always wins over list order.
 */
package text;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import kotlin.Pair;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

public final class AnyOfMatcher extends Lambda<Object> implements Function2<Object, Number, Object> {
    /**
     * Elements are cast to String when read, so each must be a String; an empty list never matches
     * on either path.
     */
    public final List strings;
    public final boolean ignoreCase;

    public AnyOfMatcher(List strings, boolean ignoreCase) {
        super(2);
        this.strings = strings;
        this.ignoreCase = ignoreCase;
    }

    @Override
    public final Object invoke(Object obj, Number number) {
        Pair pair;
        CharSequence charSequence = (CharSequence) obj;
        int index = number.intValue();
        Intrinsics.checkNotNullParameter(charSequence, "$this$$receiver");
        List strings = this.strings;
        boolean boolIgnoreCase = this.ignoreCase;
        // Both conditions are needed: the direct call passes a fixed false, so with ignoreCase set
        // even a single string goes through the scan, which passes the flag on.
        if (!boolIgnoreCase && strings.size() == 1) {
            // a single case-sensitive needle: plain indexOf
            int size = strings.size();
            if (size == 0) {
                throw new NoSuchElementException("List is empty.");
            }
            if (size != 1) {
                throw new IllegalArgumentException("List has more than one element.");
            }
            String str = (String) strings.get(0);
            int indexOf = StringsKt.indexOf(charSequence, str, index, false);
            // A negative result from the direct search means no occurrence, and the result becomes
            // null.
            if (indexOf < 0) {
                pair = null;
            } else {
                Integer firstGroup = indexOf;
                pair = new Pair(firstGroup, str);
            }
        } else {
            // A negative start is clamped, so for example -3 starts the scan at position 0.
            if (index < 0) {
                index = 0;
            }
            IntProgression progression = new IntRange(index, charSequence.length());
            Pair pairsIntStep = null;
            int last = progression.getLast();
            if (!(charSequence instanceof String)) {
                // When the start is already past last, the loop is skipped and the result
                // stays null; otherwise positions up to last are tried, inclusive.
                if (index <= last) {
                    while (true) {
                        String str = null;
                        Iterator iterator = strings.iterator();
                        // Candidates are tried in list order and the first match at this position
                        // is taken; e.g. ["ab", "a"] against "xab" finds nothing at 0, then "ab"
                        // at 1, giving position 1 and length 2.
                        while (iterator.hasNext()) {
                            String candidate = (String) iterator.next();
                            if (StringsKt.regionMatches(candidate, 0, charSequence, index, candidate.length(), boolIgnoreCase)) {
                                str = candidate;
                                break;
                            }
                        }
                        if (str != null) {
                            Integer firstGroup = index;
                            pairsIntStep = new Pair(firstGroup, str);
                            break;
                        }
                        if (index == last) {
                            break;
                        }
                        index++;
                    }
                }
            } else {
                if (index <= last) {
                    while (true) {
                        String strFinal = null;
                        Iterator regionMatchesIterator = strings.iterator();
                        while (regionMatchesIterator.hasNext()) {
                            String regionMatches = (String) regionMatchesIterator.next();
                            // Same scan as above, but the String form of the input goes to
                            // regionMatches, from offset 0 of the candidate at this index over the
                            // candidate's full length.
                            if (StringsKt.regionMatches(regionMatches, 0, (String) charSequence, index, regionMatches.length(), boolIgnoreCase)) {
                                strFinal = regionMatches;
                                break;
                            }
                        }
                        if (strFinal != null) {
                            Integer firstGroup = index;
                            pairsIntStep = new Pair(firstGroup, strFinal);
                            break;
                        }
                        if (index == last) {
                            break;
                        }
                        index++;
                    }
                }
            }
            pair = pairsIntStep;
        }
        // The matched string is replaced by its length, so callers get position and length; e.g.
        // "cat" found at 4 becomes 4 and 3.
        if (pair != null) {
            String s = (String) pair.getSecond();
            Integer firstGroup = s.length();
            pair = new Pair(pair.getFirst(), firstGroup);
        }
        return pair;
    }
}

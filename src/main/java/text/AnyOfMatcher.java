/*
 * Finds the first position at or after a start index where any of a list of strings occurs in a
 * CharSequence. It returns an m.b_2 holding that position and the matched string's length, or null
 * when nothing matches. A case-sensitive search for exactly one string takes a direct path through
 * D.i_2.B0. Every other case scans positions one at a time and tests each candidate there, with
 * String input and other CharSequence input going to different per-position tests. An earlier
 * position always wins over list order.
 */
package text;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class AnyOfMatcher extends w.e_2 implements v.p_2 {
    /**
     * Elements are cast to String when read, so each must be a String; an empty list never matches
     * on either path.
     */
    public final List strings;
    public final boolean ignoreCase;

    public AnyOfMatcher(List strings, boolean ignoreCase) {
        this.strings = strings;
        this.ignoreCase = ignoreCase;
    }

    @Override
    public final Object a(Object obj, Number number) {
        m.b_2 pair;
        CharSequence charSequence = (CharSequence) obj;
        int index = number.intValue();
        w.d_2.e(charSequence, "$this$$receiver");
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
            int indexOf = D.i_2.B0(index, 4, charSequence, str, false);
            // A negative result from the direct search means no occurrence, and the result becomes
            // null.
            if (indexOf < 0) {
                pair = null;
            } else {
                Integer firstGroup = indexOf;
                pair = new m.b_2(firstGroup, str);
            }
        } else {
            // A negative start is clamped, so for example -3 starts the scan at position 0.
            if (index < 0) {
                index = 0;
            }
            A.a_2 progression = new A.c_2(index, charSequence.length(), 1);
            m.b_2 pairsIntStep = null;
            int last = progression.b;
            if (!(charSequence instanceof String)) {
                // When the start is already past progression.b the loop is skipped and the result
                // stays null; otherwise positions up to progression.b are tried, inclusive.
                if (index <= last) {
                    while (true) {
                        String str = null;
                        Iterator iterator = strings.iterator();
                        // Candidates are tried in list order and the first match at this position
                        // is taken; e.g. ["ab", "a"] against "xab" finds nothing at 0, then "ab"
                        // at 1, giving position 1 and length 2.
                        while (iterator.hasNext()) {
                            String candidate = (String) iterator.next();
                            if (D.i_2.E0(index, candidate.length(), charSequence, candidate, boolIgnoreCase)) {
                                str = candidate;
                                break;
                            }
                        }
                        if (str != null) {
                            Integer firstGroup = index;
                            pairsIntStep = new m.b_2(firstGroup, str);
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
                            // D.q_2.w0, from offset 0 of the candidate at this index over the
                            // candidate's full length.
                            if (D.q_2.w0(regionMatches, 0, (String) charSequence, index, regionMatches.length(), boolIgnoreCase)) {
                                strFinal = regionMatches;
                                break;
                            }
                        }
                        if (strFinal != null) {
                            Integer firstGroup = index;
                            pairsIntStep = new m.b_2(firstGroup, strFinal);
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
            String s = (String) pair.b;
            Integer firstGroup = s.length();
            pair = new m.b_2(pair.a, firstGroup);
        }
        return pair;
    }
}

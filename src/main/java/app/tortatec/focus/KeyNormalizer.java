/*
 * Gathers many small FocusState operations in one class: kind, fixed at construction, picks the
 * branch run by invoke(p, now) or invoke(value). Some branches only read state, such
 * as mode, the notices flag, lastCheckAt or pin. Others change it: they stamp warnUntil, zero
 * lastCheckAt and streak, move the draft into a pending TimedRequest, or apply pending and draft
 * events once the challenge answers pass. The default of
 * invoke(p, now) finds the next notice time. Draft handling runs in order: kind 2 parks the
 * draft as pending, and kind 16 later applies the pending items together with any new draft.
 */
package app.tortatec.focus;

import app.focus.Challenge;
import app.focus.Challenges;
import app.focus.FocusAction;
import app.focus.FocusState;
import app.focus.Notice;
import app.focus.NoticeKind;
import app.focus.Restriction;
import app.focus.Schedule;
import app.focus.Setup;
import app.focus.TimedRequest;
import app.focus.rules.FocusRulesKt;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.text.MatchResult;

public final class KeyNormalizer implements Function1<Object, Object>, Function2<Object, Number, Object> {
    /**
     * Shared by both invoke methods; a kind meant for one runs the other's default if passed
     * there, e.g. kind 0 in invoke(p, now) runs the next-notice computation.
     */
    public final int kind;

    public KeyNormalizer(int i) {
        this.kind = i;
    }

    /**
     * The time argument is epoch milliseconds, as the default branch's Instant.ofEpochMilli shows.
     */
    @Override
    public Object invoke(Object obj, Number number) {
        List emptyList = CollectionsKt.emptyList();
        Unit unit = Unit.INSTANCE;
        boolean result = true;
        Object value = null;
        switch (this.kind) {
            case 1: {
                final FocusState $fs = (FocusState) obj;
                Intrinsics.checkNotNullParameter($fs, "<unused var>");
                return unit;
            }
            case 2: {
                final FocusState $fs = (FocusState) obj;
                final long now = number.longValue();
                Intrinsics.checkNotNullParameter($fs, "p");
                ArrayList draft = $fs.draft;
                // An empty draft returns false with nothing changed.
                if (!draft.isEmpty()) {
                    final TimedRequest timedRequest = $fs.pending;
                    // a pending request or a recent block keeps the draft waiting for two days
                    if (timedRequest != null) {
                        // While any request is pending, the draft never moves: value is set to two
                        // days after that request's timestamp and so is never null.
                        value = timedRequest.timestamp + 172800000L;
                    } else {
                        long lastBlockAt = $fs.blockUntil;
                        // Example: a block 34 hours ago is inside the 48-hour window, so value is
                        // set and the call returns false; at 48 hours or more, value stays null.
                        if (now - lastBlockAt < 172800000L) {
                            value = lastBlockAt + 172800000L;
                        }
                    }
                    if (value == null) {
                        $fs.pending = new TimedRequest(now, CollectionsKt.toList(draft));
                        // lastBlockAt is stamped with now, so the next draft must wait two full
                        // days from this move.
                        $fs.blockUntil = now;
                        draft.clear();
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
                return result;
            }
            case 3: {
                final FocusState $fs = (FocusState) obj;
                Intrinsics.checkNotNullParameter($fs, "p");
                return $fs.showNotices;
            }
            case 4: {
                final FocusState $fs = (FocusState) obj;
                final long now = number.longValue();
                Intrinsics.checkNotNullParameter($fs, "p");
                $fs.warnUntil = now;
                return unit;
            }
            case 5: {
                final FocusState $fs = (FocusState) obj;
                Intrinsics.checkNotNullParameter($fs, "p");
                return $fs.lastCheckAt;
            }
            case 7: {
                final FocusState $fs = (FocusState) obj;
                int marker = MainActivity.ZERO;
                Intrinsics.checkNotNullParameter($fs, "p");
                // lastCheckAt also feeds kind 8's result and kind 20's minutes-left math, so
                // zeroing it changes both.
                $fs.lastCheckAt = 0L;
                $fs.streak = 0;
                // today's per-app time and unblock bonuses go with them, as at a day rollover
                $fs.usedByApp.clear();
                $fs.limits.clear();
                return unit;
            }
            case 8: {
                final FocusState $fs = (FocusState) obj;
                final long now = number.longValue();
                final int defaultValue = PowerProvider.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter($fs, "p");
                final ZoneId systemDefault = ZoneId.systemDefault();
                Intrinsics.checkNotNullExpressionValue(systemDefault, "systemDefault(...)");
                final Schedule activeSchedule = FocusRulesKt.getActiveSchedule($fs, now, systemDefault);
                // Mode text: "block" for an active schedule or a disabled BLOCK mode, "limit" for
                // LIMIT with enabled false, and "off" for everything else, including enabled true.
                String s = "block";
                if (activeSchedule == null) {
                    final Restriction mode = $fs.mode;
                    if (mode != Restriction.BLOCK || $fs.enabled) {
                        s = (mode == Restriction.LIMIT && !$fs.enabled) ? "limit" : "off";
                    }
                }
                // The result is positional; maxSeconds and usedMinutes are widened to long before
                // boxing.
                return new Object[] { s, FocusRulesKt.getUsageBudgetMs($fs), $fs.lastCheckAt, (long) $fs.maxSeconds, (long) $fs.usedMinutes };
            }
            case 9: {
                final FocusState $fs = (FocusState) obj;
                Intrinsics.checkNotNullParameter($fs, "p");
                return $fs.mode;
            }
            case 16: {
                final FocusState $fs = (FocusState) obj;
                Intrinsics.checkNotNullParameter($fs, "p");
                final List scenarios = SolveQuiz.questions;
                final List answers = CollectionsKt.toList(SolveQuiz.answered);
                final Challenge sample = Challenges.SAMPLE;
                // Exactly three scenarios and three chosen answers are required; any other count
                // returns false without touching state.
                if (scenarios.size() == 3 && answers.size() == 3) {
                    IntProgression range = new IntRange(0, scenarios.size() - 1);
                    // every chosen answer has to be one of its scenario's answers
                    check: {
                        if (!(range instanceof Collection) || !((Collection) range).isEmpty()) {
                            IntIterator iterator = range.iterator();
                            Challenge challenge;
                            Integer answer;
                            do {
                                // Leaving through break check means every index passed; a failed
                                // contains ends the do-while instead and returns false with state
                                // untouched.
                                if (!iterator.hasNext()) {
                                    break check;
                                }
                                int index = iterator.nextInt();
                                challenge = (Challenge) scenarios.get(index);
                                answer = ((Number) answers.get(index)).intValue();
                            } while (challenge.answers.contains(answer));
                            result = false;
                            return result;
                        }
                    }
                    final TimedRequest timedRequest = $fs.pending;
                    List items = timedRequest != null ? timedRequest.items : emptyList;
                    ArrayList draft = $fs.draft;
                    // Events are built from the pending request's items (none when there is no
                    // request) and the draft; if the result is empty, false is returned and
                    // nothing is cleared.
                    List events = CollectionsKt.plus(items, draft);
                    if (!events.isEmpty()) {
                        // Both sources are cleared here, then each event is passed to applyChange
                        // in order.
                        $fs.pending = null;
                        draft.clear();
                        for (FocusAction event : (ArrayList<FocusAction>) events) {
                            FocusRulesKt.applyChange($fs, event);
                        }
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
                return result;
            }
            case 17: {
                final FocusState $fs = (FocusState) obj;
                final long now = number.longValue();
                Intrinsics.checkNotNullParameter($fs, "p");
                final ZoneId systemDefault = ZoneId.systemDefault();
                Intrinsics.checkNotNullExpressionValue(systemDefault, "systemDefault(...)");
                final Schedule activeSchedule = FocusRulesKt.getActiveSchedule($fs, now, systemDefault);
                // The schedule name leads the message when one is active, e.g. "focus starts now.
                // finish this one."
                if (activeSchedule != null) {
                    String concat = activeSchedule.name.concat(" starts now. finish this one.");
                    if (concat != null) {
                        return concat;
                    }
                }
                return "that's your time. finish this one.";
            }
            case 18: {
                final FocusState $fs = (FocusState) obj;
                Intrinsics.checkNotNullParameter($fs, "p");
                return $fs.limitReached;
            }
            case 19: {
                final FocusState $fs = (FocusState) obj;
                Intrinsics.checkNotNullParameter($fs, "p");
                return $fs.pin;
            }
            case 20: {
                final FocusState $fs = (FocusState) obj;
                final long now = number.longValue();
                Intrinsics.checkNotNullParameter($fs, "p");
                final ZoneId systemDefault = ZoneId.systemDefault();
                Intrinsics.checkNotNullExpressionValue(systemDefault, "systemDefault(...)");
                // A heads-up is built only with sound on, LIMIT mode, enabled false, a nonzero
                // warnMinutes and no active schedule; otherwise null is returned.
                if ($fs.soundOn && $fs.mode == Restriction.LIMIT && !$fs.enabled && $fs.warnMinutes != 0 && FocusRulesKt.getActiveSchedule($fs, now, systemDefault) == null) {
                    // Floor division: a 30-minute budget (1,800,000 ms) with lastCheckAt at
                    // 1,530,000 leaves 270,000 ms, which gives 4 and "4 min left today". Only 1 to
                    // 5 minutes qualify; less than a minute gives 0 and no notice.
                    final long minutesLeft = (FocusRulesKt.getUsageBudgetMs($fs) - $fs.lastCheckAt) / 60000L;
                    if (1L <= minutesLeft && minutesLeft < 6L) {
                        value = new Notice(NoticeKind.HEADS_UP, now, minutesLeft + " min left today",
                                "the feed closes after this. messages still work.", "heads-up");
                    }
                }
                return value;
            }
            default: {
                final FocusState $fs = (FocusState) obj;
                final long now = number.longValue();
                Intrinsics.checkNotNullParameter($fs, "p");
                final ZoneId systemDefault = ZoneId.systemDefault();
                Intrinsics.checkNotNullExpressionValue(systemDefault, "systemDefault(...)");
                // next 9:00, today or tomorrow
                final ZonedDateTime withNano = Instant.ofEpochMilli(now).atZone(systemDefault).withHour(9).withMinute(0)
                        .withSecond(0).withNano(0);
                // At exactly 9:00:00.000 the same-day time is not later than now, so tomorrow's
                // 9:00 is used.
                final long nextMorning = (withNano.toInstant().toEpochMilli() <= now ? withNano.plusDays(1L) : withNano)
                        .toInstant().toEpochMilli();
                // Upcoming schedule notices contribute their times, and the weekly summary
                // contributes its time when one exists.
                Iterable notices = FocusRulesKt.buildScheduleNotices($fs, now, systemDefault, 2);
                ArrayList times = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(notices, 10));
                for (Notice notice : (Iterable<Notice>) notices) {
                    times.add(Long.valueOf(notice.at));
                }
                Notice summary = FocusRulesKt.buildWeeklySummary($fs, now, systemDefault);
                Long summaryTime;
                if (summary != null) {
                    summaryTime = summary.at;
                } else {
                    summaryTime = null;
                }
                List combined = CollectionsKt.plus(times, summaryTime != null ? CollectionsKt.listOf(summaryTime) : emptyList);
                Long morning = nextMorning;
                ArrayList candidates = new ArrayList<>(combined.size() + 1);
                candidates.addAll(combined);
                // The morning time is always added, so candidates is never empty and the result is
                // never null.
                candidates.add(morning);
                // earliest of all candidate times
                Iterator iterator = candidates.iterator();
                if (iterator.hasNext()) {
                    Comparable comparable = (Comparable) iterator.next();
                    // Whenever a smaller value turns up, continue outer makes it the new smallest
                    // and scanning resumes from there; times of 15:00, 12:00 and tomorrow 9:00
                    // give 12:00.
                    outer: while (true) {
                        Comparable smallest = comparable;
                        value = smallest;
                        while (iterator.hasNext()) {
                            comparable = (Comparable) iterator.next();
                            if (smallest.compareTo(comparable) > 0) {
                                continue outer;
                            }
                        }
                        break;
                    }
                }
                return (Long) value;
            }
        }
    }

    /**
     * One-argument variant; kinds other than 0, 6 and 21 run the default, which parses a number.
     */
    @Override
    public Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return !Intrinsics.areEqual((String) obj, "comments");
            case 6: {
                String s = (String) obj;
                int marker = MainActivity.ZERO;
                Intrinsics.checkNotNullParameter(s, "it");
                return Unit.INSTANCE;
            }
            case 21: {
                final FocusAction it = (FocusAction) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                return it instanceof Setup;
            }
            // Parses the text from group() as a decimal long, so "42" gives 42; non-digit text
            // throws NumberFormatException.
            case 22: {
                final MatchResult it = (MatchResult) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                final String group = it.getValue();
                Intrinsics.checkNotNullExpressionValue(group, "group(...)");
                return Long.parseLong(group);
            }
            default: {
                final MatchResult it = (MatchResult) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                final String group = it.getValue();
                Intrinsics.checkNotNullExpressionValue(group, "group(...)");
                return Long.parseLong(group);
            }
        }
    }
}

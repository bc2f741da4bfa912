/*
 * Store operation whose mode decides what it reads from a FocusState at time now. Modes 0 and 1
 * copy the schedule map keyed by a DialogHelper's or BottomSheet's source, and mode 2 delegates to
 * UiBridge.buildSnapshot. Other modes build the list of notices due since the last run. That last
 * mode keeps its cursor in SharedPreferences under lastRun and adds milestone keys to
 * state.allowed, so it changes both.
 */
package app.tortatec.focus;

import android.content.SharedPreferences;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function2;
import app.focus.DayRecord;
import app.focus.FocusState;
import app.focus.Notice;
import app.focus.NoticeKind;
import runtime.Checks;
import app.focus.rules.FocusRulesKt;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class EventSource implements Function2<Object, Number, Object> {
    public final int mode;
    public final Object source;

    public EventSource(int i, Object obj) {
        this.mode = i;
        this.source = obj;
    }

    @Override
    public final Object invoke(Object obj, Number number) {
        Object source = this.source;
        switch (this.mode) {
            case 0: {
                FocusState state = (FocusState) obj;
                Long now = (Long) number;
                Checks.requireArg(state, "p");
                Map map = (Map) state.schedules.get(((DialogHelper) source).source);
                if (map == null) {
                    // With no schedule for that source the result is null, not an empty map.
                    return null;
                }
                return MapsKt.toMap(map);
            }
            case 1: {
                FocusState state = (FocusState) obj;
                Long now = (Long) number;
                Checks.requireArg(state, "p");
                Map map = (Map) state.schedules.get(((BottomSheet) source).key);
                if (map == null) {
                    return null;
                }
                return MapsKt.toMap(map);
            }
            case 2: {
                FocusState state = (FocusState) obj;
                long now = (Long) number;
                return UiBridge.buildSnapshot((UiBridge) source, state, now);
            }
            default: {
                // Collects the notices due since the last run; each milestone is announced once.
                FocusState state = (FocusState) obj;
                long now = (Long) number;
                Checks.requireArg(state, "p");
                ZoneId systemDefault = ZoneId.systemDefault();
                Checks.note(systemDefault, "systemDefault(...)");
                SharedPreferences sharedPreferences = (SharedPreferences) source;
                // look back no further than one hour
                long maxLong = Math.max(sharedPreferences.getLong("lastRun", now - 15 * 60 * 1000L), now - 60 * 60 * 1000L);
                ArrayList<Notice> merged = new ArrayList<>();
                // Schedule notices are built from one millisecond before the window start, then
                // filtered to the window.
                long from = maxLong - 1;
                Iterable allSched = FocusRulesKt.buildScheduleNotices(state, from, systemDefault, 1);
                ArrayList schedNew = new ArrayList();
                for (Object it2 : allSched) {
                    long at2 = ((Notice) it2).at;
                    // The window is inclusive at both ends and reaches one minute past now, so
                    // notices due within the next minute are delivered this run and not the next.
                    if (maxLong <= at2 && at2 <= now + 60 * 1000) {
                        schedNew.add(it2);
                    }
                }
                merged.addAll(schedNew);
                Notice weekly = FocusRulesKt.buildWeeklySummary(state, from, systemDefault);
                // The weekly summary needs only to be due within the next minute; no lower bound
                // is applied to it.
                if (weekly != null && weekly.at <= now + 60 * 1000) {
                    merged.add(weekly);
                }
                int totalSaved = 0;
                // totalSaved is minutes summed over all daily records, so the thresholds below are
                // 60, 600, 1440, 4320 and 14400 minutes.
                for (DayRecord dayBlock : (ArrayList<DayRecord>) state.daily) totalSaved += dayBlock.savedMinutes;
                // The "s7" milestone tests state.usedMinutes rather than saved minutes.
                List candidates = CollectionsKt.listOf(new Triple[]{new Triple("1h", totalSaved >= 60, new Pair("your first hour back.", "an hour the feed didn't get.")), new Triple("10h", totalSaved >= 10 * 60, new Pair("10 hours back.", "that's a long flight, or two films and a nap.")), new Triple("1d", totalSaved >= 24 * 60, new Pair("a full day back.", "24 hours you won back.")), new Triple("3d", totalSaved >= 3 * 24 * 60, new Pair("3 days back.", "that's a long weekend.")), new Triple("10d", totalSaved >= 10 * 24 * 60, new Pair("10 days back.", "that's a real holiday.")), new Triple("s7", state.usedMinutes >= 7, new Pair("7 days on plan.", "a whole week of doing what you said."))});
                ArrayList milestoneNew = new ArrayList();
                for (Triple candidate : (List<Triple>) candidates) {
                    String key = (String) candidate.getFirst();
                    boolean reached = (Boolean) candidate.getSecond();
                    Pair kvText = (Pair) candidate.getThird();
                    // The && short-circuits, so allowed.add runs only for reached milestones and
                    // returns false for keys already stored; each key yields a notice at most
                    // once. When state.locked is false the key is still recorded but no notice is
                    // made.
                    if (reached && state.allowed.add(key) && state.locked) {
                        // The notice is stamped now and its id is "m-" plus the key, for example
                        // "m-1h".
                        milestoneNew.add(new Notice(NoticeKind.MILESTONE, now, (String) kvText.getFirst(), (String) kvText.getSecond(), "m-" + key));
                    }
                }
                merged.addAll(milestoneNew);
                // lastRun moves past this window's end only after everything is built, so the next
                // run's window starts after it; apply() writes the preference asynchronously.
                sharedPreferences.edit().putLong("lastRun", now + 60 * 1000 + 1).apply();
                return merged;
            }
        }
    }
}

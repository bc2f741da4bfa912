/*
 * Runs one step of restoring saved JSON into a shared FocusState, with the step number choosing
 * the branch. Every step writes into the state in place, so running the draft step twice appends
 * its entries twice. Any exception escapes b unchanged through sneakyThrow, and whatever was added
 * before it stays in place.
 */
package app.focus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import app.focus.rules.FocusRulesKt;
import kotlin.Unit;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

/**
 * Reads one part of the saved JSON into a {@link FocusState}: step 0 the history, step 1 the
 * pending request, any other step the draft. Entries that fail to parse are skipped.
 */
public final class LoadTask implements Function0 {
    public final int step;
    public final FocusState state;
    public final JSONObject json;

    public LoadTask(FocusState state, JSONObject json) {
        // This constructor fixes step at 2, which reaches the draft branch.
        this.step = 2;
        this.state = state;
        this.json = json;
    }

    public LoadTask(JSONObject json, FocusState state, int step) {
        this.step = step;
        this.json = json;
        this.state = state;
    }

    @Override
    public Object invoke() {
        try {
            switch (step) {
                case 0:
                    // A missing history array, or any missing or mistyped field in an entry,
                    // throws here. So unlike the other steps, one bad entry aborts this step, and
                    // the records added before it stay in daily.
                    JSONArray array = json.getJSONArray("history");
                    int end = array.length();
                    for (int i = 0; i < end; i++) {
                        JSONObject o = array.getJSONObject(i);
                        state.daily.add(new DayRecord(o.getString("d"), o.getInt("u"), o.getInt("s"), o.getBoolean("ok")));
                    }
                    return Unit.INSTANCE;
                case 1:
                    // optJSONObject yields null when pending is absent or not an object, and this
                    // step then leaves state.pending untouched.
                    JSONObject o = json.optJSONObject("pending");
                    TimedRequest pending = null;
                    if (o != null) {
                        // Once pending exists, at and items are required; a missing one throws
                        // before state.pending is changed.
                        long holdUntil = o.getLong("at");
                        JSONArray arr = o.getJSONArray("items");
                        IntProgression range = new IntRange(0, arr.length() - 1);
                        ArrayList<FocusAction> list =
                                new ArrayList<FocusAction>();
                        IntIterator it = range.iterator();
                        while (it.hasNext()) {
                            int i = it.nextInt();
                            FocusAction parsed = null;
                            try {
                                // A broken item is caught and dropped, so the other items still
                                // load. The at value is kept even if every item fails, which gives
                                // an empty list.
                                parsed = FocusRulesKt.parseChange(arr.getJSONObject(i));
                            } catch (Exception ignored) {
                            }
                            if (parsed != null) {
                                list.add(parsed);
                            }
                        }
                        pending = new TimedRequest(holdUntil, list);
                        // Replaces any earlier pending request rather than merging with it.
                        state.pending = pending;
                    }
                    // Nothing is returned when no pending request was saved.
                    return pending == null ? null : Unit.INSTANCE;
                default:
                    // Parsed actions go into a temporary list first and are then appended to the
                    // existing draft in one addAll, so draft is never cleared here.
                    ArrayList<FocusAction> list2 = state.draft;
                    JSONArray arr2 = json.getJSONArray("draft");
                    IntProgression range2 = new IntRange(0, arr2.length() - 1);
                    ArrayList<FocusAction> arrayList =
                            new ArrayList<FocusAction>();
                    IntIterator iterator = range2.iterator();
                    while (iterator.hasNext()) {
                        int i = iterator.nextInt();
                        FocusAction parsed = null;
                        try {
                            parsed = FocusRulesKt.parseChange(arr2.getJSONObject(i));
                        } catch (Exception ignored) {
                        }
                        if (parsed != null) {
                            arrayList.add(parsed);
                        }
                    }
                    // Returns false when no draft item parsed, because addAll of an empty list
                    // changes nothing.
                    return Boolean.valueOf(list2.addAll(arrayList));
            }
        } catch (Throwable thrown) {
            // b declares no checked exceptions, so sneakyThrow lets any throwable out unchanged.
            // The throw keyword only tells the compiler that this branch never returns.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

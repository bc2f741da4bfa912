/*
 * Adds elapsed usage time to a FocusState for the span ending at the passed time, chosen by kind.
 * Kind 0 hands the span from startMillis to FocusRulesKt.accrueUsage. Any other kind also credits
 * time in state.usedByApp to the app in FocusRulesKt.currentApp, checking the day, setup and
 * active window first. Zone-dependent calls use the system default zone read at call time.
 */
package app.tortatec.focus;

import app.focus.FocusSetup;
import app.focus.FocusState;
import app.focus.rules.FocusRulesKt;

import java.time.ZoneId;
import java.util.LinkedHashMap;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class UsageTicker implements Function2<Object, Number, Object> {
    public final int kind;
    public final long startMillis;

    public UsageTicker(long startMs, int kind) {
        this.kind = kind;
        this.startMillis = startMs;
    }

    @Override
    public final Object invoke(Object obj, Number number) {
        switch (kind) {
            case 0: {
                FocusState state = (FocusState) obj;
                // The number must be a Long; any other Number type throws ClassCastException here.
                long endMs = (Long) number;
                Intrinsics.checkNotNullParameter(state, "p");
                ZoneId systemDefault = ZoneId.systemDefault();
                Intrinsics.checkNotNullExpressionValue(systemDefault, "systemDefault(...)");
                FocusRulesKt.accrueUsage(state, this.startMillis, endMs, systemDefault);
                return Unit.INSTANCE;
            }
            default: {
                FocusState state = (FocusState) obj;
                long endMs = (Long) number;
                Intrinsics.checkNotNullParameter(state, "p");
                int length = FocusRulesKt.currentApp.length();
                long startMs = this.startMillis;
                // An empty currentApp means there is no app to credit, so the else branch only
                // accrues the plain span from startMs.
                if (length > 0) {
                    String app = FocusRulesKt.currentApp;
                    ZoneId systemDefault = ZoneId.systemDefault();
                    Intrinsics.checkNotNullExpressionValue(systemDefault, "systemDefault(...)");
                    // syncDay runs before anything is added, so the additions below act on the
                    // state as synced to endMs.
                    FocusRulesKt.syncDay(state, endMs, systemDefault);
                    // at most ten minutes per tick
                    long capped = RangesKt.coerceAtMost(startMs, 600000L);
                    FocusSetup setup = state.setup;
                    LinkedHashMap usedByApp = state.usedByApp;
                    // With no setup, the app's share is whatever accrueUsage added to lastCheckAt,
                    // taken as a before/after difference; e.g. 60000 before and 65000 after
                    // credits 5000, with a missing entry counted as 0.
                    if (setup == null) {
                        long before = state.lastCheckAt;
                        FocusRulesKt.accrueUsage(state, capped, endMs, systemDefault);
                        long added = state.lastCheckAt - before;
                        if (added > 0L) {
                            Long prior = (Long) usedByApp.get(app);
                            usedByApp.put(app, (prior != null ? prior.longValue() : 0L) + added);
                        }
                    } else if (FocusRulesKt.getActiveSchedule(state, endMs, systemDefault) == null) {
                        Long remaining = FocusRulesKt.remainingUnblockMs(state, app, endMs, systemDefault);
                        if (remaining != null) {
                            long min = Math.min(capped, remaining.longValue());
                            if (min > 0L) {
                                Long prior = (Long) usedByApp.get(app);
                                usedByApp.put(app, (prior != null ? prior.longValue() : 0L) + min);
                                state.lastCheckAt += min;
                            }
                        }
                    }
                } else {
                    ZoneId systemDefault = ZoneId.systemDefault();
                    Intrinsics.checkNotNullExpressionValue(systemDefault, "systemDefault(...)");
                    FocusRulesKt.accrueUsage(state, startMs, endMs, systemDefault);
                }
                return Unit.INSTANCE;
            }
        }
    }
}

/*
 * Computes what the site's block wall shows, plus related flags, from a FocusState and a time
 * argument; kind, fixed at construction, picks the branch invoke() runs. Kinds 0 and 1 write the
 * headline, label, extra-time button and end note straight onto the owning WebActivity's views.
 * Kind 5 stores mode, capped and wallOnStart on that activity, while the other kinds only return
 * values. Kind 2 reads wallOnStart, which kind 5 sets. Every branch resolves schedules in the
 * device's default zone, read again on each call, and checks rules against the activity's current
 * siteName().
 */
package app.tortatec.focus;

import android.view.View;
import android.widget.TextView;

import app.focus.BlockScope;
import app.focus.FocusSetup;
import app.focus.FocusState;
import app.focus.Restriction;
import app.focus.Schedule;
import app.focus.rules.FocusRulesKt;

import java.time.ZoneId;
import java.util.Map;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class FlagCheckAction implements Function2<Object, Number, Object> {
    /**
     * Selects the branch of invoke(): 0 to 6 each have their own branch, any other value runs the
     * default.
     */
    public final int kind;
    public final WebActivity activity;

    public FlagCheckAction(WebActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    /**
     * obj is cast to FocusState in every branch, so any other type throws ClassCastException;
     * number is read as a long only by the kinds that pass a time to the rules.
     */
    @Override
    public final Object invoke(Object obj, Number number) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0: {
                final FocusState focusState = (FocusState) obj;
                long longValue = number.longValue();
                WebActivity.Companion companion = WebActivity.Companion;
                Intrinsics.checkNotNullParameter(focusState, "p");
                ZoneId systemDefault = ZoneId.systemDefault();
                Intrinsics.checkNotNullExpressionValue(systemDefault, "systemDefault(...)");
                Schedule schedule = FocusRulesKt.getActiveSchedule(focusState, longValue, systemDefault);
                TextView textView = this.activity.wallHeadline;
                // A null view stops the call here with an exception, before the headline or any
                // other wall text is set.
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("wallTitle");
                    throw null;
                }
                String headline;
                // Headline priority: an active schedule names its end hour; otherwise a disabled
                // BLOCK mode or shouldHide gives the plain off text; otherwise no pending setup
                // and a warnMinutes of 0 means fully blocked; anything else shows the day's
                // minutes.
                if (schedule != null) {
                    headline = "feed's off till " + WebActivity.formatHour(schedule.end) + ".";
                } else if ((focusState.mode == Restriction.BLOCK && !focusState.enabled) || this.activity.shouldHide(focusState)) {
                    headline = "the feed's off here.";
                } else {
                    FocusSetup focusSetup = focusState.setup;
                    if (focusSetup == null && focusState.warnMinutes == 0) {
                        headline = "your feed's fully blocked.";
                    } else {
                        Integer setupMinutes;
                        int minutes;
                        // Per-site minutes from a pending setup win over warnMinutes: a setup
                        // giving 20 for this site shows "that's your 20 min for today." even if
                        // warnMinutes is 30, and a null entry for the site falls back to
                        // warnMinutes.
                        if (focusSetup != null && (setupMinutes = focusSetup.minutesFor(this.activity.siteName())) != null) {
                            minutes = setupMinutes;
                        } else {
                            minutes = focusState.warnMinutes;
                        }
                        headline = "that's your " + minutes + " min for today.";
                    }
                }
                textView.setText(headline);
                TextView textView2 = this.activity.wallLabel;
                if (textView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("wallEyebrow");
                    throw null;
                }
                textView2.setText(schedule != null ? "feed · ".concat(schedule.name) : "feed · done for now");
                // Extra time is offered only when no schedule is active, the site has an app mode
                // and maxStrikes is positive; an active schedule always hides both the button and
                // the note.
                boolean z = (schedule != null || FocusRulesKt.getAppMode(focusState, this.activity.siteName()) == null || focusState.maxStrikes <= 0) ? false : true;
                int unblocksLeft = FocusRulesKt.unblocksLeft(focusState);
                View view = this.activity.wallLastButton;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("unblockBtn");
                    throw null;
                }
                // 0 is VISIBLE and 8 is GONE: the button shows while unblocks remain, and the end
                // note set below shows only when they reach 0, so at most one of them is visible.
                view.setVisibility((z && unblocksLeft > 0) ? 0 : 8);
                TextView button = this.activity.wallLastButton;
                if (button == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("unblockBtn");
                    throw null;
                }
                // The text is set even while the button is hidden, so it is current once it
                // appears; with 2 left of 3 it reads "5 more minutes · 2 of 3 left today".
                button.setText("5 more minutes · " + unblocksLeft + " of " + focusState.maxStrikes + " left today");
                View view2 = this.activity.wallEndNote;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("unblockNote");
                    throw null;
                }
                view2.setVisibility((z && unblocksLeft == 0) ? 0 : 8);
                return unit;
            }
            // Whole-site closure wall: unlike kind 0 it ignores schedules and app mode, and counts
            // unblocks from maxStrikes and streak directly rather than through getUnblocksLeft.
            case 1: {
                final FocusState focusState2 = (FocusState) obj;
                WebActivity.Companion companion = WebActivity.Companion;
                Intrinsics.checkNotNullParameter(focusState2, "p");
                TextView textView3 = this.activity.wallLabel;
                if (textView3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("wallEyebrow");
                    throw null;
                }
                textView3.setText(this.activity.siteName().concat(" · closed till tomorrow"));
                TextView textView4 = this.activity.wallHeadline;
                if (textView4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("wallTitle");
                    throw null;
                }
                final FocusSetup focusSetup2 = focusState2.setup;
                Integer setupMinutes2;
                int minutes2;
                if (focusSetup2 != null && (setupMinutes2 = focusSetup2.minutesFor(this.activity.siteName())) != null) {
                    minutes2 = setupMinutes2;
                } else {
                    minutes2 = focusState2.warnMinutes;
                }
                textView4.setText("that's your " + minutes2 + " min in " + this.activity.siteName() + " today.");
                boolean z2 = focusState2.maxStrikes > 0;
                // Clamped at zero: maxStrikes 3 with streak 5 gives -2, which is shown as 0 of 3,
                // hides the button and shows the end note.
                int unblocksLeft2 = focusState2.maxStrikes - focusState2.streak;
                if (unblocksLeft2 < 0) {
                    unblocksLeft2 = 0;
                }
                View view3 = this.activity.wallLastButton;
                if (view3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("unblockBtn");
                    throw null;
                }
                view3.setVisibility((z2 && unblocksLeft2 > 0) ? 0 : 8);
                TextView button2 = this.activity.wallLastButton;
                if (button2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("unblockBtn");
                    throw null;
                }
                button2.setText("5 more minutes · " + unblocksLeft2 + " of " + focusState2.maxStrikes + " left today");
                View view4 = this.activity.wallEndNote;
                if (view4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("unblockNote");
                    throw null;
                }
                view4.setVisibility((z2 && unblocksLeft2 == 0) ? 0 : 8);
                return unit;
            }
            // Returns a Pair of status text and a Boolean for the current site.
            case 2: {
                final FocusState focusState3 = (FocusState) obj;
                long longValue3 = number.longValue();
                WebActivity.Companion companion = WebActivity.Companion;
                Intrinsics.checkNotNullParameter(focusState3, "p");
                ZoneId systemDefault2 = ZoneId.systemDefault();
                Intrinsics.checkNotNullExpressionValue(systemDefault2, "systemDefault(...)");
                Schedule schedule2 = FocusRulesKt.getActiveSchedule(focusState3, longValue3, systemDefault2);
                // In the chain below the first match wins: active schedule, then no mode or
                // enabled true (empty text), then wallOnStart, then the unblock time left. 61,000
                // ms gives (61000 + 59999) / 60000 = 2 min left; the Boolean turns true at 5
                // minutes or fewer, and a remainder of 0 or less reads done for today with true.
                Long remainingUnblockMs = FocusRulesKt.remainingUnblockMs(focusState3, this.activity.siteName(), longValue3, systemDefault2);
                // minutes left are rounded up
                return schedule2 != null ? new Pair("off till " + WebActivity.formatHour(schedule2.end), Boolean.FALSE)
                        : (focusState3.mode == null || focusState3.enabled) ? new Pair("", Boolean.FALSE)
                        : this.activity.wallOnStart ? new Pair("closed till tomorrow", Boolean.TRUE)
                        : remainingUnblockMs != null ? (remainingUnblockMs.longValue() > 0
                                ? new Pair((remainingUnblockMs.longValue() + 59999L) / 60000L + " min left", Boolean.valueOf((remainingUnblockMs.longValue() + 59999L) / 60000L <= 5L))
                                : new Pair("done for today", Boolean.TRUE))
                        : this.activity.shouldHide(focusState3) ? new Pair("feed off", Boolean.FALSE)
                        : (focusState3.setup != null || focusState3.warnMinutes != 0) ? new Pair("", Boolean.FALSE)
                        : new Pair("feed off", Boolean.FALSE);
            }
            // The unblock attempt for the current site is handed entirely to FocusRulesKt, and its
            // result is returned unchanged.
            case 3: {
                final FocusState focusState4 = (FocusState) obj;
                long longValue4 = number.longValue();
                WebActivity.Companion companion = WebActivity.Companion;
                Intrinsics.checkNotNullParameter(focusState4, "p");
                WebActivity webActivity2 = this.activity;
                String siteName = webActivity2.siteName();
                ZoneId systemDefault3 = ZoneId.systemDefault();
                Intrinsics.checkNotNullExpressionValue(systemDefault3, "systemDefault(...)");
                return FocusRulesKt.tryUnblockForApp(focusState4, siteName, longValue4, systemDefault3);
            }
            case 4: {
                final FocusState focusState5 = (FocusState) obj;
                WebActivity.Companion companion = WebActivity.Companion;
                Intrinsics.checkNotNullParameter(focusState5, "p");
                // Schedules are keyed by site name; a site with no entry yields null rather than
                // an empty value.
                Map map = (Map) focusState5.schedules.get(this.activity.siteName());
                return map != null ? MapsKt.toMap(map) : null;
            }
            case 5: {
                final FocusState focusState6 = (FocusState) obj;
                long longValue5 = number.longValue();
                WebActivity.Companion companion = WebActivity.Companion;
                Intrinsics.checkNotNullParameter(focusState6, "p");
                this.activity.mode = this.activity.shouldHide(focusState6) ? "block" : "limit";
                WebActivity webActivity3 = this.activity;
                String siteName2 = webActivity3.siteName();
                ZoneId systemDefault4 = ZoneId.systemDefault();
                Intrinsics.checkNotNullExpressionValue(systemDefault4, "systemDefault(...)");
                // capped and wallOnStart are stored for later reads; kind 2 reads wallOnStart, so
                // this kind must run first for the status to be current.
                this.activity.capped = FocusRulesKt.isBlocked(focusState6, siteName2, longValue5, systemDefault4);
                WebActivity webActivity4 = this.activity;
                String siteName3 = webActivity4.siteName();
                ZoneId systemDefault5 = ZoneId.systemDefault();
                Intrinsics.checkNotNullExpressionValue(systemDefault5, "systemDefault(...)");
                this.activity.wallOnStart = FocusRulesKt.isWholeAppBlocked(focusState6, siteName3, longValue5, systemDefault5);
                return unit;
            }
            case 6: {
                final FocusState focusState7 = (FocusState) obj;
                WebActivity.Companion companion = WebActivity.Companion;
                Intrinsics.checkNotNullParameter(focusState7, "p");
                String siteName4 = this.activity.siteName();
                Object scope = null;
                Restriction mode = focusState7.mode;
                // A scope is chosen only when a mode is set and enabled is false; otherwise null
                // is returned. Without a pending setup, only LIMIT with a positive warnMinutes
                // gives FEEDS and BLOCK gives null; with a pending setup, the site's own mode
                // supplies the scope.
                if (mode != null && !focusState7.enabled) {
                    FocusSetup focusSetup3 = focusState7.setup;
                    if (focusSetup3 == null) {
                        if (mode == Restriction.LIMIT && focusState7.warnMinutes > 0) {
                            scope = BlockScope.FEEDS;
                        }
                    } else {
                        scope = focusSetup3.modeFor(siteName4).scope();
                    }
                }
                return scope;
            }
            // Runs the same two rule checks as kind 5, with the same site and time, but returns
            // them as a Pair of blocked and whole-app-blocked without touching the activity.
            default: {
                final FocusState focusState8 = (FocusState) obj;
                long longValue6 = number.longValue();
                Intrinsics.checkNotNullParameter(focusState8, "p");
                WebActivity webActivity5 = this.activity;
                String siteName5 = webActivity5.siteName();
                ZoneId systemDefault6 = ZoneId.systemDefault();
                Intrinsics.checkNotNullExpressionValue(systemDefault6, "systemDefault(...)");
                final Boolean isBlocked = FocusRulesKt.isBlocked(focusState8, siteName5, longValue6, systemDefault6);
                WebActivity webActivity6 = this.activity;
                String siteName6 = webActivity6.siteName();
                ZoneId systemDefault7 = ZoneId.systemDefault();
                Intrinsics.checkNotNullExpressionValue(systemDefault7, "systemDefault(...)");
                final Boolean wholeAppBlocked = FocusRulesKt.isWholeAppBlocked(focusState8, siteName6, longValue6, systemDefault7);
                return new Pair(isBlocked, wholeAppBlocked);
            }
        }
    }
}

/*
 * WebActivity's repeating tick while the site is on screen (or in picture-in-picture): adds the
 * time since the last tick to the session, stores the feed time counted so far in the plan,
 * re-checks the limits (a whole-app block shows the closed wall, a capped feed tells the page and
 * re-injects the engine), refreshes the pill and posts itself again.
 */
package app.tortatec.focus;

import android.os.SystemClock;

import app.focus.rules.FocusRulesKt;
import kotlin.Pair;

public final class TickRunnable implements Runnable {
    /** How often the tick runs, in ms. */
    public static final long INTERVAL = 15000L;

    public final WebActivity activity;
    public final int kind;

    public TickRunnable(WebActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        WebActivity activity = this.activity;
        long now = SystemClock.elapsedRealtime();
        if (RunState.lastTick > 0) {
            RunState.sessionEnd = RunState.sessionEnd + (now - RunState.lastTick);
        }
        RunState.lastTick = now;
        // While the clock runs, what it counted so far goes into the plan and it restarts from now.
        FocusRulesKt.flushElapsed(activity);
        // Any kind outside 0..6 runs FlagCheckAction's default: (blocked, wholeAppBlocked).
        Pair flags = (Pair) CrashLogger.instance.runAndPersist(activity, new FlagCheckAction(activity, -1));
        if (Boolean.TRUE.equals(flags.getSecond()) && !activity.wallOnStart) {
            activity.wallOnStart = true;
            activity.refreshTimer();
            activity.showDoneWall();
        } else if (Boolean.TRUE.equals(flags.getFirst()) && !activity.capped) {
            activity.capped = true;
            activity.getWebView().evaluateJavascript("window.__awol&&__awol.setState({capped:true})", null);
            activity.refreshTimer();
            activity.loadEngine();
        }
        activity.updatePill();
        activity.getUiHandler().postDelayed(this, INTERVAL);
    }
}

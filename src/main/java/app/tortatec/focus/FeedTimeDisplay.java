/*
 * Shows today's feed time in a TextView, or resets it to zero, depending on which constructor
 * built the object.
 */
package app.tortatec.focus;

import android.os.SystemClock;
import android.widget.TextView;

import app.focus.rules.FocusRulesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/** today's feed time */
public final class FeedTimeDisplay implements Function0 {
    public final int kind;
    public final TextView feedView;
    public final MainActivity activity;

    public FeedTimeDisplay(MainActivity activity, TextView feedView) {
        this.kind = 0;
        this.activity = activity;
        this.feedView = feedView;
    }

    /**
     * Takes the same arguments as the other constructor in swapped order; the order alone selects
     * kind 1.
     */
    public FeedTimeDisplay(TextView feedView, MainActivity activity) {
        this.kind = 1;
        this.feedView = feedView;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0:
            {
                int u = MainActivity.ZERO;
                // StoreOp(7) runs synchronously through runSynced before the label is set to zero.
                CrashLogger.instance.runSynced(this.activity, new KeyNormalizer(7));
                this.feedView.setText("feed today: 0s");
                return Unit.INSTANCE;
            }
            default:
            {
                int u2 = MainActivity.ZERO;
                MainActivity ctx = this.activity;
                Intrinsics.checkNotNullParameter(ctx, "c");
                Object obj = CrashLogger.instance.runAndPersist(ctx, new KeyNormalizer(5));
                // The stored value is extended by the elapsedRealtime span since lastTickMs when a
                // tick time is set; e.g. 90000 stored plus 4500 since the tick shows 94s, since
                // the division truncates.
                long ms = ((Number) obj).longValue() + (FocusRulesKt.lastTickMs > 0L ? SystemClock.elapsedRealtime() - FocusRulesKt.lastTickMs : 0L);
                this.feedView.setText("feed today: " + (ms / 1000) + "s");
                return Unit.INSTANCE;
            }
        }
    }
}

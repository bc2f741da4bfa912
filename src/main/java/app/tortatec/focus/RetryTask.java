/*
 * Callback that takes a Boolean outcome and turns it into UI follow-up for one app package. Mode 0
 * acts on a quiz result right away. Any other mode hands the outcome to a StartedNotice posted to
 * the activity's UI thread. It reads the DialogHelper's cache, sheet and activity, and every path
 * returns Unit.INSTANCE.
 */
package app.tortatec.focus;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import runtime.Checks;

public final class RetryTask implements Function1 {
    public final int mode;
    public final DialogHelper owner;
    public final String packageName;
    public final String label;

    public RetryTask(DialogHelper owner, String packageName, String label, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.packageName = packageName;
        this.label = label;
    }

    // Mode 0 handles the quiz result directly; other modes report back on the UI thread.
    @Override
    public final Object invoke(Object obj) {
        int mode = this.mode;
        // obj must be a Boolean; null or any other type throws here, before any UI work.
        boolean accepted = (Boolean) obj;
        switch (mode) {
            case 0: {
                final String packageName = this.packageName;
                final DialogHelper owner = this.owner;
                if (accepted) {
                    // The cache is looked up by package name; with no entry the switch animation
                    // is skipped and the rest still runs.
                    ToggleSwitch tSw =
                            (ToggleSwitch) owner.cache.get(packageName);
                    if (tSw != null) {
                        tSw.animateTo(false);
                    }
                    View root = owner.sheet;
                    if (root == null) {
                        Checks.fail("sheet");
                        throw null;
                    }
                    // The sheet update runs 220 ms after the switch starts animating; a null sheet
                    // fails before the dialog is shown.
                    root.postDelayed(new SheetRunnable(owner, 1), 220L);
                    owner.showDialog("Solved",
                            "awol shows " + label + " again now.",
                            null, null, new ClearAction(0));
                } else {
                    ((Boolean) CrashLogger.instance.runSynced(owner.activity, new MilestoneFilter(owner, packageName))).booleanValue();
                }
                return Unit.INSTANCE;
            }
            default: {
                final DialogHelper owner = this.owner;
                // Non-zero modes post all dialog work to the UI thread, so it runs there whichever
                // thread calls apply.
                owner.activity.runOnUiThread(new StartedNotice(accepted, owner, this.packageName, label));
                return Unit.INSTANCE;
            }
        }
    }
}

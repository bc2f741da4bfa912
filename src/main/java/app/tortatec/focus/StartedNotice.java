/*
 * Runnable that shows the follow-up dialog once a request outcome is known. On true it announces
 * the 48-hour request. On false it removes this owner's toggle events for the package and says
 * nothing changed. RetryTask posts it to the UI thread.
 */
package app.tortatec.focus;

public final class StartedNotice implements Runnable {
    public final boolean requested;
    public final DialogHelper owner;
    public final String label;
    public final String packageName;

    public StartedNotice(boolean requested, DialogHelper owner, String label, String packageName) {
        this.requested = requested;
        this.owner = owner;
        this.label = label;
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        final DialogHelper owner = this.owner;
        final String label = this.label;
        if (requested) {
            owner.showDialog("Request started",
                    "In 48 hours awol shows " + label + " again. You can cancel the request in awol until then.", null, null,
                    new ClearAction(0));
        } else {
            final String packageName = this.packageName;
            ((Boolean)CrashLogger.instance.runSynced(owner.activity, new MilestoneFilter(owner, packageName))).booleanValue();
            owner.showDialog("Not started", "Nothing changed. awol keeps hiding " + label + ".", null, null,
                    new ClearAction(0));
        }
    }
}

/*
 * Shows a note on the bottom sheet saying whether something was started, and records a toggle edit
 * first when it was not.
 */
package app.tortatec.focus;

import app.focus.Toggle;

public final class ResultNotifier implements Runnable {
    public final boolean started;
    public final BottomSheet screen;
    public final Toggle callback;

    public ResultNotifier(boolean started, BottomSheet screen, Toggle callback) {
        this.started = started;
        this.screen = screen;
        this.callback = callback;
    }

    @Override
    public void run() {
        String message;
        BottomSheet sheet = screen;
        // When not started, ToggleOp kind 9 runs synchronously before the note, so the note
        // appears only after that edit completes.
        if (!started) {
            CrashLogger logger = CrashLogger.instance;
            PlanMatcher edit = new PlanMatcher(callback, 9);
            logger.runSynced(sheet.activity, edit);
        }
        if (started) message = "started. it shows again in 48 hours, unless you cancel.";
        else message = "not started. it stays hidden.";
        sheet.showNote(message);
    }
}

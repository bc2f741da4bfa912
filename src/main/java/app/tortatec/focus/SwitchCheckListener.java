/*
 * Reacts to a user toggling one switch in a BottomSheet. It asks a PlanMatcher, run through
 * CrashLogger.instance.runAndPersist, whether the change is allowed, then either applies the
 * change, offers a 48-hour wait, or reverts the switch. Changes made by
 * BottomSheet.setSwitchChecked are ignored through the sheet's updating flag, which also keeps the
 * reverts made here from re-entering this listener.
 */
package app.tortatec.focus;

import android.view.View;
import android.widget.CompoundButton;

import internal.Checks;
import app.focus.BlockResult;
import app.focus.Blocked;
import app.focus.Passthrough;
import app.focus.Toggle;
import kotlin.NoWhenBranchMatchedException;

public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final BottomSheet sheet;
    public final String key;

    public SwitchCheckListener(final BottomSheet sheet, final String key) {
        this.sheet = sheet;
        this.key = key;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton button, final boolean checked) {
        final BottomSheet sheet = this.sheet;
        if (sheet.updating) {
            return;
        }
        final String key = this.key;
        Checks.checkNotNull(key);
        final Toggle toggle = new Toggle(sheet.key, key, checked);
        final BlockResult result = (BlockResult) CrashLogger.instance.runAndPersist(
                sheet.activity, new PlanMatcher(toggle, 10));
        // An allowed change is applied through a second PlanMatcher run, and then the note is
        // cleared and the sheet is refreshed.
        if (Checks.areEqual(result, Passthrough.ALLOWED)) {
            CrashLogger.instance.runSynced(sheet.activity,
                    new PlanMatcher(toggle, 11));
            sheet.showNote((String) null);
            sheet.refresher.invoke();
            return;
        }
        // A denied change puts the switch back on and shows a note that starts the wait when
        // tapped, along with an ask button.
        if (Checks.areEqual(result, Passthrough.DENIED)) {
            sheet.setSwitchChecked(key, true);
            sheet.toggleNote.setVisibility(View.VISIBLE);
            sheet.toggleNote.setText(
                    "your plan is locked, so showing this again waits 48 hours. tap here to start the wait.");
            sheet.toggleNote.setOnClickListener(new ClickAction2(sheet, toggle, 2));
            sheet.askButton.setVisibility(View.VISIBLE);
            sheet.askButton.setOnClickListener(
                    new PlanPickerClick(sheet, toggle, key));
            return;
        }
        if (!(result instanceof Blocked)) {
            throw new NoWhenBranchMatchedException();
        }
        // A Blocked result restores the switch to its previous state, and its reason picks the
        // note text.
        sheet.setSwitchChecked(key, !checked);
        sheet.showNote(((Blocked) result).reason.equals("asked")
                ? "you already have a 48-hour request running. one at a time."
                : "that one can't change.");
    }
}

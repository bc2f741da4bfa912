/*
 * Click listener whose mode decides both its behaviour and how first and second are cast. Modes 0
 * and 1 dismiss the Dialog in first, then invoke the Action in second. Other modes take a
 * BottomSheet and a Toggle, apply a PlanMatcher to the store, then launch a PlanTask. Wrong
 * argument types fail at the casts when clicked, not at construction.
 */
package app.tortatec.focus;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import kotlin.jvm.functions.Function0;
import app.focus.Toggle;
import app.focus.rules.FocusRulesKt;

public final class ClickAction2 implements View.OnClickListener {
    public final int mode;
    public final Object first;
    public final Object second;

    public ClickAction2(Object obj, Object obj2, int i) {
        this.mode = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Function0 busy;
        Dialog dialog;
        switch (this.mode) {
            case 0:
                dialog = (Dialog)this.first;
                // The action runs only after the dialog has been dismissed.
                dialog.dismiss();
                ((Function0)this.second).invoke();
                return;
            case 1:
                busy = (Function0)this.second;
                dialog = (Dialog)this.first;
                dialog.dismiss();
                busy.invoke();
                return;
            default:
                CrashLogger store = CrashLogger.instance;
                BottomSheet sheet = (BottomSheet)this.first;
                Toggle toggle = (Toggle)this.second;
                PlanMatcher matcher = new PlanMatcher(toggle, 6);
                Activity activity = sheet.activity;
                // The store update is issued before the PlanTask launch, and both use the sheet's
                // activity.
                store.runSynced(activity, matcher);
                FocusRulesKt.confirmWithDeviceCredential(activity, new SettingsBinder(sheet, toggle, 1));
                return;
        }
    }
}

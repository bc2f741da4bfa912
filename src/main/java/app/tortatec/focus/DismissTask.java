/*
 * A Runnable with two jobs chosen by kind. Kind 0 detaches a BottomSheet's overlay from its parent
 * and serves as the end action of BottomSheet.hide; any other kind calls UiBridge.refresh on the
 * target.
 */
package app.tortatec.focus;

import android.view.ViewGroup;
import android.view.ViewParent;

public final class DismissTask implements Runnable {
    public final int kind;
    public final Object target;

    public DismissTask(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                final BottomSheet sheet = (BottomSheet) target;
                final ViewParent parent = sheet.overlay.getParent();
                final ViewGroup parentView = (parent instanceof ViewGroup) ? (ViewGroup) parent : null;
                // A second run finds no parent and does nothing.
                if (parentView != null) {
                    parentView.removeView(sheet.overlay);
                }
                return;
            }
            default: {
                UiBridge.refresh((UiBridge) target);
                return;
            }
        }
    }
}

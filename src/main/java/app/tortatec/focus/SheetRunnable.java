/*
 * Work posted for a FeedSettingsSheet. Kinds 0 and 1 both invoke the sheet's callback, and any
 * other kind detaches the sheet's container view from its parent. DialogHandler posts kind 0 220
 * ms after an allowed toggle has been reduced into the state.
 */
package app.tortatec.focus;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import kotlin.jvm.internal.Intrinsics;

public final class SheetRunnable implements Runnable {
    public final int kind;
    public final DialogHelper host;

    public SheetRunnable(DialogHelper sheet, int kind) {
        this.kind = kind;
        this.host = sheet;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                host.callback.invoke();
                return;

            case 1:
                host.callback.invoke();
                return;

            default:
                // Detach the overlay from its parent, if it is still attached.
                DialogHelper sheet = host;
                View view = sheet.container;
                // A null container ends in throw null, which raises NullPointerException if
                // throwUninitializedPropertyAccessException returns normally.
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                    throw null;
                }
                ViewParent parent = view.getParent();
                ViewGroup viewGroup;
                if (parent instanceof ViewGroup) {
                    viewGroup = (ViewGroup) parent;
                } else {
                    viewGroup = null;
                }
                // With no parent, or a parent that is not a ViewGroup, nothing is removed. A
                // second run after a removal therefore finds no parent and returns.
                if (viewGroup != null) {
                    // The container field is read and null-checked again before removeView is
                    // called.
                    FrameLayout frameLayout = sheet.container;
                    if (frameLayout == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlay");
                        throw null;
                    }
                    viewGroup.removeView(frameLayout);
                    return;
                }
                return;
        }
    }
}

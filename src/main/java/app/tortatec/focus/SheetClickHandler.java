/*
 * Click listener that hides a BottomSheet for kind 0 or toggles a Switch for any other kind.
 */
package app.tortatec.focus;

import android.view.View;
import android.widget.Switch;

public final class SheetClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public SheetClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // target is cast per kind, so a mismatched type throws ClassCastException on click.
        switch (kind){
            case 0: ((BottomSheet)target).hide(); return;
            default: ((Switch)target).toggle(); return;
        }
    }
}

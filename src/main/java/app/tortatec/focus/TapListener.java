/*
 * Forwards every click on the view to toggle() on the PlanCard it was built with, whatever kind it
 * was given.
 */
package app.tortatec.focus;

import android.view.View;

public final class TapListener implements View.OnClickListener {
    public final int kind;
    public final ToggleSwitch owner;

    public TapListener(ToggleSwitch owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View it) {
        owner.toggle();
    }
}

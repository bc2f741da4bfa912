/*
 * Click listener that dismisses its DialogHelper; mode 0 and every other mode do the same thing.
 */
package app.tortatec.focus;

import android.view.View;

public final class RetryClickListener implements View.OnClickListener {
    public final int mode;
    public final DialogHelper owner;

    public RetryClickListener(DialogHelper dialogHelper, int i) {
        this.mode = i;
        this.owner = dialogHelper;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.owner.dismiss();
                return;
            default:
                this.owner.dismiss();
                return;
        }
    }
}

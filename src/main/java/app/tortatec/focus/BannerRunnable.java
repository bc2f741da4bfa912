/*
 * Deferred UI step on a WebActivity, chosen by mode. Mode 0 hides the banner and mode 1 shows the
 * done wall. Any other mode focuses the wall title for accessibility and announces the eyebrow and
 * title text. Each view field is checked before use; a null one goes to Checks.fail with the
 * field's name, and throw null ends the method if that returns.
 */
package app.tortatec.focus;

import android.view.View;
import android.widget.TextView;

import runtime.Checks;

public final class BannerRunnable implements Runnable {
    public final int mode;
    public final WebActivity activity;

    public BannerRunnable(WebActivity webActivity, int i) {
        this.mode = i;
        this.activity = webActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        WebActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                View banner = activity.banner;
                if (banner == null) {
                    Checks.fail("banner");
                    throw null;
                }
                // 8 is View.GONE, so the banner also gives up its layout space.
                banner.setVisibility(View.GONE);
                return;
            }
            case 1:
                activity.showDoneWall();
                return;
            default: {
                View title = activity.wallHeadline;
                if (title == null) {
                    Checks.fail("wallTitle");
                    throw null;
                }
                // 8 is AccessibilityEvent.TYPE_VIEW_FOCUSED.
                title.sendAccessibilityEvent(8);
                View wall = activity.wall;
                if (wall == null) {
                    Checks.fail("wall");
                    throw null;
                }
                TextView eyebrow = activity.wallLabel;
                if (eyebrow == null) {
                    Checks.fail("wallEyebrow");
                    throw null;
                }
                CharSequence eyebrowText = eyebrow.getText();
                TextView titleView = activity.wallHeadline;
                if (titleView == null) {
                    Checks.fail("wallTitle");
                    throw null;
                }
                CharSequence titleText = titleView.getText();
                // Both texts are joined into one announcement, for example eyebrow "Done" and
                // title "See you" become "Done. See you".
                wall.announceForAccessibility(eyebrowText + ". " + titleText);
                return;
            }
        }
    }
}

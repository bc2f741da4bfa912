/*
 * Runs one of three UI steps as a Runnable; kind picks the step and decides which types target and
 * extra are cast to, so a mismatched pair throws ClassCastException. Kind 0 slides a
 * FeedSettingsSheet up and fades its scrim to scrimAlpha over 300 ms with the sheet's easing. The
 * default does the same for a BottomSheet over 220 ms with full scrim alpha. Kind 1 writes the
 * rules version and extra text to MainActivity's status, then refreshes its sessions and
 * platforms.
 */
package app.tortatec.focus;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.focus.rules.FocusRulesKt;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class FocusAction implements Runnable {
    public final int kind;
    public final Object target;
    public final Object extra;

    public FocusAction(final Object o, Object o2, final int kind) {
        this.kind = kind;
        this.target = o;
        this.extra = o2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final DialogHelper feedSettingsSheet = (DialogHelper) this.target;
                final View view2 = feedSettingsSheet.sheet;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sheet");
                    throw null;
                }
                // The sheet starts shifted down by its own height and animates back to 0; if it
                // has not been laid out yet, getHeight() is 0 and it appears without sliding.
                view2.setTranslationY((float) view2.getHeight());
                final View sheet = feedSettingsSheet.sheet;
                if (sheet == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sheet");
                    throw null;
                }
                ViewPropertyAnimator animator = sheet.animate().translationY(0.0f).setDuration(300L);
                PathInterpolator easeInterpolator = feedSettingsSheet.easeInterpolator;
                animator.setInterpolator(easeInterpolator).start();
                final View scrim = feedSettingsSheet.scrim;
                if (scrim == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scrim");
                    throw null;
                }
                scrim.animate().alpha(feedSettingsSheet.scrimAlpha).setDuration(300L).setInterpolator(easeInterpolator).start();
                ((TextView) this.extra).sendAccessibilityEvent(8);
                return;
            }
            case 1: {
                final MainActivity mainActivity = (MainActivity) this.target;
                final TextView status = mainActivity.status;
                if (status == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                final JSONObject rulesJson = FocusRulesKt.rulesJson;
                String optString;
                // The version shows as "-" when no rules JSON is held.
                if (rulesJson == null || (optString = rulesJson.optString("version")) == null) {
                    optString = "-";
                }
                // With version 7 and extra "sync" the text reads "rules 7 (sync)"; extra must be a
                // String.
                status.setText("rules " + optString + " (" + (String) this.extra + ")");
                mainActivity.showSessions();
                mainActivity.showPlatforms();
                return;
            }
            default: {
                final BottomSheet bottomSheet = (BottomSheet) this.target;
                final View sheetView = bottomSheet.sheetView;
                if (sheetView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sheet");
                    throw null;
                }
                // Same slide-in as kind 0, but faster and with the animator's default
                // interpolator.
                sheetView.setTranslationY((float) sheetView.getHeight());
                final View sheetView2 = bottomSheet.sheetView;
                if (sheetView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sheet");
                    throw null;
                }
                sheetView2.animate().translationY(0.0f).setDuration(220L).start();
                final View scrim = bottomSheet.scrim;
                if (scrim == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scrim");
                    throw null;
                }
                scrim.animate().alpha(1.0f).setDuration(220L).start();
                ((LinearLayout) this.extra).sendAccessibilityEvent(8);
                return;
            }
        }
    }
}

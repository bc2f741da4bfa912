/*
 * Lets the user drag a BottomSheet downward. The sheet follows the finger, the scrim fades with
 * the drag distance, and on release the sheet either closes or animates back. Every event is
 * consumed, so the touched view receives the whole gesture.
 */
package app.tortatec.focus;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import internal.Checks;
import kotlin.ranges.RangesKt;

public final class SheetDragListener implements View.OnTouchListener {
    public float downY;
    public final BottomSheet sheet;

    public SheetDragListener(final BottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent e) {
        Checks.checkNotNullParameter(v, "v");
        Checks.checkNotNullParameter(e, "e");
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.downY = e.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                final BottomSheet sheet = this.sheet;
                float dy = e.getRawY() - this.downY;
                // Upward drags are clamped to 0, so the sheet never rises above its resting
                // position.
                if (dy < 0.0f) {
                    dy = 0.0f;
                }
                sheet.sheetView.setTranslationY(dy);
                final View scrim = sheet.scrim;
                final View sheetView = sheet.sheetView;
                final float sheetHeight = sheet.sheetView.getHeight();
                // The scrim's alpha falls as the dragged share of the sheet height grows, with
                // that share passed through coerceUnit first.
                scrim.setAlpha(1.0f - RangesKt.coerceIn(sheetView.getTranslationY() / sheetHeight, 0.0f, 1.0f));
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                final BottomSheet sheet = this.sheet;
                final View sheetView = sheet.sheetView;
                // Releasing past a quarter of the sheet height closes the sheet. Example: on an
                // 800 px sheet, a 250 px drag hides it, while a 150 px drag springs back over 150
                // ms.
                final float threshold = sheet.sheetView.getHeight() * 0.25f;
                if (sheetView.getTranslationY() > threshold) {
                    sheet.hide();
                    return true;
                }
                final ValueAnimator anim = ValueAnimator.ofFloat(sheet.sheetView.getTranslationY(), 0.0f);
                anim.setDuration(150L);
                anim.addUpdateListener(new SheetAnimatorUpdater(2, sheet));
                anim.start();
                return true;
            }
            default:
                return true;
        }
    }
}

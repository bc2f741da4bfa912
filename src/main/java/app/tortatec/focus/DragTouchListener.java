/*
 * Lets the user drag the settings sheet down, then on release either dismisses it or springs it
 * back. A down event records the start position and time. Moves translate the sheet and fade the
 * scrim. Up or cancel choose between dismiss() and a 200 ms return animation.
 */
package app.tortatec.focus;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import kotlin.ranges.RangesKt;


public final class DragTouchListener implements View.OnTouchListener {
   public float downY;
   public long downTime;
   public boolean dragged;
   public final DialogHelper settings;

   public DragTouchListener(DialogHelper settings) {
      this.settings = settings;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent e) {
      DialogHelper settings;
      float density;
      switch(e.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
         this.downY = e.getRawY();
         this.downTime = e.getEventTime();
         this.dragged = false;
         return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
         settings = this.settings;
         density = settings.density;
         float translationY = settings.sheet.getTranslationY();
         // drag speed in pixels per millisecond
         boolean fast = translationY / Math.max(1L, e.getEventTime() - this.downTime) > density * 1.2F;

         if (!(translationY > settings.sheet.getHeight() * 0.25F) && (!this.dragged || !fast)) {
            // not pulled far or fast enough: slide the sheet back up
            ValueAnimator animator = ValueAnimator.ofFloat(translationY, 0.0F);
            animator.setDuration(200L);
            animator.setInterpolator(settings.easeInterpolator);
            animator.addUpdateListener(new SheetAnimatorUpdater(1, settings));
            animator.start();
         } else {
            settings.dismiss();
         }
         return true;
      case MotionEvent.ACTION_MOVE:
         settings = this.settings;
         density = settings.density;
         float delta = e.getRawY() - this.downY;
         float offset = 0.0F;
         // Upward movement is clamped to 0, so the sheet never rises above rest. dragged only
         // becomes true past 4 dp.
         if (!(delta < 0.0F)) {
            offset = delta;
         }

         if (offset > (int)(4.0F * density)) {
            this.dragged = true;
         }

         settings.sheet.setTranslationY(offset);
         // The scrim fades linearly from scrimAlpha at rest to 0 when the offset reaches the sheet
         // height.
         settings.scrim.setAlpha((1.0F - RangesKt.coerceIn(offset / settings.sheet.getHeight(), 0.0F, 1.0F)) * settings.scrimAlpha);
         return true;
      default:
         return true;
      }
   }
}

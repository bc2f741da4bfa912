/*
 * Draws and drives an animated on/off switch for the settings sheet. A single progress value from
 * 0 to 1 drives both drawing styles: onDraw blends the colors and places the thumb from it, and
 * animateTo animates it toward the new state. toggle flips the state and reports the new value to
 * onUser when one is set, or otherwise to the listener passed at construction. The sheet's
 * isYoutube flag chooses between a thin track with an overhanging shadowed thumb and a filled pill
 * with an inset thumb.
 */
package app.tortatec.focus;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import kotlin.jvm.functions.Function1;

public final class ToggleSwitch extends View {
   /**
    * When non-null, this receives user toggles instead of checkedListener.
    */
   public Function1 onUser;
   public final DialogHelper settings;
   public boolean checked;
   public final Function1 checkedListener;
   public float progress;
   public final Paint paint;

   public ToggleSwitch(DialogHelper settings, boolean checked, Function1 checkedListener) {
      super(settings.activity);
      this.settings = settings;
      this.checked = checked;
      this.checkedListener = checkedListener;
      // Progress starts at the matching end, so the first draw shows the state without animating.
      this.progress = checked ? 1.0F : 0.0F;
      this.paint = new Paint(1);
      if (settings.isYoutube) {
         // This style draws the thumb with a shadow layer, and this line gives it a software
         // layer.
         this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      }

      this.setClickable(true);
      this.setFocusable(true);
      this.setOnClickListener(new TapListener(this, 1));
      this.setAccessibilityDelegate(new ToggleAccessibilityDelegate(this));
   }

   // Blends each RGB channel linearly from the first color to the second.
   public static int blendColor(int from, int to, float fraction) {
      // Alpha is dropped because Color.rgb is always opaque, so callers set alpha afterwards.
      // Example: black to white at 0.5 gives each channel 255 * 0.5 + 0 = 127 after truncation.
      float fromRed = Color.red(from);
      int red = (int)((Color.red(to) - Color.red(from)) * fraction + fromRed);
      float fromGreen = Color.green(from);
      int green = (int)((Color.green(to) - Color.green(from)) * fraction + fromGreen);
      float fromBlue = Color.blue(from);
      return Color.rgb(red, green, (int)((Color.blue(to) - Color.blue(from)) * fraction + fromBlue));
   }

   public final void animateTo(boolean checked) {
      this.checked = checked;
      // The animation starts from the current progress, so a toggle made mid-animation reverses
      // from where the thumb is. checked already holds the target for the 160 ms the animation
      // runs.
      ValueAnimator animator = ValueAnimator.ofFloat(this.progress, checked ? 1.0F : 0.0F);
      animator.setDuration(160L);
      animator.setInterpolator(this.settings.easeInterpolator);
      animator.addUpdateListener(new SheetAnimatorUpdater(0, this));
      animator.start();
   }

   public final void toggle() {
      this.animateTo(!this.checked);
      Function1 onUser = this.onUser;
      if (onUser != null) {
         onUser.invoke(this.checked);
      } else {
         this.checkedListener.invoke(Boolean.valueOf(this.checked));
      }

   }

   public final Function1 getOnUser() {
      return this.onUser;
   }

   @Override
   public final void onDraw(Canvas canvas) {
      DialogHelper settings = this.settings;
      boolean youtube = settings.isYoutube;
      Paint paint = this.paint;
      float density = settings.density;
      boolean dark = settings.isDark;
      if (youtube) {
         // Thin translucent track with a larger, shadowed thumb overhanging its ends.
         float width = (float)this.getWidth();
         float height = (float)this.getHeight();
         float trackHeight = (int)(14.0F * density);
         float trackWidth = (int)(34.0F * density);
         float left = (width - trackWidth) / 2;
         float top = (height - trackHeight) / 2;
         int thumbColor = Color.parseColor(dark ? "#BDBDBD" : "#F1F1F1");
         int trackColor = Color.parseColor(dark ? "#5E5E5E" : "#B2B2B2");
         paint.clearShadowLayer();
         int accent = settings.accentColor;
         paint.setColor(blendColor(trackColor, accent, this.progress));
         paint.setAlpha(128);
         RectF track = new RectF(left, top, left + trackWidth, top + trackHeight);
         float trackRadius = trackHeight / 2;
         canvas.drawRoundRect(track, trackRadius, trackRadius, paint);
         paint.setAlpha(255);
         float thumbRadius = (int)(10.0F * density);
         // The thumb centre travels 20 dp and overhangs each track end by 3 dp. Example at density
         // 1: progress 0 gives left + 7 and progress 1 gives left + 27. With radius 10, the thumb
         // spans left - 3 to left + 37, against a track ending at left + 34.
         float thumbX = (trackWidth - 2 * thumbRadius + (int)(6.0F * density)) * this.progress
               + (left + thumbRadius - (int)(3.0F * density));
         paint.setShadowLayer((int)(1.5F * density), 0.0F, (int)(1.0F * density), 1426063360);
         paint.setColor(blendColor(thumbColor, accent, this.progress));
         canvas.drawCircle(thumbX, height / 2, thumbRadius, paint);
         // The shadow is cleared so it does not carry into the next use of this shared paint.
         paint.clearShadowLayer();
         return;
      }

      float width = (float)this.getWidth();
      float height = (float)this.getHeight();
      float radius = height / 2;
      // The pill fades from grey toward black in light mode, or toward white in dark mode.
      paint.setColor(blendColor(Color.parseColor(dark ? "#363636" : "#DBDBDB"), dark ? -1 : -16777216, this.progress));
      canvas.drawRoundRect(new RectF(0.0F, 0.0F, width, height), radius, radius, paint);
      float inset = (int)(4.0F * density);
      float thumbSize = height - inset;
      float progress = this.progress;
      // The thumb diameter is the height minus 4 dp, which leaves 2 dp each side. Its left edge
      // runs from 2 dp to width - thumbSize - 2 dp.
      float thumbLeft = (width - thumbSize - inset) * progress + (int)(2.0F * density);
      paint.setColor(dark ? blendColor(-1, -16777216, progress) : -1);
      float thumbRadius = thumbSize / 2;
      canvas.drawCircle(thumbLeft + thumbRadius, radius, thumbRadius, paint);
   }

   public final void setOnUser(Function1 onUser) {
      this.onUser = onUser;
   }
}

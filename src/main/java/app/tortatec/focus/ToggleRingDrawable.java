/*
 * Background of WebActivity's toggles button: a small ring, dark on light bars and light on dark
 * ones, picked from the activity's bar colour on every draw.
 */
package app.tortatec.focus;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class ToggleRingDrawable extends Drawable {
    public final WebActivity activity;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ToggleRingDrawable(WebActivity activity) {
        this.activity = activity;
        this.paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect b = getBounds();
        float density = activity.getResources().getDisplayMetrics().density;
        // isLightColor is asked on every draw, so a new bar colour is picked up at the next
        // redraw; a light bar gets the dark ring.
        paint.setColor(Color.parseColor(activity.isLightColor() ? "#15131f" : "#eeedf7"));
        // Sizes are in dp scaled by density. At density 3 the stroke is 6 px and the radius 21 px,
        // so the ring is about 48 px across at its outer edge, centred in the bounds whatever
        // their size.
        paint.setStrokeWidth(2f * density);
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), 7f * density, paint);
    }

    @Override
    public final void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public final int getOpacity() {
        // Only the ring is painted and the rest of the bounds stays see-through, hence
        // TRANSLUCENT.
        return PixelFormat.TRANSLUCENT;
    }
}

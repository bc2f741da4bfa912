/*
 * Draws a rounded tile filled with a per-key colour from PlatformIcons and paints that key's
 * vector path in white on top of it. The path string is parsed once, in the constructor. On every
 * draw the path is copied and then scaled, so the stored path never changes.
 */
package app.tortatec.focus;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.Map;

import internal.Checks;
import androidx.core.graphics.PathParser;

public final class IconDrawable extends Drawable {
    public final float radius;
    public final Path iconPath;
    public final Paint backgroundPaint;
    public final Paint iconPaint;

    public IconDrawable(final String key, final float radius) {
        this.radius = radius;
        final String pathData = (String) ((Map) PlatformIcons.platformIcons).get(key);
        Path path = null;
        if (pathData != null) {
            try {
                path = PathParser.createPathFromPathData(pathData);
            } catch (Exception e) {
                // unparsable path data leaves the tile without an icon
            }
        }
        this.iconPath = path;
        final Paint background = new Paint(1);
        // A key with no colour entry falls back to a grey fill; a key with no path data, or with
        // unparsable data, draws the tile alone.
        final String textColor = (String) ((Map) PlatformIcons.platformColors).get(key);
        background.setColor(Color.parseColor(textColor != null ? textColor : "#444455"));
        this.backgroundPaint = background;
        final Paint icon = new Paint(1);
        // As an ARGB int, -1 is opaque white; flag 1 on both paints turns on anti-aliasing.
        icon.setColor(-1);
        this.iconPaint = icon;
    }

    @Override
    public final void draw(final Canvas c) {
        Checks.checkNotNullParameter(c, "c");
        final Rect bounds = getBounds();
        Checks.checkNotNullExpressionValue(bounds, "getBounds(...)");
        c.drawRoundRect(new RectF(bounds), 7 * radius, 7 * radius, backgroundPaint);
        if (iconPath == null) return;
        // The path data is treated as a 24-unit grid. It is scaled to 58% of the tile width and
        // offset 21% from the left and top, which leaves equal 21% margins. Example: a 100 px tile
        // gives a scale of 100 × 0.58 / 24 ≈ 2.42 and a 21 px offset.
        final float scale = (bounds.width() * 0.58f) / 24.0f;
        final Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(bounds.left + (bounds.width() * 0.21f),
                bounds.top + (bounds.height() * 0.21f));
        final Path scaled = new Path(iconPath);
        scaled.transform(matrix);
        c.drawPath(scaled, iconPaint);
    }

    @Override
    public final void setAlpha(final int alpha) {
    }

    @Override
    public final void setColorFilter(final ColorFilter colorFilter) {
    }

    @SuppressWarnings("deprecation")
    @Override
    public final int getOpacity() {
        return -3; // PixelFormat.TRANSLUCENT
    }
}

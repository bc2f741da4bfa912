/*
 * Sets a view's bottom padding from the keyboard inset, then lets the view run its own default
 * inset handling.
 */
package app.tortatec.focus;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import kotlin.jvm.internal.Intrinsics;

/**
 * Pad only for the IME, and only when it rises above the navigation bar.
 */
public final class NavInsetsListener implements View.OnApplyWindowInsetsListener {
    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        Intrinsics.checkNotNullParameter(v, "view");
        Intrinsics.checkNotNullParameter(insets, "insets");
        Insets ime = insets.getInsets(WindowInsets.Type.ime());
        Intrinsics.checkNotNullExpressionValue(ime, "getInsets(...)");
        Insets nav = insets.getInsets(WindowInsets.Type.navigationBars());
        Intrinsics.checkNotNullExpressionValue(nav, "getInsets(...)");
        // E.g. nav bar 48 with keyboard 320 pads 320, while a hidden keyboard or one no taller
        // than the bar pads 0.
        v.setPadding(0, 0, 0, ime.bottom > nav.bottom ? ime.bottom : 0);
        // This calls the view's own default handling, not this listener, and returning the insets
        // unconsumed lets them keep propagating.
        v.onApplyWindowInsets(insets);
        return insets;
    }
}

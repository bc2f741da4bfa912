/*
 * Applies window insets to a view as padding, consumes them, and then runs an optional callback.
 */
package app.tortatec.focus;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/** Pad for the system bars, the display cutout and the keyboard, then run the callback. */
public final class ImeInsetsListener implements View.OnApplyWindowInsetsListener {
    public final Function0 callback;

    public ImeInsetsListener(Function0 callback) {
        this.callback = callback;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(insets, "insets");
        Insets safe = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
        Intrinsics.checkNotNullExpressionValue(safe, "getInsets(...)");
        Insets ime = insets.getInsets(WindowInsets.Type.ime());
        Intrinsics.checkNotNullExpressionValue(ime, "getInsets(...)");
        // The bottom takes the larger value, not the sum: nav bar 48 with keyboard 300 gives 300,
        // and a hidden keyboard gives 48.
        view.setPadding(safe.left, safe.top, safe.right, Math.max(safe.bottom, ime.bottom));
        Function0 scroll = callback;
        // A null callback is skipped; otherwise it runs after the padding is set.
        if (scroll != null) scroll.invoke();
        // Consuming the insets keeps child views from applying them again.
        return WindowInsets.CONSUMED;
    }
}

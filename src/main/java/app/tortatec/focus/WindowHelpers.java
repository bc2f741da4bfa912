/*
 * Wraps four single-call settings on a Window, its WindowInsetsController and a
 * BiometricPrompt.Builder, so callers hand in the object and get the setting applied. The methods
 * share no state and can be called in any order. Each call replaces the earlier value of the
 * setting it controls.
 */
package app.tortatec.focus;

import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.view.Window;
import android.view.WindowInsetsController;

/** Small window and biometric helpers kept out of the Activity. */
public abstract class WindowHelpers {
    /** Allow the system to draw content edge-to-edge behind the bars. */
    public static void setEdgeToEdge(Window window) {
        // Passing false stops the window from padding its content for the system bars. The views
        // must then handle insets themselves, or content is drawn under the bars.
        window.setDecorFitsSystemWindows(false);
    }

    /** Swipe from an edge to reveal the bars transiently, then they auto-hide. */
    public static void setSwipeRevealBars(WindowInsetsController ic) {
        ic.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /** Light/dark icons for the status and navigation bars, via the insets controller. */
    public static void setBarsAppearance(WindowInsetsController ic, int appearance) {
        // The mask limits the change to the two light-bar flags. Passing 0 turns both off, passing
        // both flags turns both on, and other appearance bits are left as they were.
        ic.setSystemBarsAppearance(appearance,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    /** Let the biometric prompt accept weak biometrics or the device credential (PIN/pattern). */
    public static BiometricPrompt.Builder allowAuthenticators(BiometricPrompt.Builder builder) {
        // Returns the same builder so the call fits in a builder chain. The user can pass with a
        // weak biometric or fall back to the device PIN, pattern or password.
        return builder.setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_WEAK
                        | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
    }
}

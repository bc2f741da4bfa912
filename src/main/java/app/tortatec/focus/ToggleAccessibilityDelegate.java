/*
 * Presents a ToggleSwitch to accessibility services as a checkable Switch in its current state.
 */
package app.tortatec.focus;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public final class ToggleAccessibilityDelegate extends View.AccessibilityDelegate {
    /**
     * checked is read from this switch each time a node or an event is built, so the reported
     * state matches the switch at the moment a service asks.
     */
    public final ToggleSwitch sw;

    public ToggleAccessibilityDelegate(ToggleSwitch sw) {
        this.sw = sw;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName("android.widget.Switch");
        info.setCheckable(true);
        info.setChecked(sw.checked);
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        // The event carries the same class name and checked flag as the node, so an announcement
        // after a toggle agrees with what the node reports.
        event.setClassName("android.widget.Switch");
        event.setChecked(sw.checked);
    }
}

/*
 * Process-wide toggle choices by platform key that WebActivity.loadEngine reads before the plan's
 * stored ones; nothing fills it, so the plan's choices apply.
 */
package app.tortatec.focus;

import java.util.HashMap;
import java.util.Map;

public final class UiState {
    public static final HashMap<String, Map<String, Boolean>> entries = new HashMap<>();
}

/*
 * Holds the state of one sliding sheet shown over an activity: its views, theme colours, screen
 * density, and a map from switch keys to Switch views. The constructor assigns none of the view
 * fields. Because of that, hide returns early while overlay is null, and showNote needs askButton
 * and toggleNote to be set first.
 */
package app.tortatec.focus;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;

import internal.Checks;

public final class BottomSheet {
    public final Activity activity;
    public final String key;
    public final DialogCallback refresher;
    public final float density;

    public final int textColor;
    public final int mutedColor;
    public final int surfaceColor;

    public LinearLayout sheetView;
    public FrameLayout overlay;
    public View scrim;
    public boolean updating;
    public final HashMap switches;

    public TextView toggleNote;
    public TextView askButton;

    public BottomSheet(final Activity activity, final String key, final JSONObject recipe,
                       final DialogCallback refresh) {
        Checks.checkNotNullParameter(activity, "a");
        Checks.checkNotNullParameter(recipe, "recipe");
        this.activity = activity;
        this.key = key;
        this.refresher = refresh;
        this.density = activity.getResources().getDisplayMetrics().density;
        this.textColor = Color.parseColor("#eeedf7");
        this.mutedColor = Color.parseColor("#9a99ad");
        this.surfaceColor = Color.parseColor("#13131d");
        this.switches = new HashMap();
    }

    public final void hide() {
        // Does nothing if the overlay is null or already detached. Otherwise it slides the sheet
        // down by its own height and fades the scrim over 180 ms, and DismissTask removes the
        // overlay when the slide ends.
        if (this.overlay == null) return;
        final FrameLayout o = this.overlay;
        if (o.getParent() == null) return;
        sheetView.animate().translationY(sheetView.getHeight()).setDuration(180L)
                .withEndAction(new DismissTask(0, this)).start();
        scrim.animate().alpha(0.0f).setDuration(180L).start();
    }

    /**
     * Truncates toward zero: 16 dp at density 2.75 gives 44 px.
     */
    public final int toPx(final int dp) {
        return (int) (dp * density);
    }

    /**
     * Passing null hides and empties the note. Every call also hides the ask button and drops the
     * note's click handler, which removes the wait offer that SwitchCheckListener sets up.
     */
    public final void showNote(final String text) {
        askButton.setVisibility(8);
        final TextView note = toggleNote;
        note.setOnClickListener(null);
        note.setVisibility(text != null ? 0 : 8);
        note.setText(text == null ? "" : text);
    }

    public final void setSwitchChecked(final String key, final boolean on) {
        // keeps the switch listener from reacting to this programmatic change
        updating = true;
        final Switch sw = (Switch) switches.get(key);
        // An unknown key changes nothing.
        if (sw != null) {
            sw.setChecked(on);
        }
        updating = false;
    }
}

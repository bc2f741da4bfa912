/*
 * Holds the state of one sliding sheet shown over an activity: its views, theme colours, screen
 * density, and a map from switch keys to Switch views. The constructor assigns none of the view
 * fields. Because of that, hide returns early while overlay is null, and showNote needs askButton
 * and toggleNote to be set first.
 */
package app.tortatec.focus;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

import internal.Checks;

public final class BottomSheet {
    public final Activity activity;
    public final String key;
    public final Function0 refresher;
    public final JSONObject recipe;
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
                       final Function0 refresh) {
        Checks.checkNotNullParameter(activity, "a");
        Checks.checkNotNullParameter(recipe, "recipe");
        this.activity = activity;
        this.key = key;
        this.refresher = refresh;
        this.recipe = recipe;
        this.density = activity.getResources().getDisplayMetrics().density;
        this.textColor = Color.parseColor("#eeedf7");
        this.mutedColor = Color.parseColor("#9a99ad");
        this.surfaceColor = Color.parseColor("#13131d");
        this.switches = new HashMap();
    }

    /**
     * Builds the sheet over the activity's content: a header with the platform tile, one row and
     * Switch per recipe toggle (on = hidden; the saved choice, else the toggle's own "on"), then
     * the hidden note and ask button that SwitchCheckListener fills in. Slides it in when laid out.
     */
    @SuppressWarnings("unchecked")
    public final BottomSheet show() {
        final Map<String, Boolean> saved = (Map<String, Boolean>) CrashLogger.instance.runAndPersist(activity, new EventSource(1, this));
        overlay = new FrameLayout(activity);
        scrim = new View(activity);
        // The dim lives in the colour, since the scrim's alpha runs up to 1.
        scrim.setBackgroundColor(Color.parseColor("#99000000"));
        scrim.setAlpha(0.0f);
        scrim.setOnClickListener(new SheetClickHandler(0, this));
        overlay.addView(scrim, new FrameLayout.LayoutParams(-1, -1));
        sheetView = new LinearLayout(activity);
        sheetView.setOrientation(LinearLayout.VERTICAL);
        sheetView.setClickable(true);
        final GradientDrawable bg = new GradientDrawable();
        bg.setColor(surfaceColor);
        final float r = toPx(16);
        bg.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        sheetView.setBackground(bg);
        sheetView.setPadding(toPx(20), toPx(18), toPx(20), toPx(20));
        sheetView.setOnTouchListener(new SheetDragListener(this));

        final LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        final View icon = new View(activity);
        icon.setBackground(new IconDrawable(key, density));
        header.addView(icon, new LinearLayout.LayoutParams(toPx(28), toPx(28)));
        final TextView title = new TextView(activity);
        title.setText("what's hidden on " + key);
        title.setTextSize(16.0f);
        title.setTextColor(textColor);
        title.getPaint().setFakeBoldText(true);
        title.setPadding(toPx(12), 0, 0, 0);
        header.addView(title);
        sheetView.addView(header, new LinearLayout.LayoutParams(-1, -2));

        final JSONObject toggles = recipe.optJSONObject("toggles");
        final Iterator<String> ids = toggles != null ? toggles.keys() : Collections.<String>emptyIterator();
        while (ids.hasNext()) {
            final String id = ids.next();
            final JSONObject def = toggles.optJSONObject(id);
            final String label = def.optString("label", id);
            final LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, toPx(14), 0, 0);
            final LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            final TextView name = new TextView(activity);
            name.setText(label);
            name.setTextSize(15.0f);
            name.setTextColor(textColor);
            texts.addView(name);
            final String keep = def.optString("keep");
            if (!keep.isEmpty()) {
                final TextView kept = new TextView(activity);
                kept.setText(keep);
                kept.setTextSize(13.0f);
                kept.setTextColor(mutedColor);
                texts.addView(kept);
            }
            row.addView(texts, new LinearLayout.LayoutParams(0, -2, 1.0f));
            final Switch sw = new Switch(activity);
            sw.setContentDescription(label);
            switches.put(id, sw);
            final Boolean on = saved != null ? saved.get(id) : null;
            setSwitchChecked(id, on != null ? on : def.optBoolean("on", true));
            sw.setOnCheckedChangeListener(new SwitchCheckListener(this, id));
            row.addView(sw);
            row.setOnClickListener(new SheetClickHandler(1, sw));
            sheetView.addView(row, new LinearLayout.LayoutParams(-1, -2));
        }

        toggleNote = new TextView(activity);
        toggleNote.setTextSize(13.0f);
        toggleNote.setTextColor(textColor);
        toggleNote.setPadding(0, toPx(14), 0, 0);
        toggleNote.setVisibility(View.GONE);
        sheetView.addView(toggleNote);
        askButton = new TextView(activity);
        askButton.setText("or solve three questions now");
        askButton.setTextSize(14.0f);
        askButton.setTextColor(Color.parseColor("#ffb340"));
        askButton.setPadding(0, toPx(12), 0, toPx(4));
        askButton.setVisibility(View.GONE);
        sheetView.addView(askButton);

        overlay.addView(sheetView, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(overlay, new ViewGroup.LayoutParams(-1, -1));
        sheetView.post(new FocusAction(this, sheetView, 2));
        return this;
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
        askButton.setVisibility(View.GONE);
        final TextView note = toggleNote;
        note.setOnClickListener(null);
        note.setVisibility(text != null ? View.VISIBLE : View.GONE);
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

/*
 * Builds the whole settings screen in code: a mode picker, a numeric cap field, a feed-time line,
 * action buttons, a platform grid and a status line, all stacked in one scrolling vertical layout.
 * Button presses run Action objects wrapped by ActionClickListener, and mode changes are written
 * through CrashLogger.instance. Rules load through refreshRules. Once AppHelper.rulesJson is set,
 * onResume fills the status with per-site sign-in state read from the webview cookie store and
 * rebuilds the platform cards. The capSaver and resumeHook fields start as placeholders, and
 * onCreate replaces them before onResume first runs.
 */
package app.tortatec.focus;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import internal.Checks;
import app.focus.rules.FocusRulesKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.ranges.IntRange;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;
import text.AnyOfMatcher;
import text.RangeSplitter;

public final class MainActivity extends Activity {
    public static final int ZERO = 0;

    public TextView status;
    public LinearLayout platformsBox;
    public android.widget.TextView powerHint;

    /**
     * Replaced in onCreate by a DialogHandler bound to the mode group and the cap field; the
     * initial value is held only until then.
     */
    public Function1 capSaver = new KeyNormalizer(6);
    /**
     * Invoked at the start of every onResume; onCreate replaces it with a FeedTimeDisplay tied to
     * the feed line before the first resume.
     */
    public Function0 resumeHook = new ClearAction(1);

    /**
     * Maps the checked radio button back to its mode name and hands that name and the cap field to
     * a ModeWriter run through CrashLogger.instance.runSynced. This list must keep the same order
     * as the one used to build the buttons in onCreate. Example: the third button has id 102, and
     * 102 - 100 = 2 selects "off". The lookup needs some button checked; onCreate checks the first
     * one, and a RadioGroup does not let the user clear its selection.
     */
    public static final void saveMode(RadioGroup modes, MainActivity activity, EditText capBox) {
        // radio button ids are 100 + the index of the mode
        String mode = (String) CollectionsKt.listOf(new String[]{"block", "limit", "off"})
                .get(modes.getCheckedRadioButtonId() - 100);
        CrashLogger.instance.runSynced(activity, new SettingsBinder(mode, capBox, 0));
    }

    /**
     * Appends a full-width button whose clicks run the given Action through an
     * ActionClickListener; the 20 px top margin spaces consecutive buttons apart.
     */
    public static final void addButton(MainActivity activity, LinearLayout parent, String label, Function0 onClick) {
        Button button = new Button(activity);
        button.setText(label);
        button.setAllCaps(false);
        button.setOnClickListener(new ClickAction(onClick, 0));
        button.setBackgroundColor(Color.parseColor("#c3f53c"));
        button.setTextColor(Color.parseColor("#141414"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = 20;
        parent.addView(button, params);
    }

    /**
     * Appends a dark text line with 12 px of vertical padding and returns it, so callers can keep
     * a reference and update it later, as onCreate does for status and the feed line.
     */
    public static final TextView addText(MainActivity activity, LinearLayout parent, String text, float size) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(Color.parseColor("#141414"));
        view.setPadding(0, 12, 0, 12);
        parent.addView(view);
        return view;
    }

    /**
     * Adds one rounded card to a GridLayout. A disabled card is faded to 45% alpha and gets a grey
     * subtitle instead of the highlight colour. It also gets no click listener, so its Action is
     * never wired.
     */
    public static final void addPlatformCard(GridLayout grid, MainActivity activity, String title, String subtitle,
                                             boolean enabled, Function0 onClick) {
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(36, 30, 36, 30);
        card.setEnabled(enabled);
        card.setAlpha(enabled ? 1.0f : 0.45f);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(36.0f);
        background.setColor(Color.parseColor("#13131d"));
        card.setBackground(background);
        TextView titleView = new TextView(card.getContext());
        titleView.setText(title);
        titleView.setTextSize(18.0f);
        titleView.setTextColor(Color.parseColor("#eeedf7"));
        card.addView(titleView);
        TextView subtitleView = new TextView(card.getContext());
        subtitleView.setText(subtitle);
        subtitleView.setTextSize(13.0f);
        subtitleView.setTextColor(Color.parseColor(enabled ? "#ffb340" : "#9a99ad"));
        card.addView(subtitleView);
        if (enabled) {
            card.setOnClickListener(new ClickAction(onClick, 1));
        }
        // two equal-width columns
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        // A width of 0 with a column weight of 1 makes GridLayout split each row evenly instead of
        // sizing cards by their text.
        params.width = 0;
        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1.0f);
        params.setMargins(10, 10, 10, 10);
        grid.addView(card, params);
    }

    /**
     * Builds the view tree top to bottom, so the order of the addView calls is the order on
     * screen. Every field that later callbacks read (status, platformsBox, capSaver, resumeHook)
     * is assigned here. The final refreshRules call runs only after status exists, because
     * refreshRules writes to it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 96, 48, 48);
        root.setBackgroundColor(Color.parseColor("#f4f1ea"));

        addText(this, root, "awol focus \u00b7 phase 0", 24.0f);
        status = addText(this, root, "rules: loading\u2026", 15.0f);

        final RadioGroup modes = new RadioGroup(this);
        modes.setOrientation(RadioGroup.HORIZONTAL);
        final List modeListVar = CollectionsKt.listOf(new String[]{"block", "limit", "off"});
        final Iterator modeIt = modeListVar.iterator();
        // Radio button ids come from this index, and saveMode reverses that mapping; the first
        // button (index 0, "block") starts checked, so a selection always exists.
        int index = ZERO;
        while (modeIt.hasNext()) {
            final Object m = modeIt.next();
            final int checkIndex = index;
            index = index + 1;
            // Guards against int wraparound of the counter; with three modes it is never reached.
            if (checkIndex < ZERO) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            String label = (String) m;
            RadioButton rb = new RadioButton(this);
            rb.setText(label);
            rb.setId(100 + checkIndex);
            rb.setChecked(checkIndex == 0);
            modes.addView(rb);
        }
        root.addView(modes);

        final EditText capBox = new EditText(this);
        capBox.setHint("test cap, minutes of feed");
        capBox.setText("1");
        capBox.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(capBox);

        final TextView feedLine = addText(this, root, "feed today: 0s", 15.0f);

        platformsBox = new LinearLayout(this);
        platformsBox.setOrientation(LinearLayout.VERTICAL);
        root.addView(platformsBox);
        capSaver = new DialogHandler(this, modes, capBox, 1);
        addButton(this, root, "reset today's feed time + unblocks", new FeedTimeDisplay(this, feedLine));

        addText(this, root, "power mode (android, the real apps)", 18.0f);
        addButton(this, root, "use the mode + cap above for power mode",
                new PrefsLoader(this, modes, capBox, ZERO));
        powerHint = addText(this, root, "power mode reads the plan from this app", 15.0f);
        addButton(this, root, "open power mode setup", new MenuActionTask(this, 1));

        // Assigned here so that the first onResume, which follows onCreate, updates the feed line.
        resumeHook = new FeedTimeDisplay(feedLine, this);

        addText(this, root, "sign-in", 18.0f);
        addButton(this, root, "which sessions does the webview have?",
                new MenuActionTask(this, 2));
        addButton(this, root, "reload rules", new MenuActionTask(this, 3));
        addButton(this, root, "wipe webview data (logs out everything)",
                new MenuActionTask(this, 4));

        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
        refreshRules();
    }

    /**
     * Resets status to the loading text, then starts MenuActionTask kind 0 through
     * AppHelper.startThread.
     */
    public final void refreshRules() {
        status.setText("rules: loading\u2026");
        ThreadsKt.thread(true, false, null, null, -1, new MenuActionTask(this, 0));
    }

    /**
     * Reports, for each site, whether the CookieManager store holds that site's session cookie.
     * Each map entry pairs a label with a Pair of URL and wanted cookie name. The cookie
     * header for the URL is split into cookie names, and those names are compared with the wanted
     * one. The status gets a header with the rules version and AppHelper.rulesSource, followed by
     * one line per site joined by newlines.
     */
    public final void showSessions() {
        CookieManager cm = CookieManager.getInstance();
        final Pair[] sites = new Pair[4];
        sites[0] = new Pair("instagram",
                new Pair("https://www.instagram.com", "sessionid"));
        sites[1] = new Pair("youtube/google",
                new Pair("https://www.youtube.com", "SID"));
        sites[2] = new Pair("google accounts",
                new Pair("https://accounts.google.com", "SID"));
        sites[3] = new Pair("snapchat",
                new Pair("https://www.snapchat.com", "sc-a-session"));
        final Map siteMap = MapsKt.mapOf(sites);
        final Collection results = new ArrayList(siteMap.size());
        final Iterator siteIt = siteMap.entrySet().iterator();
        while (siteIt.hasNext()) {
            final Map.Entry entry = (Map.Entry) siteIt.next();
            final String label = (String) entry.getKey();
            final Pair probe = (Pair) entry.getValue();
            final String raw = cm.getCookie((String) probe.getFirst());
            final List names;
            // No cookies for the URL gives an empty name list, so the site shows as signed out.
            if (raw == null) {
                names = CollectionsKt.emptyList();
            } else {
                // split the cookie header on ';' and keep each cookie's name
                final String[] delimiters = {";"};
                final String delimiter = delimiters[0];
                final List parts;
                if (delimiter.length() == 0) {
                    final List delimiterList = Arrays.asList(delimiters);
                    final Iterable ranges = SequencesKt.asIterable(
                            new RangeSplitter(raw, 0, 0, new AnyOfMatcher(delimiterList, false)));
                    final ArrayList pieces = new ArrayList(CollectionsKt.collectionSizeOrDefault(ranges, 10));
                    parts = pieces;
                    final Iterator rangeIt = ranges.iterator();
                    while (rangeIt.hasNext()) {
                        final IntRange range = (IntRange) rangeIt.next();
                        pieces.add(raw.subSequence(range.getFirst(), range.getLast() + 1).toString());
                    }
                } else {
                    // Splits on every ';'. Each piece runs from the end of the previous delimiter
                    // to the next match, and the text after the last match is added after the
                    // loop. Example: "a=1; b=2" yields "a=1" and " b=2", and a trailing ';' yields
                    // a final empty piece.
                    int at = StringsKt.indexOf(raw, delimiter, 0, false);
                    if (at != -1) {
                        final ArrayList pieces = new ArrayList(10);
                        int start = 0;
                        do {
                            pieces.add(raw.subSequence(start, at).toString());
                            start = delimiter.length() + at;
                            at = StringsKt.indexOf(raw, delimiter, start, false);
                        } while (at != -1);
                        pieces.add(raw.subSequence(start, raw.length()).toString());
                        parts = pieces;
                    } else {
                        // With no delimiter found, the whole header becomes a single piece.
                        parts = CollectionsKt.listOf(raw.toString());
                    }
                }
                final Collection target = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
                final Iterator partIt = parts.iterator();
                while (partIt.hasNext()) {
                    final Object element = partIt.next();
                    // Trimming removes the space that follows each ';' in a cookie header, so "
                    // b=2" becomes "b=2" before the name is cut out.
                    final String cookie = StringsKt.trim((String) element).toString();
                    String cookieName = cookie;
                    final int eq = StringsKt.indexOf(cookie, "=", 0, false);
                    // A piece without an '=' is used whole as the name.
                    if (eq != -1) {
                        cookieName = cookie.substring(ZERO, eq);
                        Checks.checkNotNullExpressionValue(cookieName, "substring(...)");
                    }
                    target.add(cookieName);
                }
                names = (List) target;
            }
            // a __Secure- prefixed cookie also counts as google's SID
            boolean active = false;
            // Stops at the first matching name; an empty list leaves the site signed out.
            if (!names.isEmpty()) {
                for (final Object name : names) {
                    final String cookieName = (String) name;
                    final Object wanted = probe.getSecond();
                    if (Checks.areEqual(cookieName, wanted)
                            || (cookieName.startsWith("__Secure-") && Checks.areEqual(wanted, "SID"))) {
                        active = true;
                        break;
                    }
                }
            }
            results.add(label + ": " + (active ? "SIGNED IN" : "signed out")
                    + " (" + names.size() + " cookies)");
        }
        // The "-" stays only while AppHelper.rulesJson is null, because org.json optString returns
        // an empty string, not null, for a missing key.
        String version = "-";
        JSONObject securedTerms = FocusRulesKt.rulesJson;
        if (securedTerms != null) {
            String optString = securedTerms.optString("version");
            if (optString != null) {
                version = optString;
            }
        }
        status.setText("rules " + version + " (" + FocusRulesKt.rulesSource + ")\n"
                + CollectionsKt.joinToString(results, "\n", "", "", -1, "...", null));
    }

    /**
     * Rebuilds the platform grid on every call and clears the old cards first, so repeated
     * onResume calls never stack duplicates. With no rules or no "platforms" object, the box is
     * simply left empty. Supported names appear, in the fixed order given here, only when the
     * rules list them, as clickable cards showing today's usage. The other three names are always
     * added after them as disabled placeholders.
     */
    public final void showPlatforms() {
        platformsBox.removeAllViews();
        final JSONObject rules = FocusRulesKt.rulesJson;
        if (rules == null) {
            return;
        }
        final JSONObject rulePlatforms = rules.optJSONObject("platforms");
        if (rulePlatforms == null) {
            return;
        }
        final Iterable alsoRan = CollectionsKt.listOf(new String[]{"snapchat", "x", "linkedin"});
        final Collection supportedFilter = new ArrayList();
        Collection supportedSink = supportedFilter;
        final Iterator supportedIt = CollectionsKt.listOf(
                new String[]{"instagram", "youtube", "tiktok", "reddit"}).iterator();
        while (supportedIt.hasNext()) {
            final String name = (String) supportedIt.next();
            if (rulePlatforms.has(name)) {
                supportedSink.add(name);
            }
        }
        final List supported = (List) supportedSink;
        final GridLayout grid = new GridLayout(this);
        grid.setColumnCount(2);
        final Iterator supportedItems = supported.iterator();
        while (supportedItems.hasNext()) {
            final String platform = (String) supportedItems.next();
            // Usage milliseconds become whole minutes by integer division: 150000 ms shows as "2
            // min today".
            addPlatformCard(grid, this, platform,
                    FocusRulesKt.appUsageMs(this, platform) / 60000 + " min today", true,
                    new DeferredAction(this, platform, ZERO));
        }
        final Iterator laterItems = alsoRan.iterator();
        while (laterItems.hasNext()) {
            final String later = (String) laterItems.next();
            addPlatformCard(grid, this, later, "coming soon", false,
                    new ClearAction(1));
        }
        platformsBox.addView(grid);
    }

    /**
     * Runs the resume hook first. Sessions and platforms are refreshed only once onCreate has set
     * status and the rules have loaded, so before the first load completes only the hook runs.
     */
    @Override
    public final void onResume() {
        super.onResume();
        resumeHook.invoke();
        if (status != null && FocusRulesKt.rulesJson != null) {
            showSessions();
            showPlatforms();
        }
    }
}

/*
 * Robolectric tests for MainActivity. Each test starts a FocusServer over stubs/server/data and
 * passes its base URL through the awol.server system property. It then builds the screen, waits
 * for the screen's threads and drives the screen by clicking buttons found by their label.
 * Assertions read the status text, the screen's views and CrashLogger.plan, which the screen
 * writes to. Some tests seed the plan through CrashLogger.instance.runSynced before open(), so the
 * screen's first resume already sees those values.
 */
package app.tortatec.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.focus.Restriction;
import app.focus.rules.FocusRulesKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

import server.FocusServer;

/** The "phase 0" screen: jobs 4-9 run by clicking its buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set to null by a test that stops the server early, so tearDown does not stop it a second
     * time.
     */
    private FocusServer server;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        // The property has to be set before open() builds the activity, because the rules thread
        // starts during setup and fetches from this server straight away.
        server = new FocusServer(0, new File("stubs/server/data")).start();
        System.setProperty("awol.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        // The property is cleared even when the server was already stopped, so no later test
        // reaches a dead URL.
        System.clearProperty("awol.server");
    }

    /** Builds the screen and waits until the rules thread has posted its result. */
    private MainActivity open() throws InterruptedException {
        // setup() runs create, start and resume, so the rules thread is already running when
        // awaitRules joins it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitRules(activity);
        return activity;
    }

    /** Waits for the rules thread (refreshRules starts it with kotlin's thread()) and what it posted. */
    private static void awaitRules(MainActivity activity) throws InterruptedException {
        TestState.joinAppThreads();
        // After the join, a status that still begins with "rules:" fails the test, with the whole
        // status as the message.
        assertFalse(status(activity), status(activity).startsWith("rules:"));
    }

    private static <T extends View> T find(View root, Class<T> type, String text) {
        // A null text matches the first view of the type in depth-first order. The cast to
        // TextView happens only when text is given, so a text search needs a TextView subtype. For
        // example, find(root, EditText.class, null) returns the first EditText, which is the cap
        // field here.
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, text);
                // The first match in child order wins, and later subtrees are not searched.
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(MainActivity activity, String label) {
        Button button = find(activity.getWindow().getDecorView(), Button.class, label);
        // A missing button fails with its label as the message instead of a NullPointerException
        // further on.
        assertNotNull(label, button);
        // performClick returns true only when a click listener is attached, so a label with no
        // handler fails here.
        assertTrue(button.performClick());
        // Runs whatever the click posted to the main looper before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String status(MainActivity activity) {
        return activity.status.getText().toString();
    }

    // job 4: rules come from the rules server; with it down, "reload rules" keeps the bundled copy
    @Test
    public void rulesComeFromServerAndFallBackToBundledCopy() throws Exception {
        MainActivity activity = open();
        // The server copy reports version "2-server". After the server is gone, the reload below
        // falls back to the bundled version "1".
        assertTrue(status(activity), status(activity).startsWith("rules 2-server (server)\n"));
        assertEquals("server", FocusRulesKt.rulesSource);
        assertTrue(status(activity).contains("instagram: signed out"));
        assertNotNull(find(activity.platformsBox, TextView.class, "reddit"));

        // Stopping the server makes the reload's fetch fail. Nulling the field makes tearDown skip
        // its stop.
        server.stop();
        server = null;
        click(activity, "reload rules");
        awaitRules(activity);
        assertTrue(status(activity), status(activity).startsWith("rules 1 (bundled)\n"));
        assertEquals("1", FocusRulesKt.rulesJson.getString("version"));
    }

    // job 5: the radio group and cap field go into the plan; the cap is kept within 0..120
    @Test
    public void powerModeButtonWritesModeAndCapToPlan() throws Exception {
        MainActivity activity = open();
        find(activity.getWindow().getDecorView(), RadioButton.class, "limit").performClick();
        // 500 is outside 0..120, so the stored warnMinutes of 120 shows that the cap was clamped
        // to the top of the range.
        find(activity.getWindow().getDecorView(), EditText.class, null).setText("500");
        click(activity, "use the mode + cap above for power mode");
        assertEquals(Restriction.LIMIT, CrashLogger.plan.mode);
        // With "limit" chosen, plan.enabled is false. Choosing "off" below turns it true.
        assertFalse(CrashLogger.plan.enabled);
        assertEquals(120, CrashLogger.plan.warnMinutes);
        assertEquals("power mode reads the same plan", activity.powerHint.getText().toString());

        find(activity.getWindow().getDecorView(), RadioButton.class, "off").performClick();
        click(activity, "use the mode + cap above for power mode");
        assertTrue("off skips the mode", CrashLogger.plan.enabled);
    }

    // job 6: the feed line shows today's feed time; reset zeroes it and the unblocks used
    @Test
    public void feedTimeShownOnResumeAndReset() throws Exception {
        CrashLogger.instance.runSynced(RuntimeEnvironment.getApplication(), (p, now) -> {
            // 90 000 ms is shown as "90s". Reset must then bring both lastCheckAt and streak back
            // to 0.
            p.lastCheckAt = 90_000L;
            p.streak = 2;
            return null;
        });
        MainActivity activity = open();
        assertNotNull(find(activity.getWindow().getDecorView(), TextView.class, "feed today: 90s"));

        click(activity, "reset today's feed time + unblocks");
        assertNotNull(find(activity.getWindow().getDecorView(), TextView.class, "feed today: 0s"));
        assertEquals(0L, CrashLogger.plan.lastCheckAt);
        assertEquals(0, CrashLogger.plan.streak);
    }

    // job 7: sessions are read from the cookie store; wipe logs everything out and lists again
    @Test
    public void sessionsListedAndWiped() throws Exception {
        MainActivity activity = open();
        CookieManager cookies = CookieManager.getInstance();
        // Both cookies sit on the same origin and are counted together, giving the "2 cookies"
        // expected below.
        cookies.setCookie("https://www.instagram.com", "sessionid=abc");
        cookies.setCookie("https://www.instagram.com", "csrftoken=x");
        // a __Secure- cookie counts as google's SID
        cookies.setCookie("https://www.youtube.com", "__Secure-3PSID=y");

        click(activity, "which sessions does the webview have?");
        assertTrue(status(activity), status(activity).contains("instagram: SIGNED IN (2 cookies)"));
        assertTrue(status(activity).contains("youtube/google: SIGNED IN (1 cookies)"));
        assertTrue(status(activity).contains("snapchat: signed out (0 cookies)"));

        click(activity, "wipe webview data (logs out everything)");
        // The wipe clears the cookie store itself, not just the status text, so the lookup for
        // instagram returns null.
        assertNull(cookies.getCookie("https://www.instagram.com"));
        assertTrue(status(activity), status(activity).contains("instagram: signed out (0 cookies)"));
        assertTrue(status(activity).contains("youtube/google: signed out"));
    }

    // job 8: the power app's launch intent is started when it is installed
    @Test
    public void openPowerModeSetupStartsPowerApp() throws Exception {
        // The power app's Setup activity is registered with a MAIN/LAUNCHER filter, so its package
        // has a launch intent. This must happen before the click, which looks the app up at click
        // time.
        ComponentName power = new ComponentName("app.tortatec.focus.power.poc", "app.tortatec.focus.power.poc.Setup");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(power);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(power, launcher);
        MainActivity activity = open();

        click(activity, "open power mode setup");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(power, started.getComponent());
    }

    // job 8, error path: no launch intent, so the hint says the app isn't installed
    @Test
    public void openPowerModeSetupWithoutPowerAppShowsHint() throws Exception {
        MainActivity activity = open();
        click(activity, "open power mode setup");
        // With nothing registered, no activity is started and the hint text is the only visible
        // result.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("power mode app isn't installed", activity.powerHint.getText().toString());
    }

    // job 9: live platforms get cards with today's minutes; a tap saves mode + cap and opens the site
    @Test
    public void platformCardSavesModeAndOpensWebActivity() throws Exception {
        CrashLogger.instance.runSynced(RuntimeEnvironment.getApplication(), (p, now) -> {
            // 150 000 ms is two and a half minutes, and the card shows "2 min today", so the
            // minutes are rounded down.
            p.usedByApp.put("instagram", 150_000L);
            return null;
        });
        MainActivity activity = open();
        TextView title = find(activity.platformsBox, TextView.class, "instagram");
        // The title's parent is the card, and its second child holds the status line checked here.
        View card = (View) title.getParent();
        assertEquals("2 min today", ((TextView) ((ViewGroup) card).getChildAt(1)).getText().toString());
        View later = (View) find(activity.platformsBox, TextView.class, "snapchat").getParent();
        assertEquals("coming soon", ((TextView) ((ViewGroup) later).getChildAt(1)).getText().toString());
        // A platform shown as "coming soon" gets no click listener, so tapping its card cannot
        // open anything.
        assertFalse(later.hasOnClickListeners());

        // The cap is typed before the tap, and the card click saves it as warnMinutes 15. The
        // expected mode is BLOCK even though no radio button is touched in this test.
        find(activity.getWindow().getDecorView(), EditText.class, null).setText("15");
        assertTrue(card.performClick());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("instagram", started.getStringExtra("platform"));
        assertEquals(Restriction.BLOCK, CrashLogger.plan.mode);
        assertEquals(15, CrashLogger.plan.warnMinutes);
    }
}

/*
 * Drives WebActivity's toggles sheets and SolveQuiz dialog through real view clicks and key
 * events, then checks the shared plan in CrashLogger.plan. setUp loads the rules and the plan
 * before any activity opens, and open() builds the activity for one platform and taps its toggles
 * button. After each step, settle() runs the main looper so posted dialog and sheet work finishes
 * before anything is asserted. Tests that lock the plan call lock() before open(), so the sheet is
 * built against the committed plan. Locked changes take one of three routes: a 48-hour request
 * confirmed by the device credential, a three-question quiz that applies the change at once, or a
 * refusal while a request is already pending.
 */
package app.tortatec.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import app.focus.Challenge;
import app.focus.TimedRequest;
import app.focus.rules.FocusRulesKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

// job 13 (what's hidden on a site) and job 18 (the SolveQuiz dialog), from WebActivity's toggles button
@RunWith(RobolectricTestRunner.class)
public class SheetsTest {
    @Before
    public void setUp() {
        TestState.reset();
        // Rules and plan are loaded here because the reset leaves them empty and the activity's
        // sheets read both when they open.
        FocusRulesKt.loadRules(RuntimeEnvironment.getApplication());
        CrashLogger.instance.loadPlan(RuntimeEnvironment.getApplication());
    }

    private WebActivity open(String platform) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("platform", platform);
        // setup() carries the activity through create, start and resume, so its views exist before
        // the toggles button is clicked.
        WebActivity a = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        a.getTogglesButton().performClick();
        settle();
        return a;
    }

    private static void settle() {
        // Runs tasks queued on the main looper, including delayed ones, up to 500 ms ahead, so
        // dialog and sheet updates land before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Depth-first search that returns the first TextView whose text matches exactly, or null when
     * none does.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static void click(String text) {
        // Always acts on the most recently shown dialog, so a click goes to whatever sheet or quiz
        // opened last.
        Dialog d = ShadowDialog.getLatestDialog();
        find(d.getWindow().getDecorView(), text).performClick();
        settle();
    }

    private static void lock() {
        // Sets the flag directly on the loaded plan without going through runSynced.
        CrashLogger.plan.committed = true;
    }

    /**
     * Looks up plan.schedules by app and then by toggle id; null means no choice is stored, either
     * because the app has no map or because the id is absent.
     */
    private static Object saved(String app, String id) {
        Map choices = (Map) CrashLogger.plan.schedules.get(app);
        return choices == null ? null : choices.get(id);
    }

    @Test
    public void allowedChangeAppliesReinjectsAndBackCloses() {
        WebActivity a = open("instagram");
        DialogHelper sheet = a.getSheet();
        assertNotNull(sheet.container.getParent());
        ToggleSwitch reels = (ToggleSwitch) sheet.cache.get("reels");
        assertTrue(reels.checked);
        // Read before the click so the assertion below can require at least one more reload.
        int reloads = shadowOf(a.getWebView()).getReloadInvocations();

        ((View) reels.getParent()).performClick();
        settle();

        assertFalse(reels.checked);
        assertEquals(Boolean.FALSE, saved("instagram", "reels"));
        // DialogAction 1 ran: the engine key now switches the reels rule off, and the page reloaded
        assertTrue(a.getEntry().lastUrl, a.getEntry().lastUrl.contains("ig-reels"));
        assertTrue(shadowOf(a.getWebView()).getReloadInvocations() > reloads);

        a.onBackPressed();
        settle();
        assertNull(sheet.container.getParent());
    }

    @Test
    public void lockedChangeStartsA48HourRequestAfterTheCredential() {
        lock();
        KeyguardManager km = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class);
        // A secure device makes the request flow ask for the credential, which shows up as the
        // activity started for a result below.
        shadowOf(km).setIsDeviceSecure(true);
        WebActivity a = open("youtube");
        ToggleSwitch shorts = (ToggleSwitch) a.getSheet().cache.get("shorts");

        shorts.toggle();
        settle();
        assertTrue(shorts.checked);
        click("Request (48 hours)");

        assertEquals(1, CrashLogger.plan.draft.size());
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(31, asked.requestCode);
        // Returning RESULT_OK for the recorded intent stands for a confirmed credential, and that
        // is what moves the draft into pending.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, null);
        settle();

        assertNotNull(CrashLogger.plan.pending);
        assertTrue(CrashLogger.plan.draft.isEmpty());
        // The change stays unsaved, because the request only starts the wait.
        assertNull(saved("youtube", "shorts"));
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Request started"));
    }

    private static void answer(EditText input, int value) {
        // Types the value and presses the latest dialog's Check button, then settles.
        input.setText(String.valueOf(value));
        click("Check");
    }

    @Test
    public void quizSolvedAppliesTheChangeNow() {
        lock();
        WebActivity a = open("instagram");
        ToggleSwitch explore = (ToggleSwitch) a.getSheet().cache.get("explore");
        explore.toggle();
        settle();
        click("Solve it now");
        EditText input = findInput(ShadowDialog.getLatestDialog().getWindow().getDecorView());

        // answered with the Enter key: one press (down and up) submits once
        for (int i = 0; i < 3; i++) {
            // The next question to answer sits at the index equal to the number already answered.
            Challenge c = SolveQuiz.questions.get(SolveQuiz.answered.size());
            input.setText(String.valueOf(c.answers.iterator().next()));
            // A down and an up event make one key press, and the loop expects it to submit one
            // answer, not two.
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            settle();
        }

        assertTrue("no new quiz after the last answer", SolveQuiz.questions.isEmpty());
        assertEquals(Boolean.FALSE, saved("instagram", "explore"));
        assertFalse(explore.checked);
        assertTrue(CrashLogger.plan.draft.isEmpty());
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Solved"));
    }

    @Test
    public void quizWrongAnswerStartsOverAndCancelKeepsItHidden() {
        lock();
        WebActivity a = open("instagram");
        ToggleSwitch reels = (ToggleSwitch) a.getSheet().cache.get("reels");
        reels.toggle();
        settle();
        click("Solve it now");
        View quiz = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText input = findInput(quiz);
        answer(input, SolveQuiz.questions.get(0).answers.iterator().next());
        assertEquals(1, SolveQuiz.answered.size());

        // Counts up from 0 to the first value the second question does not accept, so the answer
        // is surely wrong.
        int wrong = 0;
        while (SolveQuiz.questions.get(1).answers.contains(wrong)) wrong++;
        answer(input, wrong);
        assertEquals(0, SolveQuiz.answered.size());
        assertNotNull(find(quiz, "Not quite. New questions, from the start."));

        // Cancelling leaves the draft empty, the toggle unsaved and the switch still checked.
        click("Cancel");
        assertTrue(CrashLogger.plan.draft.isEmpty());
        assertNull(saved("instagram", "reels"));
        assertTrue(reels.checked);
    }

    /**
     * Depth-first search that returns the first EditText under v, or null.
     */
    private static EditText findInput(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findInput(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /**
     * On a locked plan, clicking the row leaves the switch checked and shows the ask button; both
     * are asserted before the switch is returned.
     */
    private static Switch lockedSwitchOff(BottomSheet sheet, String id) {
        Switch sw = (Switch) sheet.switches.get(id);
        ((View) sw.getParent()).performClick();
        assertTrue(sw.isChecked());
        assertEquals(View.VISIBLE, sheet.askButton.getVisibility());
        return sw;
    }

    @Test
    public void bottomSheetLockedNoteStartsTheRequest() {
        lock();
        BottomSheet sheet = open("reddit").getBlockOverlay();
        lockedSwitchOff(sheet, "trending");

        // On a locked plan, clicking the note starts the request directly, with no credential
        // step.
        sheet.toggleNote.performClick();
        settle();

        assertNotNull(CrashLogger.plan.pending);
        assertEquals("started. it shows again in 48 hours, unless you cancel.", sheet.toggleNote.getText().toString());
    }

    @Test
    public void bottomSheetQuizSolvedShowsItNow() {
        lock();
        BottomSheet sheet = open("tiktok").getBlockOverlay();
        Switch live = lockedSwitchOff(sheet, "live");

        sheet.askButton.performClick();
        EditText input = findInput(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < 3; i++) {
            answer(input, SolveQuiz.questions.get(SolveQuiz.answered.size()).answers.iterator().next());
        }

        assertFalse(live.isChecked());
        assertEquals(Boolean.FALSE, saved("tiktok", "live"));
        assertEquals("solved. it shows now.", sheet.toggleNote.getText().toString());
    }

    @Test
    public void askedRevertsTheSwitchWithItsNote() {
        lock();
        CrashLogger.instance.runSynced(RuntimeEnvironment.getApplication(), (p, now) -> {
            // A pending request with no items is enough to make the next looser change come back
            // as asked.
            p.pending = new TimedRequest(now, new ArrayList());
            return null;
        });
        WebActivity a = open("tiktok");
        BottomSheet sheet = a.getBlockOverlay();
        Switch live = (Switch) sheet.switches.get("live");
        assertTrue(live.isChecked());

        ((View) live.getParent()).performClick();

        // Checked right after the click without settling, so the switch reverts and the note shows
        // within the click itself.
        assertTrue(live.isChecked());
        assertNull(saved("tiktok", "live"));
        assertEquals(View.VISIBLE, sheet.toggleNote.getVisibility());
        assertEquals("you already have a 48-hour request running. one at a time.", sheet.toggleNote.getText().toString());
    }
}

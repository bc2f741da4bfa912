/*
 * Drives the web UI's bridge the way the page does, against a fresh temp data folder and a
 * FocusServer serving that folder, whose address reaches the app through the awol.server property.
 * Each test starts UiActivity, posts {id, op, args} JSON through the bridge's onPostMessage with
 * the asset page as origin, and reads answers from a recording reply proxy. call numbers the
 * requests and finds the reply with that id among the messages that arrived after sending, since
 * refresh pushes may interleave. Effects are checked in replies and snapshots, in the plan read
 * through CrashLogger.instance.runSynced, and in intents recorded on the activity's shadow.
 * TestState.reset runs before anything else, so statics from an earlier test don't carry over.
 */
package app.tortatec.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;

import app.focus.DayRecord;
import app.focus.FocusState;
import app.focus.Restriction;
import app.focus.rules.FocusRulesKt;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.FocusServer;

// The web UI's jobs (15-23, 25) as the page drives them: messages into UiBridge.onPostMessage on a
// started UiActivity, answers read from the reply proxy; the servers are the stand-in FocusServer.
@RunWith(RobolectricTestRunner.class)
public class UiBridgeTest {
    /**
     * This URL is both where the page must load from and the origin every message is posted from.
     * Messages from any other origin get no reply at all.
     */
    private static final String PAGE = "https://appassets.androidplatform.net/assets/ui/index.html";

    /** What the page would receive. */
    static final class Page extends JavaScriptReplyProxy {
        /**
         * The list is synchronized because replies and pushes can be added from threads other than
         * the test's. find locks it while iterating.
         */
        final List<JSONObject> got = Collections.synchronizedList(new ArrayList<>());

        @Override public void postMessage(String message) {
            try {
                // Every message must parse as JSON. Text that does not parse fails the test with
                // the raw message attached.
                got.add(new JSONObject(message));
            } catch (Exception e) {
                throw new AssertionError(message, e);
            }
        }

        @Override public void postMessage(byte[] arrayBuffer) {
            // Only text messages are expected, so any binary message fails the test.
            throw new AssertionError("binary message");
        }
    }

    private File data;
    private FocusServer server;
    private ActivityController<UiActivity> controller;
    private UiActivity act;
    private final Page page = new Page();
    /**
     * JUnit builds a new instance for each test, so ids restart at "1" in every test.
     */
    private int seq;

    @Before
    public void setUp() throws Exception {
        // The reset must come before the server and activity start, so the plan store, rules and
        // FileProvider roots don't still point at the previous test's data folder.
        TestState.reset();
        data = Files.createTempDirectory("focus-data").toFile();
        // Files put in data by writeData before start() are what the server answers with, for
        // example prices.json and update.json.
        server = new FocusServer(0, data).start();
        // The property is set before start(), so the start-up threads already see this server.
        // tearDown clears it again so it does not leak into later test classes in the same JVM.
        System.setProperty("awol.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        // controller stays null in tests that never call start(), such as
        // invalidUpdateIsNotStored. Only a started activity is paused, stopped and destroyed.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
        System.clearProperty("awol.server");
    }

    private void start() {
        controller = Robolectric.buildActivity(UiActivity.class).setup();
        act = controller.get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends {id, op, args} from the app's page and returns the reply. */
    private JSONObject call(String op, String args) throws Exception {
        // Pre-increment, so the first call in a test sends id "1".
        String id = String.valueOf(++seq);
        // Records how many messages had arrived, so find only searches those produced from this
        // send onwards.
        int before = page.got.size();
        // args is parsed from the given text, so callers must pass a JSON object literal. "{}"
        // sends empty arguments.
        post(new JSONObject().put("id", id).put("op", op).put("args", new JSONObject(args)).toString(), PAGE);
        JSONObject reply = find(before, "id", id);
        // Every reply, whether ok or an error, must carry a snapshot object, otherwise
        // getJSONObject throws here.
        assertNotNull(reply.getJSONObject("snapshot"));
        return reply;
    }

    /** The first message since index from whose key holds value (pushes from the start threads may come between). */
    private JSONObject find(int from, String key, String value) {
        // A synchronizedList does not lock iteration by itself, so the lock is held while
        // scanning, in case another thread adds a message meanwhile.
        synchronized (page.got) {
            for (JSONObject m : page.got.subList(from, page.got.size())) {
                if (value.equals(m.optString(key))) return m;
            }
        }
        // This means nothing matched after the looper was drained. Ops answered from an app thread
        // need TestState.joinAppThreads before find is called.
        throw new AssertionError("no " + key + " " + value + " in " + page.got);
    }

    private void post(String message, String from) {
        // true marks the message as coming from the main frame, and page is the proxy that records
        // answers. Draining the main looper afterwards runs what the bridge posted, so the reply
        // is in page.got on return.
        act.getBridge().onPostMessage(act.webView, new WebMessageCompat(message), Uri.parse(from), true, page);
        idle();
    }

    private FocusState plan() {
        // The lambda returns its plan argument unchanged, giving a read through the store's synced
        // path with no edit.
        return CrashLogger.instance.runSynced(act, (p, now) -> p);
    }

    private static String error(JSONObject reply) throws Exception {
        // The whole reply becomes the assertion message, so a failure shows what came back.
        assertFalse(reply.toString(), reply.getBoolean("ok"));
        return reply.getString("error");
    }

    private static JSONObject result(JSONObject reply) throws Exception {
        assertTrue(reply.toString(), reply.getBoolean("ok"));
        // optJSONObject yields null when an ok reply carries no result object.
        return reply.optJSONObject("result");
    }

    private void writeData(String name, String json) throws Exception {
        Files.write(new File(data, name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private Intent sharedIntent() {
        // getNextStartedActivity takes the intent off the shadow's queue, so each share needs its
        // own sharedIntent call. The chooser wraps the real send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    // job 15: the bundled page is served from the asset host, hello hides the splash, replies carry snapshots
    @Test
    public void pageLoadsAndHelloHidesSplash() throws Exception {
        start();
        // The page must be loaded from the asset host URL.
        assertEquals(PAGE, shadowOf(act.webView).getLastLoadedUrl());
        // the page's confirm() before wipe gets a dialog only through a chrome client
        assertNotNull(shadowOf(act.webView).getWebChromeClient());
        // Asks the WebView client to serve the page URL as the WebView would, and checks that the
        // bundled HTML is returned.
        WebResourceResponse served = shadowOf(act.webView).getWebViewClient().shouldInterceptRequest(act.webView, request(PAGE));
        try (InputStream in = served.getData()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("send(\"hello\")"));
        }

        // other origins and subframes get no answer at all
        post("{\"id\":\"x\",\"op\":\"hello\"}", "https://evil.example/assets/ui/index.html");
        // Same origin, but the main-frame flag is false, as for a message from a subframe.
        act.getBridge().onPostMessage(act.webView, new WebMessageCompat("{\"id\":\"x\",\"op\":\"hello\"}"), Uri.parse(PAGE), false, page);
        // Neither message got any reply, not even an error.
        assertTrue(page.got.isEmpty());

        assertEquals(View.VISIBLE, act.splash.getVisibility());
        JSONObject snapshot = call("hello", "{}").getJSONObject("snapshot");
        // The splash is hidden after a delay. Advancing the looper clock 350 ms runs that delayed
        // hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertEquals(View.GONE, act.splash.getVisibility());
        // the rules were loaded at start: platforms, toggles and the version come from them
        assertEquals(FocusRulesKt.rulesJson.getString("version"), snapshot.getString("rulesVersion"));
        assertTrue(snapshot.getJSONObject("toggleDefs").has("instagram"));
        assertTrue(snapshot.getJSONArray("platforms").getJSONObject(0).getBoolean("live"));
    }

    // job 16: onboarding sets the plan; after commit a looser change must wait and onboarding is refused
    @Test
    public void planSetupAndChangesUnderLock() throws Exception {
        start();
        // After onboarding, the plan holds 120 as warnMinutes rather than the 200 sent, and
        // baselineMin 90 ends up in maxSeconds.
        result(call("onboard", "{\"mode\":\"block\",\"limit\":200,\"apps\":[\"instagram\"],\"baselineMin\":90}"));
        FocusState p = plan();
        assertEquals(Restriction.BLOCK, p.mode);
        assertEquals(120, p.warnMinutes);
        assertEquals(90, p.maxSeconds);
        assertTrue(p.blockedApps.contains("instagram"));

        // Before commit, a setup change is applied at once and the verdict is "instant".
        JSONObject setup = result(call("setup", "{\"setup\":{\"modes\":{\"instagram\":\"LIMIT_FEED\"},\"shared\":true,\"sharedMin\":30}}"));
        assertEquals("instant", setup.getString("verdict"));
        assertNotNull(plan().setup);

        result(call("commit", "{}"));
        // After commit, evaluate reports that the plan is locked.
        assertTrue(call("evaluate", "{}").getJSONObject("snapshot").getBoolean("anyLock"));
        // Lowering the limit from 120 to 100 is still instant under the lock.
        assertEquals("instant", result(call("change", "{\"change\":{\"type\":\"Limit\",\"to\":100}}")).getString("verdict"));
        // Raising it to 110 evaluates as "request", and evaluate alone leaves the draft empty.
        assertEquals("request", result(call("evaluate", "{\"change\":{\"type\":\"Limit\",\"to\":110}}")).getString("verdict"));
        assertTrue(plan().draft.isEmpty());
        // The same change through change is parked in the draft instead of applied, so warnMinutes
        // stays 100 and the draft holds one entry.
        assertEquals("request", result(call("change", "{\"change\":{\"type\":\"Limit\",\"to\":110}}")).getString("verdict"));
        assertEquals(100, plan().warnMinutes);
        assertEquals(1, plan().draft.size());
        result(call("clearDraft", "{}"));
        assertTrue(plan().draft.isEmpty());
    }

    // the error replies: unknown op, an unreadable setup, a locked plan
    @Test
    public void errorReplies() throws Exception {
        start();
        assertEquals("unknown op", error(call("fly", "{}")));
        // A setup whose modes name an unknown platform key is refused as "bad setup", and no setup
        // is stored.
        assertEquals("bad setup", error(call("setup", "{\"setup\":{\"modes\":{\"myspace\":\"LIMIT_APP\"},\"sharedMin\":30}}")));
        assertNull(plan().setup);
        result(call("commit", "{}"));
        // Once committed, onboarding is refused, and warnMinutes keeps its default of 30.
        assertEquals("locked", error(call("onboard", "{\"mode\":\"limit\",\"limit\":5}")));
        assertEquals(30, plan().warnMinutes);
        // Settings are refused under the lock as well, and bio keeps its default of true.
        assertEquals("locked", error(call("setting", "{\"key\":\"bio\",\"value\":false}")));
        assertTrue(plan().bio);
    }

    // job 17: the device credential is asked; a confirmed request parks the draft, cancel drops it
    @Test
    public void requestAfterCredentialAndCancel() throws Exception {
        start();
        result(call("commit", "{}"));
        result(call("change", "{\"change\":{\"type\":\"Limit\",\"to\":60}}"));
        // Makes the device report a secure lock screen, so startRequest must launch the credential
        // screen.
        shadowOf(act.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);

        int before = page.got.size();
        // Sent with post rather than call, because the reply only comes after the credential
        // result.
        post(new JSONObject().put("id", "r").put("op", "startRequest").toString(), PAGE);
        Intent asked = shadowOf(act).getNextStartedActivityForResult().intent;
        assertNotNull(asked);
        // Nothing is pending until the credential screen answers.
        assertNull(plan().pending);
        // Returning RESULT_OK completes the request: it is answered as started, nextRequestAt is
        // set, and the draft moves into pending.
        shadowOf(act).receiveResult(asked, Activity.RESULT_OK, null);
        idle();
        JSONObject reply = find(before, "id", "r");
        assertTrue(result(reply).getBoolean("started"));
        assertFalse(reply.getJSONObject("snapshot").isNull("nextRequestAt"));
        assertNotNull(plan().pending);
        assertTrue(plan().draft.isEmpty());

        result(call("cancelRequest", "{}"));
        assertNull(plan().pending);
    }

    // job 18: three right answers apply the waiting change; a wrong one starts over
    @Test
    public void solvingAppliesWaitingChanges() throws Exception {
        start();
        result(call("commit", "{}"));
        result(call("change", "{\"change\":{\"type\":\"Limit\",\"to\":60}}"));
        // Starting the solve step hands out three questions.
        assertEquals(3, result(call("solveStart", "{}")).getJSONArray("questions").length());

        // A wrong answer reports "wrong" with index 0, so the quiz starts over from the first
        // question.
        JSONObject wrong = result(call("solveAnswer", "{\"answer\":-987654}"));
        assertEquals("wrong", wrong.getString("result"));
        assertEquals(0, wrong.getInt("index"));
        String[] expected = {"right", "right", "solved"};
        for (int i = 0; i < 3; i++) {
            // Takes any accepted answer for question i straight from SolveQuiz's static list.
            int answer = SolveQuiz.questions.get(i).answers.iterator().next();
            JSONObject r = result(call("solveAnswer", "{\"answer\":" + answer + "}"));
            assertEquals(expected[i], r.getString("result"));
        }
        // After "solved", the waiting limit of 60 is applied and the draft is emptied.
        assertEquals(60, plan().warnMinutes);
        assertTrue(plan().draft.isEmpty());
    }

    // job 19: unblocks are spent; the pause before a site counts leaves, closes and at most three wins
    @Test
    public void unblockAndPauseBeforeSite() throws Exception {
        start();
        // With the pause on and set to 15 seconds, waitCheck reports a wait of 15 secs.
        result(call("change", "{\"change\":{\"type\":\"WaitOn\",\"on\":true}}"));
        result(call("change", "{\"change\":{\"type\":\"WaitSecs\",\"to\":15}}"));
        JSONObject check = result(call("waitCheck", "{\"app\":\"instagram\"}"));
        assertTrue(check.getBoolean("wait"));
        assertEquals(15, check.getInt("secs"));

        String leave = "{\"app\":\"instagram\",\"closed\":true,\"ranOut\":true,\"reason\":\"bored\"}";
        // Four leaves with closed true: the first three answer win true and the fourth false, so
        // at most three wins are counted.
        for (int i = 0; i < 4; i++) {
            assertEquals(i < 3, result(call("waitLeave", leave)).getBoolean("win"));
        }
        // Closed leaves start no activity.
        assertNull(shadowOf(act).getNextStartedActivity());
        // A leave with closed false opens WebActivity for that app key.
        result(call("waitLeave", "{\"app\":\"youtube\",\"closed\":false}"));
        assertEquals("youtube", shadowOf(act).getNextStartedActivity().getStringExtra("platform"));
        FocusState p = plan();
        assertEquals(3, p.wins);
        // waitLeaves counts all five leaves (four closed and one not), and waitCloses counts the
        // four closed ones. The reason counts only for the four leaves that gave it.
        assertEquals(5, p.waitLeaves);
        assertEquals(4, p.waitCloses);
        assertEquals(Integer.valueOf(4), p.leaveReasons.get("bored"));

        // openApp starts WebActivity with the app key as the platform extra.
        result(call("openApp", "{\"app\":\"reddit\"}"));
        assertEquals("reddit", shadowOf(act).getNextStartedActivity().getStringExtra("platform"));

        JSONObject unblock = call("unblock", "{}");
        assertTrue(result(unblock).getBoolean("ok"));
        // After the unblock is spent, the snapshot shows one unblock left.
        assertEquals(1, unblock.getJSONObject("snapshot").getInt("unblocksLeft"));
    }

    // job 20: each setting key is stored in its plan field; unknown keys are refused
    @Test
    public void settingsAreStored() throws Exception {
        start();
        result(call("setting", "{\"key\":\"notifySchedules\",\"value\":true}"));
        // Turning notifySchedules on also requests the POST_NOTIFICATIONS permission.
        assertEquals(android.Manifest.permission.POST_NOTIFICATIONS, shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        result(call("setting", "{\"key\":\"notifyHeadsUp\",\"value\":false}"));
        // The stored values differ from the keys: notifyHeadsUp false lands in soundOn,
        // baselineMin 5000 is held as maxSeconds 1440, and seen adds its value to labels.
        result(call("setting", "{\"key\":\"baselineMin\",\"value\":5000}"));
        result(call("setting", "{\"key\":\"seen\",\"value\":\"intro\"}"));
        result(call("setting", "{\"key\":\"waitAsk\",\"value\":true}"));
        FocusState p = plan();
        assertTrue(p.notifySchedules);
        assertFalse(p.soundOn);
        assertEquals(1440, p.maxSeconds);
        assertTrue(p.labels.contains("intro"));
        assertTrue(p.waitAsk);
        // An unknown setting key is refused with "unknown setting".
        assertEquals("unknown setting", error(call("setting", "{\"key\":\"volume\",\"value\":true}")));
    }

    // job 21: export, the card and text go to the share sheet, files through the FileProvider
    @Test
    public void shareAndExport() throws Exception {
        start();
        // export writes awol-plan.json under cache/share and shares it as JSON through the app's
        // FileProvider authority. The default plan exports a limitMin of 30.
        result(call("export", "{}"));
        Intent send = sharedIntent();
        assertEquals("application/json", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("app.tortatec.focus.files", uri.getAuthority());
        String exported = new String(Files.readAllBytes(new File(act.getCacheDir(), "share/awol-plan.json").toPath()), StandardCharsets.UTF_8);
        assertEquals(30, new JSONObject(exported).getInt("limitMin"));

        // The base64 data URL is decoded into awol-card.png under cache/share and shared as
        // image/png.
        result(call("share", "{\"png\":\"data:image/png;base64,iVBORw0KGgo=\"}"));
        assertEquals("image/png", sharedIntent().getType());
        assertEquals(8, new File(act.getCacheDir(), "share/awol-card.png").length());
        // A data URL without a base64 part is refused as "bad image".
        assertEquals("bad image", error(call("share", "{\"png\":\"data:image/png,\"}")));

        StringBuilder longText = new StringBuilder();
        // Sixty ten-character chunks make 600 characters, and the shared text is cut to 500.
        for (int i = 0; i < 60; i++) longText.append("0123456789");
        result(call("shareText", new JSONObject().put("text", longText).toString()));
        assertEquals(500, sharedIntent().getStringExtra(Intent.EXTRA_TEXT).length());
    }

    // job 22: prices come from the prices server only when opted in; donate opens a tab; tips follow their rules
    @Test
    public void pricesDonateAndTips() throws Exception {
        // Written before start(), so the server already has the prices when the app asks.
        writeData("prices.json", "{\"currency\":\"usd\",\"prices\":{\"btc\":97000}}");
        start();
        // Prices are refused until the cryptoPrices setting is on.
        assertEquals("prices are off", error(call("prices", "{}")));

        result(call("setting", "{\"key\":\"cryptoPrices\",\"value\":true}"));
        int before = page.got.size();
        post("{\"id\":\"p\",\"op\":\"prices\"}", PAGE);
        // The price fetch answers from an app thread. joinAppThreads waits for it and drains the
        // looper before the reply is searched.
        TestState.joinAppThreads();
        JSONObject prices = find(before, "id", "p");
        assertEquals(97000, result(prices).getJSONObject("prices").getInt("btc"));
        assertNotNull(prices.getJSONObject("snapshot"));

        assertEquals(true, result(call("donate", "{}")).getBoolean("opened"));
        // donate starts a tab for result with request code 51 and an https address.
        org.robolectric.shadows.ShadowActivity.IntentForResult tab = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(51, tab.requestCode);
        assertEquals("https", tab.intent.getData().getScheme());

        // a new day after an on-plan day, 90 days in, the ui in front for 8 s: the prompt is due
        CrashLogger.instance.runSynced(act, (p, now) -> {
            p.createdAt = 1L;
            p.daily.add(new DayRecord("2026-01-01", 10, 120, true));
            p.daily.add(new DayRecord("2026-01-02", 10, 120, true));
            return null;
        });
        // Puts an earlier day and the current count of the plan's allowed list into the tips
        // prefs.
        act.getSharedPreferences("tips", Context.MODE_PRIVATE).edit().putString("day", "2000-01-01").putInt("ms", plan().allowed.size()).apply();
        // Moves the clock 9 seconds, past the 8 seconds in front that the comment above names.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(9));
        JSONObject tip = call("hello", "{}").getJSONObject("snapshot").getJSONObject("tipDue");
        assertTrue(tip.getString("text").contains("4 hours back"));
        // Asking again does not clear the due tip. Only an answer does, and "later" raises
        // tipLevel to 1.
        assertFalse(call("hello", "{}").getJSONObject("snapshot").isNull("tipDue"));
        JSONObject answered = call("tipAnswer", "{\"answer\":\"later\"}");
        assertTrue(answered.getJSONObject("snapshot").isNull("tipDue"));
        assertEquals(1, plan().tipLevel);
        // chippedIn sets tipLevel back to 0 and stamps chippedInAt.
        result(call("chippedIn", "{}"));
        assertEquals(0, plan().tipLevel);
        assertTrue(plan().chippedInAt > 0);
    }

    // job 23: update info from the update server is stored at start, shown in the snapshot and opened
    @Test
    public void updateNoticeFromServer() throws Exception {
        writeData("update.json", "{\"versionCode\":12,\"version\":\"1.2\",\"url\":\"https://www.vendor.example/focus-1.2.apk\"}");
        start();
        // The update check runs on a start-up thread, so the test waits for it before reading the
        // stored versionCode 12.
        TestState.joinAppThreads();
        assertEquals(12, act.getSharedPreferences("update", Context.MODE_PRIVATE).getInt("versionCode", 0));
        JSONObject update = call("hello", "{}").getJSONObject("snapshot").getJSONObject("update");
        assertEquals("1.2", update.getString("version"));
        result(call("openUpdate", "{}"));
        assertEquals("https://www.vendor.example/focus-1.2.apk", shadowOf(act).getNextStartedActivity().getDataString());
    }

    // job 23: an answer without a version code is not stored, and the snapshot shows no update
    @Test
    public void invalidUpdateIsNotStored() throws Exception {
        writeData("update.json", "{\"version\":\"1.2\",\"url\":\"https://www.vendor.example/focus-1.2.apk\"}");
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("update", Context.MODE_PRIVATE);
        // Runs the deferred update action straight against the update prefs, without an activity.
        // Its callback throws, so the test also shows it is never called when the answer has no
        // versionCode.
        new DeferredAction(prefs, (kotlin.jvm.functions.Function0<Object>) () -> { throw new AssertionError("signalled"); }, 1).invoke();
        assertFalse(prefs.contains("versionCode"));
    }

    // job 25: wipe resets the plan, crash notes, prefs and cached pages; back goes to the page first; exit ends
    @Test
    public void wipeBackAndExit() throws Exception {
        start();
        // Seeds everything wipe must clear: an onboarded plan, a crash notes file, a notify pref
        // and a cached WebView under an app key.
        result(call("onboard", "{\"mode\":\"block\",\"limit\":20}"));
        Files.write(new File(act.getFilesDir(), "crashes.txt").toPath(), "=== crash\n".getBytes(StandardCharsets.UTF_8));
        act.getSharedPreferences("notify", Context.MODE_PRIVATE).edit().putLong("lastRun", 5L).apply();
        WebView cached = new WebView(act);
        ActivityRegistry.entries.put("reddit", new CachedWebView(cached, new android.content.MutableContextWrapper(act)));

        int before = page.got.size();
        result(call("wipe", "{}"));
        assertNull(plan().mode);
        assertEquals(30, plan().warnMinutes);
        assertFalse(new File(act.getFilesDir(), "crashes.txt").exists());
        assertFalse(act.getSharedPreferences("notify", Context.MODE_PRIVATE).contains("lastRun"));
        assertTrue(ActivityRegistry.entries.isEmpty());
        // the store's change listener pushes a fresh snapshot after the reply
        assertTrue(find(before, "op", "refresh").getJSONObject("snapshot").isNull("mode"));

        before = page.got.size();
        // The first back press is forwarded to the page as a "back" message. Because backHandled
        // answers it, the activity is still running 500 ms later.
        act.onBackPressed();
        find(before, "op", "back");
        result(call("backHandled", "{}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(act.isFinishing());
        // The second back press gets no backHandled answer, so after 500 ms the activity finishes.
        act.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(act.isFinishing());
    }

    @Test
    public void exitFinishes() throws Exception {
        start();
        result(call("exit", "{}"));
        assertTrue(act.isFinishing());
    }

    private static WebResourceRequest request(String url) {
        // A main-frame GET for url with no headers and no gesture, enough for
        // shouldInterceptRequest.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}

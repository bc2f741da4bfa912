/*
 * Opens WebActivity for one site key and drives its WebView client, chrome client and page bridge
 * directly, checking the views, the plan and any started intents. Each test first resets the
 * statics and loads the rules, then shapes the plan through CrashLogger's synced store. limit(n)
 * gives a 30-minute feed limit with n minutes already used, bridged puts a cached WebView marked
 * attached into the registry, and open starts the activity with the platform extra and drains the
 * main looper. page simulates a page start to trigger the wall decision for a path. send posts a
 * page message through a new Bridge that checks the origin against the activity's origins.
 */
package app.tortatec.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;

import app.focus.AppPolicy;
import app.focus.FocusSetup;
import app.focus.FocusState;
import app.focus.Restriction;
import app.focus.Schedule;
import app.focus.rules.FocusRulesKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import kotlin.jvm.functions.Function2;

// jobs 10, 11, 12 and 14: a site in WebActivity
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * The site origin used for page messages. send appends the "/".
     */
    private static final String IG = "https://www.instagram.com";

    @Before
    public void setUp() {
        TestState.reset();
        // Loaded before every test, because opening the site needs the rules.
        FocusRulesKt.loadRules(RuntimeEnvironment.getApplication());
    }

    private static <R> R plan(Function2<FocusState, Long, R> edit) {
        return CrashLogger.instance.runSynced(RuntimeEnvironment.getApplication(), edit);
    }

    /** A limit of 30 minutes a day on the feed, with `usedMin` of them used today. */
    private static void limit(int usedMin) {
        plan((p, now) -> {
            p.mode = Restriction.LIMIT;
            p.warnMinutes = 30;
            // Used time is stored in lastCheckAt as milliseconds, for example limit(30) gives
            // 1,800,000 ms, the whole allowance.
            p.lastCheckAt = usedMin * 60000L;
            return null;
        });
    }

    /** A cached WebView whose page bridge is attached, as on a device with WEB_MESSAGE_LISTENER. */
    private static void bridged() {
        // The WebView gets a MutableContextWrapper over the application.
        MutableContextWrapper wrapper = new MutableContextWrapper(RuntimeEnvironment.getApplication());
        CachedWebView cached = new CachedWebView(new WebView(wrapper), wrapper);
        // Marks the page bridge as attached, as on a device with WEB_MESSAGE_LISTENER.
        cached.attached = true;
        ActivityRegistry.entries.put("instagram", cached);
    }

    private static WebActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("platform", "instagram");
        WebActivity a = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Runs the work the activity posted, so the views already reflect the plan when open
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void page(WebActivity a, String url) {
        a.getWebClient().onPageStarted(a.getWebView(), url, null);
    }

    private static void send(WebActivity a, String origin, String json) {
        // Answers go to a proxy that discards them. Tests check effects on the activity instead.
        new WebActivity.Bridge("instagram", a.getOrigins()).onPostMessage(a.getWebView(), new WebMessageCompat(json),
                Uri.parse(origin + "/"), true, new Reply());
    }

    private static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    @Test
    public void siteOpensItsStartPageAndKeepsLinksInside() {
        plan((p, now) -> {
            p.mode = Restriction.BLOCK;
            p.limitReached = true;
            return null;
        });
        WebActivity a = open();
        // With a blocked, limit-reached plan, the site opens on its inbox, registers its WebView
        // under the site key and reports mode "block".
        assertEquals("https://www.instagram.com/direct/inbox/", shadowOf(a.getWebView()).getLastLoadedUrl());
        assertEquals(a.getWebView(), ActivityRegistry.entries.get("instagram").webView);
        assertEquals("block", a.mode);
        assertNotNull(a.getTogglesButton());
        assertEquals(View.LAYER_TYPE_HARDWARE, a.content.getLayerType());

        // A subdomain of the site stays in the WebView, so false is returned.
        assertFalse(a.getWebClient().shouldOverrideUrlLoading(a.getWebView(), new Req("https://help.instagram.com/x")));
        // A foreign host is handled by the app and opened outside with ACTION_VIEW.
        assertTrue(a.getWebClient().shouldOverrideUrlLoading(a.getWebView(), new Req("https://example.com/")));
        Intent outside = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.com/", outside.getDataString());
        // An intent: URL is swallowed, and no activity is started.
        assertTrue(a.getWebClient().shouldOverrideUrlLoading(a.getWebView(), new Req("intent://x#Intent;end")));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void feedTimeIsCountedUntilTheCap() {
        limit(0);
        bridged();
        WebActivity a = open();
        assertFalse(a.capped);
        // A feed route message starts the tick clock, so lastTickMs becomes non-zero.
        send(a, IG, "{\"fn\":\"route\",\"a\":\"feed\",\"b\":\"/\"}");
        assertTrue(FocusRulesKt.lastTickMs > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        long used = plan((p, now) -> p.usedByApp.get("instagram"));
        // After 10 simulated minutes, between 9 and 10 minutes are counted for the site.
        assertTrue(used >= 9 * 60000L && used <= 10 * 60000L);
        // The remaining time is rounded up. With 570,000 ms used, (1,800,000 − 570,000 + 59,999) /
        // 60,000 = 21, giving "21 min left".
        assertEquals((30 * 60000L - used + 59999L) / 60000L + " min left", a.pill.getText().toString());

        // The next 21 minutes pass the 30-minute cap. The feed is capped, the page is told so, the
        // pill reads "done for today", the tick clock stops, and used time is held at exactly 30
        // minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
        assertTrue(a.capped);
        assertEquals("window.__awol&&__awol.setState({capped:true})", shadowOf(a.getWebView()).getLastEvaluatedJavascript());
        assertEquals("done for today", a.pill.getText().toString());
        assertEquals(0L, FocusRulesKt.lastTickMs);
        assertEquals(30 * 60000L, (long) plan((p, now) -> p.lastCheckAt));
    }

    @Test
    public void cappedFeedPageIsWalledButFeedStayPageIsNot() {
        limit(30);
        WebActivity a = open();
        assertTrue(a.capped);
        // When capped, the search page is not walled but the reels page is.
        page(a, IG + "/explore/search/");
        assertFalse(shown(a.wall));
        page(a, IG + "/reels/");
        assertTrue(shown(a.wall));
        assertEquals("that's your 30 min for today.", a.wallHeadline.getText().toString());
        // The last button offers five minutes and shows both unblocks left.
        assertEquals("5 more minutes · 2 of 2 left today", a.wallLastButton.getText().toString());
        assertTrue(shown(a.wallLastButton));
        assertFalse(shown(a.wallEndNote));

        View messages = a.wall.findViewWithTag("msgs");
        assertTrue(shown(messages));
        // The messages button routes to and loads the inbox, then hides the wall.
        messages.performClick();
        assertEquals("/direct/inbox/", a.pendingRoute);
        assertEquals(IG + "/direct/inbox/", shadowOf(a.getWebView()).getLastLoadedUrl());
        assertFalse(shown(a.wall));

        // This relies on the wall's child order: index 3 is "done for now", which finishes the
        // activity.
        a.wall.getChildAt(3).performClick(); // "done for now"
        assertTrue(a.isFinishing());
    }

    @Test
    public void fiveMoreMinutesSpendsAnUnblock() {
        limit(30);
        bridged();
        WebActivity a = open();
        page(a, IG + "/");
        // Spending an unblock hides the wall, lifts the cap, counts streak 1, shows "5 min left"
        // and tells the page it is uncapped.
        a.wallLastButton.performClick();
        assertFalse(shown(a.wall));
        assertFalse(a.capped);
        assertEquals(1, (int) plan((p, now) -> p.streak));
        assertEquals("5 min left", a.pill.getText().toString());
        assertEquals("window.__awol&&__awol.setState({capped:false})", shadowOf(a.getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void noUnblocksLeftShowsTheEndNote() {
        limit(30);
        // A streak of 2 means both unblocks are gone, so the wall hides the last button and shows
        // the end note.
        plan((p, now) -> p.streak = 2);
        WebActivity a = open();
        page(a, IG + "/");
        assertTrue(shown(a.wall));
        assertFalse(shown(a.wallLastButton));
        assertTrue(shown(a.wallEndNote));
    }

    @Test
    public void wholeAppBlockShowsTheClosedWall() {
        Map<String, AppPolicy> modes = new HashMap<>();
        modes.put("instagram", AppPolicy.LIMIT_APP);
        plan((p, now) -> {
            p.mode = Restriction.LIMIT;
            // LIMIT_APP with a shared 10-minute limit, all 10 minutes used: the whole site is
            // closed, and the wall is up at start.
            p.setup = new FocusSetup(modes, true, 10, new HashMap(), new HashMap(), new HashMap());
            p.lastCheckAt = 10 * 60000L;
            return null;
        });
        WebActivity a = open();
        assertTrue(a.wallOnStart);
        assertTrue(shown(a.wall));
        assertEquals("instagram · closed till tomorrow", a.wallLabel.getText().toString());
        assertFalse(shown(a.wall.findViewWithTag("msgs")));
        assertEquals("closed till tomorrow", a.pill.getText().toString());
        // A feed start page keeps the closed-wall label, and messages stay hidden.
        page(a, IG + "/"); // the start page is a feed page: the closed wall stays, messages too
        assertEquals("instagram · closed till tomorrow", a.wallLabel.getText().toString());
        assertFalse(shown(a.wall.findViewWithTag("msgs")));
    }

    @Test
    public void activeScheduleTurnsTheFeedOff() {
        limit(0);
        // The schedule spans minutes 0 to 1439 on all seven days, so it is active at any moment
        // and turns the feed off till 11:59pm.
        plan((p, now) -> p.items.add(new Schedule("s1", "bedtime", "bedtime", 0, 1439,
                new ArrayList<>(Collections.nCopies(7, Boolean.TRUE)))));
        WebActivity a = open();
        assertTrue(a.capped);
        assertEquals("off till 11:59pm", a.pill.getText().toString());
        page(a, IG + "/");
        assertEquals("feed's off till 11:59pm.", a.wallHeadline.getText().toString());
        assertEquals("feed · bedtime", a.wallLabel.getText().toString());
        assertFalse(shown(a.wallLastButton));
    }

    @Test
    public void pageMessagesFromTheSiteAct() {
        limit(0);
        bridged();
        WebActivity a = open();
        // The theme color is parsed from the rgba text with its alpha dropped. The same message
        // from a foreign origin changes nothing.
        send(a, IG, "{\"fn\":\"theme\",\"a\":\"rgba(20, 30, 40, 0.5)\"}");
        assertEquals(Color.rgb(20, 30, 40), a.getBarColor());
        send(a, "https://evil.example", "{\"fn\":\"theme\",\"a\":\"#ffffff\"}");
        assertEquals(Color.rgb(20, 30, 40), a.getBarColor());

        send(a, IG, "{\"fn\":\"route\",\"a\":\"feed\",\"b\":\"/\"}");
        assertTrue(a.getOnFeed());
        assertEquals("/", a.getRoute());

        // Visits count only under the site key set as lastPackage. The first visit is stored with
        // kind 'f', and the one with 'x' adds nothing.
        RunState.lastPackage = "instagram";
        send(a, IG, "{\"fn\":\"visitPost\",\"a\":\"alice\",\"b\":\"f\"}");
        send(a, IG, "{\"fn\":\"visitPost\",\"a\":\"bob\",\"b\":\"x\"}");
        assertEquals(Collections.singletonMap("alice", 'f'), RunState.countsByPackage);

        // "frozen" shows the banner, and "limitReached" puts up the wall.
        send(a, IG, "{\"fn\":\"frozen\"}");
        assertTrue(shown(a.banner));
        assertEquals("that's your time. finish this one.", a.banner.getText().toString());

        send(a, IG, "{\"fn\":\"limitReached\"}");
        assertTrue(shown(a.wall));

        a.capped = true;
        // A feed route while capped is answered with capped plus reopen.
        send(a, IG, "{\"fn\":\"route\",\"a\":\"feed\",\"b\":\"/?x=1\"}");
        assertEquals("window.__awol&&__awol.setState({capped:true,reopen:true})", shadowOf(a.getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void siteMediaAndNavigation() throws Exception {
        // With CAMERA granted, the file chooser adds a camera intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebActivity a = open();
        WebChromeClient chrome = a.getChromeClient();

        ValueCallback<Uri[]> callback = uris -> { };
        chrome.onShowFileChooser(a.getWebView(), callback, new Params());
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        Parcelable[] cameras = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // Exactly one camera intent is offered. It writes to the activity's photo file through the
        // app's FileProvider.
        assertEquals(1, cameras.length);
        Uri output = ((Intent) cameras[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("app.tortatec.focus.files", output.getAuthority());
        assertTrue(output.getPath().endsWith(a.getCameraPhotoFile().getName()));

        Perm inside = new Perm(IG);
        chrome.onPermissionRequest(inside);
        // Camera capture is granted for the site's origin and denied for a foreign one.
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, inside.granted[0]);
        Perm outside = new Perm("https://evil.example");
        chrome.onPermissionRequest(outside);
        assertTrue(outside.denied);

        View video = new View(a);
        // Fullscreen video hides the header. Leaving the app then enters picture-in-picture, and
        // back closes the video and detaches its view.
        chrome.onShowCustomView(video, () -> { });
        assertFalse(shown(a.header));
        a.onUserLeaveHint();
        assertTrue(a.isInPictureInPictureMode());
        a.onBackPressed();
        assertNull(a.customView);
        assertNull(video.getParent());

        shadowOf(a.getWebView()).setCanGoBack(true);
        // With history available, back navigates the WebView once instead of leaving.
        a.onBackPressed();
        assertEquals(1, shadowOf(a.getWebView()).getGoBackInvocations());

        WebView dead = a.getWebView();
        // After a renderer crash the client claims the event and destroys the dead view. Once the
        // looper drains, the registry holds a new WebView.
        assertTrue(a.getWebClient().onRenderProcessGone(dead, new Gone()));
        assertTrue(shadowOf(dead).wasDestroyCalled());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(dead, ActivityRegistry.entries.get("instagram").webView);
    }

    /**
     * Discards every answer the bridge sends.
     */
    static final class Reply extends JavaScriptReplyProxy {
        @Override public void postMessage(String message) { }
        @Override public void postMessage(byte[] message) { }
    }

    /**
     * A main-frame GET with a user gesture, used to test link handling.
     */
    static final class Req implements WebResourceRequest {
        final Uri url;
        Req(String url) { this.url = Uri.parse(url); }
        @Override public Uri getUrl() { return url; }
        @Override public boolean isForMainFrame() { return true; }
        @Override public boolean isRedirect() { return false; }
        @Override public boolean hasGesture() { return true; }
        @Override public String getMethod() { return "GET"; }
        @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    }

    /**
     * Chooser params for opening a single PNG, with capture off.
     */
    static final class Params extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[] {"image/png"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/png"); }
    }

    /**
     * Records whether the chrome client granted the camera resource or denied the request.
     */
    static final class Perm extends PermissionRequest {
        final Uri origin;
        String[] granted;
        boolean denied;
        Perm(String origin) { this.origin = Uri.parse(origin); }
        @Override public Uri getOrigin() { return origin; }
        @Override public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
        @Override public void grant(String[] resources) { granted = resources; }
        @Override public void deny() { denied = true; }
    }

    /**
     * Reports a crashed renderer.
     */
    static final class Gone extends RenderProcessGoneDetail {
        @Override public boolean didCrash() { return true; }
        @Override public int rendererPriorityAtExit() { return 0; }
    }
}

/*
 * Checks four app-level behaviours against the Robolectric application: the crash handler
 * installed by onCreate, memory trimming of cached WebViews, the notice alarm and its receiver,
 * and the power content provider. Each test starts from TestState.reset() and reads or seeds the
 * shared plan through CrashLogger.instance.runSynced, so the notice tests see the same plan the
 * receiver later loads. The alarm tests drive the receiver either by firing the scheduled alarm or
 * by broadcasting its action, and both then idle the main looper so the receiver's work finishes
 * before the asserts.
 */
package app.tortatec.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.ContentValues;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.focus.DayRecord;
import app.focus.FocusState;
import app.focus.rules.FocusRulesKt;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifyProviderCrashTest {
    private AwolApp app;

    @Before
    public void setUp() {
        TestState.reset();
        app = (AwolApp) RuntimeEnvironment.getApplication();
    }

    // job 1: an uncaught exception is written to files/crashes.txt and handed on
    @Test
    public void uncaughtExceptionIsLoggedAndHandedToPreviousHandler() throws Exception {
        // Kept so the finally block can put the process-wide handler back and later tests are not
        // affected by the one installed here.
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        // A one-element array lets the lambda record what it receives, because a captured local
        // must be effectively final.
        Throwable[] handedOn = new Throwable[1];
        try {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
            // onCreate installs the logging handler over the recording one set just above, so
            // receiving boom afterwards shows the previous handler is still called.
            app.onCreate();
            IllegalStateException boom = new IllegalStateException("boom", new ArithmeticException());
            // Calls the handler directly instead of throwing, so the test thread survives to check
            // the log.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertSame(boom, handedOn[0]);
            String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "crashes.txt").toPath()));
            // The log is passed as the failure message so its contents show when a check fails.
            assertTrue(log, log.startsWith("=== ") && log.contains("uncaught exception in thread")
                    && log.contains("java.lang.IllegalStateException\n  at ")
                    && log.contains("caused by java.lang.ArithmeticException"));
            assertEquals(1, CrashLogger.countCrashes(app));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }

    // job 2: on low memory the detached cached WebViews are dropped and destroyed, attached ones stay
    @Test
    public void trimMemoryDropsDetachedWebViews() {
        WebView attached = new WebView(app), detached = new WebView(app);
        // Giving attached a parent is what separates it from detached, which stays without one.
        new FrameLayout(app).addView(attached);
        ActivityRegistry.entries.put("a", new CachedWebView(attached, new MutableContextWrapper(app)));
        ActivityRegistry.entries.put("d", new CachedWebView(detached, new MutableContextWrapper(app)));
        // At the moderate level both entries stay, so only the later, lower level triggers the
        // drop.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
        assertEquals(2, ActivityRegistry.entries.size());
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(List.of("a"), new ArrayList<>(ActivityRegistry.entries.keySet()));
        assertTrue(shadowOf(detached).wasDestroyCalled());
        assertFalse(shadowOf(attached).wasDestroyCalled());
    }

    // job 24: the alarm fires, the due milestone is posted on the channel, the next alarm is set
    @Test
    public void alarmPostsDueNoticesAndRearms() {
        CrashLogger.instance.runSynced(app, (FocusState p, Long now) -> {
            p.locked = true; // notifyMilestones
            p.daily.add(new DayRecord("2020-01-01", 0, 60, true));
            return null;
        });
        // The trigger time is compared with the value runSynced returns for KeyNormalizer(0),
        // computed from the same plan.
        NoticeReceiver.schedule(app);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        long expected = (Long) CrashLogger.instance.runSynced(app, new KeyNormalizer(0));
        assertEquals(expected, alarm.triggerAtTime);

        // fireAlarm delivers the alarm's broadcast, and idling the main looper lets the receiver
        // post the notice and set the next alarm.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification posted = shadowOf(nm).getNotification("m-1h", 1);
        assertNotNull(posted);
        assertEquals(NoticeReceiver.CHANNEL_ID, posted.getChannelId());
        assertEquals("your first hour back.", posted.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(nm.getNotificationChannel(NoticeReceiver.CHANNEL_ID));
        assertNotNull(alarms.peekNextScheduledAlarm());
        // A different alarm object after firing shows the receiver scheduled a new one and did not
        // leave the fired one in place.
        assertNotSame(alarm, alarms.peekNextScheduledAlarm());
    }

    // job 24: with notifyMilestones off a reached milestone posts nothing, the alarm is still re-armed
    @Test
    public void noticeIsNotPostedWhenItsSettingIsOff() {
        CrashLogger.instance.runSynced(app, (FocusState p, Long now) -> {
            p.locked = false; // notifyMilestones
            p.daily.add(new DayRecord("2020-01-01", 0, 60, true));
            return null;
        });
        // Broadcasts the notices action straight to the receiver, which is the same path the alarm
        // takes.
        app.sendBroadcast(new android.content.Intent(app, NoticeReceiver.class).setAction(NoticeReceiver.ACTION_NOTICES));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    // job 24: a notice due within the minute after one run is not delivered again by the next run
    @Test
    public void noticeDueWithinTheMinuteIsDeliveredOnce() {
        // Both runs share this preferences file, which is what lets the second run see that the
        // first already delivered the notice.
        SharedPreferences prefs = app.getSharedPreferences("notify", Context.MODE_PRIVATE);
        List<?> sizes = (List<?>) CrashLogger.instance.runSynced(app, (FocusState p, Long now) -> {
            p.notifyWeekly = true;
            long at = FocusRulesKt.buildWeeklySummary(p, now, ZoneId.systemDefault()).at;
            // The two runs fall 30 and 20 seconds before the weekly summary time; the first
            // returns one event and the second none, so the result is [1, 0].
            return List.of(((List<?>) new EventSource(3, prefs).invoke(p, at - 30000L)).size(),
                    ((List<?>) new EventSource(3, prefs).invoke(p, at - 20000L)).size());
        });
        assertEquals(List.of(1, 0), sizes);
    }

    // job 26: the power provider through its authority
    @Test
    public void powerProviderServesRulesConfigAndCountsFeed() throws Exception {
        Uri base = Uri.parse("content://app.tortatec.focus.power/");
        try (Cursor rules = app.getContentResolver().query(Uri.withAppendedPath(base, "rules"), null, null, null, null)) {
            assertTrue(rules.moveToFirst());
            new JSONObject(rules.getString(rules.getColumnIndexOrThrow("json")));
        }
        // Reading usedMs before feeding isolates the 60000 ms this test adds from whatever the
        // plan already counted.
        long before = usedMs(base);
        ContentValues feed = new ContentValues();
        feed.put("ms", 60000L);
        assertEquals(1, app.getContentResolver().update(Uri.withAppendedPath(base, "feed"), feed, null, null));
        assertEquals(before + 60000L, usedMs(base));
        // out of range amounts still report a row but count nothing
        feed.put("ms", 600001L);
        // 600001 ms is still answered with one row, yet usedMs stays at before + 60000.
        assertEquals(1, app.getContentResolver().update(Uri.withAppendedPath(base, "feed"), feed, null, null));
        assertEquals(before + 60000L, usedMs(base));
    }

    /**
     * Checks the shape of the config row (five columns, mode among block, limit and off) and
     * returns its usedMs.
     */
    private long usedMs(Uri base) {
        try (Cursor c = app.getContentResolver().query(Uri.withAppendedPath(base, "config"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(5, c.getColumnCount());
            assertTrue(List.of("block", "limit", "off").contains(c.getString(c.getColumnIndexOrThrow("mode"))));
            return c.getLong(c.getColumnIndexOrThrow("usedMs"));
        }
    }
}

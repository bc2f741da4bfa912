package app.tortatec.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.focus.AddScheduleAction;
import app.focus.Blocked;
import app.focus.DayRecord;
import app.focus.FocusSetup;
import app.focus.FocusState;
import app.focus.PackageRules;
import app.focus.Passthrough;
import app.focus.Restriction;
import app.focus.Schedule;
import app.focus.Setup;
import app.focus.TimedRequest;
import app.focus.Toggle;
import app.focus.WaitOn;
import app.focus.WaitSecs;
import app.focus.rules.FocusRulesKt;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import kotlin.jvm.functions.Function2;

// The plan store (CrashLogger.instance) and the rules it runs (FocusRulesKt), as the app calls them.
@RunWith(RobolectricTestRunner.class)
public class PlanStoreTest {
    private static final ZoneId ZONE = ZoneId.systemDefault();
    private final CrashLogger store = CrashLogger.instance;
    private Context ctx;

    @Before
    public void setUp() {
        TestState.reset();
        ctx = RuntimeEnvironment.getApplication();
        new File(ctx.getFilesDir(), "plan.json").delete();
    }

    /** What a new process sees: the store's statics are empty until loadPlan reads plan.json. */
    private static void restart() {
        CrashLogger.planFile = null;
        CrashLogger.plan = null;
        CrashLogger.clock = null;
    }

    private <R> R run(Function2<? super FocusState, ? super Long, ? extends R> action) {
        return store.runSynced(ctx, action);
    }

    // job 3: what an action saved is read back after a restart, clock included
    @Test
    public void planSurvivesRestart() throws Exception {
        run((p, now) -> {
            p.mode = Restriction.LIMIT;
            p.warnMinutes = 20;
            p.committed = true;
            p.usedByApp.put("instagram", 5000L);
            FocusRulesKt.applyChange(p, new Toggle("instagram", "reels", false));
            ArrayList<Boolean> days = new ArrayList<>(Collections.nCopies(7, true));
            FocusRulesKt.applyChange(p, new AddScheduleAction(new Schedule("s1", "bedtime", "night", 1380, 420, days)));
            p.draft.add(new WaitOn(true));
            p.pending = new TimedRequest(now, new ArrayList<>(List.of(new Toggle("youtube", "shorts", false))));
            return null;
        });
        String saved = FocusRulesKt.stateToJson(CrashLogger.plan, null);

        restart();
        store.loadPlan(ctx);
        FocusState p = CrashLogger.plan;
        assertEquals(saved, FocusRulesKt.stateToJson(p, null));
        assertEquals(Boolean.FALSE, PackageRules.getFlag(p, "instagram", "reels"));
        assertEquals("night", p.items.get(0).name);
        assertEquals(new Toggle("youtube", "shorts", false), p.pending.items.get(0));
        assertNotNull(CrashLogger.getClock().snapshot);

        // an unreadable plan.json gives a fresh plan instead of a failure
        Files.write(new File(ctx.getFilesDir(), "plan.json").toPath(), "{not json".getBytes());
        restart();
        store.loadPlan(ctx);
        assertNull(CrashLogger.plan.mode);
        assertTrue(CrashLogger.plan.draft.isEmpty());
    }

    // job 16/13: instant, request, blocked and "asked", through PlanMatcher as the toggle sheets use it
    @Test
    public void verdictsFollowTheLock() {
        Toggle show = new Toggle("instagram", "reels", false);
        Toggle hide = new Toggle("instagram", "reels", true);
        // no lock: even a looser change applies now
        assertSame(Passthrough.ALLOWED, run(new PlanMatcher(show, 1)));
        assertEquals(Boolean.FALSE, PackageRules.getFlag(CrashLogger.plan, "instagram", "reels"));

        run((p, now) -> p.committed = true);
        // locked: stricter is still instant, looser becomes a request parked in the draft
        assertSame(Passthrough.ALLOWED, run(new PlanMatcher(hide, 1)));
        assertSame(Passthrough.DENIED, run(new PlanMatcher(show, 0)));
        assertSame(Passthrough.DENIED, run(new PlanMatcher(show, 1)));
        assertSame(Passthrough.DENIED, run(new PlanMatcher(show, 1)));
        assertEquals(List.of(show), CrashLogger.plan.draft);
        assertEquals(Boolean.TRUE, PackageRules.getFlag(CrashLogger.plan, "instagram", "reels"));
        // a toggle id the plan can't hold
        assertEquals(new Blocked("invalid"), run(new PlanMatcher(new Toggle("instagram", "No Id", true), 0)));

        // the confirmed request moves the draft into pending; a second looser change is "asked"
        assertTrue((Boolean) run(new KeyNormalizer(2)));
        assertTrue(CrashLogger.plan.draft.isEmpty());
        assertEquals(List.of(show), CrashLogger.plan.pending.items);
        assertEquals(new Blocked("asked"), run((p, now) -> FocusRulesKt.reduce(p, new WaitSecs(0), now)));
        assertNotNull(run((p, now) -> FocusRulesKt.nextRequestAt(p, now)));
    }

    // job 3: the next action after midnight files the finished day into history
    @Test
    public void dayRollsOverIntoHistory() {
        run((p, now) -> {
            p.mode = Restriction.LIMIT;
            p.warnMinutes = 30;
            p.maxSeconds = 50;
            p.pin = "2000-01-01";
            p.lastCheckAt = 20 * 60000L;
            p.streak = 1;
            p.winsToday = 2;
            p.usedByApp.put("youtube", 20 * 60000L);
            return null;
        });
        FocusState p = run((q, now) -> q);
        assertEquals(List.of(new DayRecord("2000-01-01", 20, 30, true)), p.daily);
        assertEquals(1, p.usedMinutes);
        assertEquals(0L, p.lastCheckAt);
        assertEquals(0, p.streak);
        assertEquals(0, p.winsToday);
        assertTrue(p.usedByApp.isEmpty());
        assertFalse(p.pin.equals("2000-01-01"));
    }

    // job 11: feed time is counted up to the cap, then unblocks give five more minutes each
    @Test
    public void usageStopsAtTheCapAndUnblocksExtendIt() {
        run((p, now) -> {
            p.mode = Restriction.LIMIT;
            p.warnMinutes = 1;
            return null;
        });
        FocusRulesKt.currentApp = "instagram";
        run(new UsageTicker(45000L, 1));
        run(new UsageTicker(45000L, 1));
        FocusState p = CrashLogger.plan;
        assertEquals(60000L, p.lastCheckAt);
        assertEquals(Long.valueOf(60000L), p.usedByApp.get("instagram"));
        assertTrue(run((q, now) -> FocusRulesKt.isAtLimit(q, now, ZONE)));
        assertTrue(run((q, now) -> FocusRulesKt.isBlocked(q, "instagram", now, ZONE)));

        assertTrue(run((q, now) -> FocusRulesKt.tryUnblockForApp(q, "instagram", now, ZONE)));
        assertEquals(Long.valueOf(300000L), run((q, now) -> FocusRulesKt.remainingUnblockMs(q, "instagram", now, ZONE)));
        assertFalse(run((q, now) -> FocusRulesKt.isBlocked(q, "instagram", now, ZONE)));
        assertTrue(run((q, now) -> FocusRulesKt.unblockAll(q, now, ZONE)));
        assertEquals(0, FocusRulesKt.unblocksLeft(p));
        // none left today
        assertFalse(run((q, now) -> FocusRulesKt.tryUnblockForApp(q, "instagram", now, ZONE)));
        // "reset today's feed time + unblocks" takes the bonuses and per-app time with it
        run(new KeyNormalizer(7));
        assertEquals(Long.valueOf(60000L), run((q, now) -> FocusRulesKt.remainingUnblockMs(q, "instagram", now, ZONE)));
        assertTrue(p.usedByApp.isEmpty());
        // a 0-minute limit blocks the feed outright
        p.warnMinutes = 0;
        assertTrue(run((q, now) -> FocusRulesKt.isBlocked(q, "instagram", now, ZONE)));
    }

    // job 16: changes that loosen a locked plan in disguise still wait for a request
    @Test
    public void disguisedLooseningsNeedARequest() {
        ArrayList<Boolean> all = new ArrayList<>(Collections.nCopies(7, true));
        ArrayList<Boolean> none = new ArrayList<>(Collections.nCopies(7, false));
        run((p, now) -> {
            p.mode = Restriction.LIMIT;
            p.warnMinutes = 30;
            p.committed = true;
            FocusRulesKt.applyChange(p, new AddScheduleAction(new Schedule("s1", "bedtime", "night", 1380, 420, all)));
            return null;
        });
        // an add under an existing id empties that schedule
        assertSame(Passthrough.DENIED, run((p, now) -> FocusRulesKt.evaluate(p,
                new AddScheduleAction(new Schedule("s1", "bedtime", "night", 1380, 420, none)), now)));
        // the first setup lifts the shared 30 minutes from every app but one
        FocusSetup first = FocusRulesKt.parseSetup(new JSONObject(Map.of("modes", Map.of("instagram", "LIMIT_FEED"), "sharedMin", 30)));
        assertSame(Passthrough.DENIED, run((p, now) -> FocusRulesKt.evaluate(p, new Setup(first), now)));
        // one 30-minute pool for two apps split into 30 minutes each
        run((p, now) -> {
            p.setup = FocusRulesKt.parseSetup(new JSONObject(Map.of("modes", Map.of("instagram", "LIMIT_FEED", "youtube", "LIMIT_FEED"), "sharedMin", 30)));
            return null;
        });
        FocusSetup split = FocusRulesKt.parseSetup(new JSONObject(Map.of("modes", Map.of("instagram", "LIMIT_FEED", "youtube", "LIMIT_FEED"), "shared", false, "sharedMin", 30)));
        assertSame(Passthrough.DENIED, run((p, now) -> FocusRulesKt.evaluate(p, new Setup(split), now)));
    }

    // job 17: a request applies once its 48 hours have passed, not before
    @Test
    public void dueRequestIsApplied() {
        long hour = 3600000L;
        run((p, now) -> p.pending = new TimedRequest(now - 47 * hour, new ArrayList<>(List.of(new WaitOn(true)))));
        assertNotNull(run((p, now) -> p.pending));
        assertFalse(CrashLogger.plan.waitOn);

        run((p, now) -> p.pending = new TimedRequest(now - 49 * hour,
                new ArrayList<>(List.of(new WaitOn(true), new Toggle("instagram", "reels", false)))));
        FocusState p = run((q, now) -> q);
        assertNull(p.pending);
        assertTrue(p.waitOn);
        assertEquals(Boolean.FALSE, PackageRules.getFlag(p, "instagram", "reels"));
    }
}

/*
 * The rules module (facade FocusRulesKt): the rules document and where it comes from, the plan's
 * JSON both ways, the change pipeline (parse, evaluate, reduce, apply), the day and usage clock,
 * unblocks, locks, notices and the 48-hour request's credential prompt. Every function that takes
 * a FocusState runs inside a CrashLogger store callback (p, now); zone is the system default.
 *
 * JSON shapes (plan.json, the web UI's args.change / args.setup):
 * - change: {"type": "Toggle", "app", "id", "on"} | {"type": "Setup", "to": setup} |
 *   {"type": "Grayscale", "on"} | {"type": "Limit", "to": int or null} |
 *   {"type": "SchedAdd" or "SchedEdit", "s": schedule} | {"type": "SchedRemove", "id"} |
 *   {"type": "Unblocks", "to"} | {"type": "WaitApp", "app", "on"} | {"type": "WaitOn", "on"} |
 *   {"type": "WaitSecs", "to"} | {"type": "Noop"}
 * - schedule: {"id", "kind", "name", "start", "end" (minutes of the day), "days": [7 booleans,
 *   Monday first]}
 * - setup: {"modes": {app: "LEAVE"|"HIDE_FEED"|"LIMIT_FEED"|"LIMIT_APP"}, "shared", "sharedMin",
 *   "perAppMin": {app: int}, "hidden": {app: [toggle ids]}, "shown": {app: [toggle ids]}}
 * - plan (stateToJson): mode ("block"|"limit"|null), modeSkipped, limitMin, baselineMin, grayscale,
 *   unblocksPerDay, unblocksUsed, usedTodayMs, planDays, day, lastBlockAt, committed, committedAt,
 *   createdAt, chippedInAt, tipAskedAt, tipLevel, tipReminder, notifyHeadsUp, notifyMilestones,
 *   notifySchedules, notifyWeekly, bio, cryptoPrices, waitOn, waitApps, waitSecs, waitAsk,
 *   waitLeaves, waitCloses, wins, winsToday, leaveReasons, usedByApp, unblockedMs, apps,
 *   milestones, labels, toggles {app: {id: on}}, schedules [schedule], setup, history
 *   [{d, u, s, ok}], pending {at, items: [change]}, draft [change], clock.
 */
package app.focus.rules

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.os.SystemClock
import androidx.webkit.internal.WebViewGlueCommunicator
import app.focus.AddScheduleAction
import app.focus.AppPolicy
import app.focus.BlockResult
import app.focus.BlockScope
import app.focus.Blocked
import app.focus.ChangeType
import app.focus.ClockAnchor
import app.focus.DayRecord
import app.focus.FilterMapper
import app.focus.FocusAction
import app.focus.FocusSetup
import app.focus.FocusState
import app.focus.GrayscaleAction
import app.focus.LimitAction
import app.focus.LoadTask
import app.focus.Noop
import app.focus.Notice
import app.focus.NoticeKind
import app.focus.PackageRules
import app.focus.Passthrough
import app.focus.Restriction
import app.focus.Schedule
import app.focus.ScheduleEdit
import app.focus.ScheduleRemove
import app.focus.Setup
import app.focus.TimedRequest
import app.focus.Toggle
import app.focus.Unblocks
import app.focus.WaitApp
import app.focus.WaitOn
import app.focus.WaitSecs
import app.tortatec.focus.CrashLogger
import app.tortatec.focus.KeyNormalizer
import app.tortatec.focus.NoticeReceiver
import app.tortatec.focus.PrefsLoader
import app.tortatec.focus.UsageTicker
import app.tortatec.focus.WebActivity
import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.net.HttpURLConnection
import java.net.URL
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.TemporalAdjusters
import org.json.JSONArray
import org.json.JSONObject

/** The parsed rules document, null until loaded. */
@JvmField var rulesJson: JSONObject? = null

/** Where rulesJson came from: "server", "bundled", or "none" while nothing could be read. */
@JvmField var rulesSource: String = "none"

/** elapsedRealtime() when the span now being counted started; 0 means the clock is stopped. */
@JvmField var lastTickMs: Long = 0L

/** The platform id the running span is credited to ("" = none). */
@JvmField var currentApp: String = ""

/** The answer to the credential prompt started by confirmWithDeviceCredential (request code 31). */
@JvmField var confirmCallback: ((Boolean) -> Unit)? = null

private const val DAY_MS = 86_400_000L
private const val REQUEST_MS = 172_800_000L
private const val UNBLOCK_MS = 300_000L

// ---------------------------------------------------------------------------------------------
// Rules document, update info: the server's address is the system property "awol.server".

fun serverUrl(name: String): String =
    (System.getProperty("awol.server") ?: "https://www.app.example/products/focus/").trimEnd('/') + "/" + name

/** GETs the url and returns the body; any status but 200 throws. */
fun httpGet(url: String): String {
    val conn = URL(url).openConnection() as HttpURLConnection
    try {
        conn.connectTimeout = 5000
        conn.readTimeout = 5000
        if (conn.responseCode != 200) throw IOException("HTTP " + conn.responseCode)
        return conn.inputStream.bufferedReader().use { it.readText() }
    } finally {
        conn.disconnect()
    }
}

/** Fetches the rules from the rules server; on any failure the bundled copy is read. Never throws. */
fun fetchRemoteRules(ctx: Context): String {
    try {
        val json = JSONObject(httpGet(serverUrl("rules.json")))
        json.getJSONObject("platforms")
        rulesJson = json
        rulesSource = "server"
        return rulesSource
    } catch (e: Exception) {
    }
    return loadRules(ctx)
}

/** Reads the rules bundled in assets/rules.json into rulesJson. Never throws. */
fun loadRules(ctx: Context): String {
    try {
        val text = ctx.applicationContext.assets.open("rules.json").bufferedReader().use { it.readText() }
        rulesJson = JSONObject(text)
        rulesSource = "bundled"
    } catch (e: Exception) {
    }
    return rulesSource
}

/** The update server's answer; DeferredAction checks its fields. */
fun fetchUpdateInfo(): JSONObject? = JSONObject(httpGet(serverUrl("update.json")))

// ---------------------------------------------------------------------------------------------
// androidx.webkit glue (WebViewProviderHolder)

/** The WebView provider's support-library factory, as androidx.webkit fetches it. */
@Throws(ClassNotFoundException::class, IllegalAccessException::class, InvocationTargetException::class, NoSuchMethodException::class)
fun getWebViewProviderFactory(): InvocationHandler =
    Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, WebViewGlueCommunicator.getWebViewClassLoader())
        .getDeclaredMethod("createWebViewProviderFactory").invoke(null) as InvocationHandler

// ---------------------------------------------------------------------------------------------
// The saved plan

@Suppress("UNCHECKED_CAST")
private fun toggles(p: FocusState): MutableMap<String, MutableMap<String, Boolean>> =
    p.schedules as MutableMap<String, MutableMap<String, Boolean>>

@Suppress("UNCHECKED_CAST")
private fun bonuses(p: FocusState): MutableMap<String, Long> = p.limits as MutableMap<String, Long>

private fun <T> jsonMap(o: JSONObject?, value: (JSONObject, String) -> T): LinkedHashMap<String, T> {
    val out = LinkedHashMap<String, T>()
    if (o != null) for (k in o.keys()) out[k] = value(o, k)
    return out
}

private fun stringSet(a: JSONArray?): LinkedHashSet<String> {
    val out = LinkedHashSet<String>()
    if (a != null) for (i in 0 until a.length()) out.add(a.getString(i))
    return out
}

/**
 * The plan from plan.json (null or broken JSON gives a fresh plan) and the saved clock snapshot.
 * Each part is read on its own, so one bad part leaves the others in place.
 */
fun parseState(json: String?): Pair<FocusState, ClockAnchor?> {
    val p = FocusState()
    val o = try { JSONObject(json ?: return Pair(p, null)) } catch (e: Exception) { return Pair(p, null) }
    for (step in 0..2) try { LoadTask(o, p, step).invoke() } catch (e: Exception) { }
    val t = o.optJSONObject("toggles")
    if (t != null) for (app in t.keys()) try { PrefsLoader(t, app, p, 2).invoke() } catch (e: Exception) { }
    try {
        p.mode = when (o.optString("mode")) { "block" -> Restriction.BLOCK; "limit" -> Restriction.LIMIT; else -> null }
        p.enabled = o.optBoolean("modeSkipped", p.enabled)
        p.warnMinutes = o.optInt("limitMin", p.warnMinutes)
        p.maxSeconds = o.optInt("baselineMin", p.maxSeconds)
        p.limitReached = o.optBoolean("grayscale", p.limitReached)
        p.maxStrikes = o.optInt("unblocksPerDay", p.maxStrikes)
        p.streak = o.optInt("unblocksUsed", p.streak)
        p.lastCheckAt = o.optLong("usedTodayMs", p.lastCheckAt)
        p.usedMinutes = o.optInt("planDays", p.usedMinutes)
        p.pin = o.optString("day", p.pin)
        p.blockUntil = o.optLong("lastBlockAt", p.blockUntil)
        p.committed = o.optBoolean("committed", p.committed)
        p.committedAt = o.optLong("committedAt", p.committedAt)
        p.createdAt = o.optLong("createdAt", p.createdAt)
        p.chippedInAt = o.optLong("chippedInAt", p.chippedInAt)
        p.tipAskedAt = o.optLong("tipAskedAt", p.tipAskedAt)
        p.tipLevel = o.optInt("tipLevel", p.tipLevel)
        p.tipReminder = o.optBoolean("tipReminder", p.tipReminder)
        p.soundOn = o.optBoolean("notifyHeadsUp", p.soundOn)
        p.locked = o.optBoolean("notifyMilestones", p.locked)
        p.notifySchedules = o.optBoolean("notifySchedules", p.notifySchedules)
        p.notifyWeekly = o.optBoolean("notifyWeekly", p.notifyWeekly)
        p.bio = o.optBoolean("bio", p.bio)
        p.cryptoPrices = o.optBoolean("cryptoPrices", p.cryptoPrices)
        p.waitOn = o.optBoolean("waitOn", p.waitOn)
        p.waitSecs = o.optInt("waitSecs", p.waitSecs)
        p.waitAsk = o.optBoolean("waitAsk", p.waitAsk)
        p.waitLeaves = o.optInt("waitLeaves", p.waitLeaves)
        p.waitCloses = o.optInt("waitCloses", p.waitCloses)
        p.wins = o.optInt("wins", p.wins)
        p.winsToday = o.optInt("winsToday", p.winsToday)
        p.waitApps.putAll(jsonMap(o.optJSONObject("waitApps")) { j, k -> j.getBoolean(k) })
        p.leaveReasons.putAll(jsonMap(o.optJSONObject("leaveReasons")) { j, k -> j.getInt(k) })
        p.usedByApp.putAll(jsonMap(o.optJSONObject("usedByApp")) { j, k -> j.getLong(k) })
        bonuses(p).putAll(jsonMap(o.optJSONObject("unblockedMs")) { j, k -> j.getLong(k) })
        stringSet(o.optJSONArray("apps")).forEach { p.blockedApps.add(it) }
        stringSet(o.optJSONArray("milestones")).forEach { p.allowed.add(it) }
        stringSet(o.optJSONArray("labels")).forEach { p.addLabel(it) }
    } catch (e: Exception) {
    }
    try {
        val s = o.optJSONArray("schedules")
        if (s != null) for (i in 0 until s.length()) p.items.add(parseSchedule(s.getJSONObject(i)))
    } catch (e: Exception) {
    }
    o.optJSONObject("setup")?.let { p.setup = parseSetup(it) }
    val clock = try {
        o.optJSONObject("clock")?.let { ClockAnchor(it.getLong("trusted"), it.getLong("elapsed"), it.getInt("boot"), it.getLong("wall")) }
    } catch (e: Exception) { null }
    return Pair(p, clock)
}

/** The plan as JSON, the inverse of parseState; clock (when not null) goes under "clock". */
fun stateToJson(p: FocusState, clock: ClockAnchor?): String {
    val o = JSONObject()
    o.put("mode", when (p.mode) { Restriction.BLOCK -> "block"; Restriction.LIMIT -> "limit"; else -> JSONObject.NULL })
    o.put("modeSkipped", p.enabled).put("limitMin", p.warnMinutes).put("baselineMin", p.maxSeconds)
    o.put("grayscale", p.limitReached).put("unblocksPerDay", p.maxStrikes).put("unblocksUsed", p.streak)
    o.put("usedTodayMs", p.lastCheckAt).put("planDays", p.usedMinutes).put("day", p.pin)
    o.put("lastBlockAt", p.blockUntil).put("committed", p.committed).put("committedAt", p.committedAt)
    o.put("createdAt", p.createdAt).put("chippedInAt", p.chippedInAt).put("tipAskedAt", p.tipAskedAt)
    o.put("tipLevel", p.tipLevel).put("tipReminder", p.tipReminder)
    o.put("notifyHeadsUp", p.soundOn).put("notifyMilestones", p.locked)
    o.put("notifySchedules", p.notifySchedules).put("notifyWeekly", p.notifyWeekly)
    o.put("bio", p.bio).put("cryptoPrices", p.cryptoPrices)
    o.put("waitOn", p.waitOn).put("waitApps", JSONObject(p.waitApps as Map<*, *>)).put("waitSecs", p.waitSecs)
    o.put("waitAsk", p.waitAsk).put("waitLeaves", p.waitLeaves).put("waitCloses", p.waitCloses)
    o.put("wins", p.wins).put("winsToday", p.winsToday).put("leaveReasons", JSONObject(p.leaveReasons as Map<*, *>))
    o.put("usedByApp", JSONObject(p.usedByApp as Map<*, *>)).put("unblockedMs", JSONObject(bonuses(p) as Map<*, *>))
    o.put("apps", JSONArray(p.blockedApps)).put("milestones", JSONArray(p.allowed)).put("labels", JSONArray(p.labels))
    val t = JSONObject()
    for ((app, ids) in toggles(p)) t.put(app, JSONObject(ids as Map<*, *>))
    o.put("toggles", t)
    o.put("schedules", JSONArray().also { a -> p.items.forEach { a.put(scheduleToJson(it)) } })
    o.put("setup", p.setup?.let { setupToJson(it) } ?: JSONObject.NULL)
    o.put("history", JSONArray().also { a ->
        for (d in p.daily) a.put(JSONObject().put("d", d.day).put("u", d.usedMinutes).put("s", d.savedMinutes).put("ok", d.onPlan))
    })
    val pending = p.pending
    if (pending != null) {
        o.put("pending", JSONObject().put("at", pending.timestamp)
            .put("items", JSONArray().also { a -> for (c in pending.items) a.put(changeToJson(c as FocusAction)) }))
    }
    o.put("draft", JSONArray().also { a -> for (c in p.draft) a.put(changeToJson(c)) })
    if (clock != null) {
        o.put("clock", JSONObject().put("trusted", clock.trustedTime).put("elapsed", clock.elapsedTime)
            .put("boot", clock.bootCount).put("wall", clock.wallTime))
    }
    return o.toString()
}

/** Brings the plan up to now: the day rolls over, and a request whose 48 hours have passed applies. */
fun processPending(p: FocusState, now: Long, zone: ZoneId) {
    if (p.createdAt == 0L) p.createdAt = now
    syncDay(p, now, zone)
    val pending = p.pending ?: return
    if (now >= pending.timestamp + REQUEST_MS) {
        p.pending = null
        for (c in pending.items) applyChange(p, c as FocusAction)
    }
}

/**
 * Day rollover: when the local date differs from p.pin, the finished day goes into the history
 * (used and saved minutes, on plan or not) and today's counters start again.
 */
fun syncDay(p: FocusState, now: Long, zone: ZoneId) {
    val today = Instant.ofEpochMilli(now).atZone(zone).toLocalDate().toString()
    if (p.pin == today) return
    if (p.pin.isNotEmpty()) {
        val usedMin = (p.lastCheckAt / 60000L).toInt()
        val onPlan = p.mode != null && !p.enabled && (!limitActive(p) || p.lastCheckAt <= capWithBonusesMs(p))
        p.daily.add(DayRecord(p.pin, usedMin, maxOf(0, p.maxSeconds - usedMin), onPlan))
        if (onPlan) p.usedMinutes++
    }
    p.pin = today
    // the reset (KeyNormalizer 7) zeroes today's time, per-app time, unblocks and their bonuses
    KeyNormalizer(7).invoke(p, now)
    p.winsToday = 0
}

// ---------------------------------------------------------------------------------------------
// Changes

private fun parseSchedule(o: JSONObject): Schedule {
    val days = ArrayList<Boolean>()
    val a = o.getJSONArray("days")
    for (i in 0 until a.length()) days.add(a.getBoolean(i))
    return Schedule(o.getString("id"), o.optString("kind", "custom"), o.getString("name"), o.getInt("start"), o.getInt("end"), days)
}

private fun scheduleToJson(s: Schedule): JSONObject = JSONObject().put("id", s.id).put("kind", s.kind).put("name", s.name)
    .put("start", s.start).put("end", s.end).put("days", JSONArray(s.days))

/** Decodes one change; throws on bad input. */
fun parseChange(o: JSONObject): FocusAction = when (val type = o.getString("type")) {
    "Toggle" -> Toggle(o.getString("app"), o.getString("id"), o.getBoolean("on"))
    "Setup" -> Setup(parseSetup(o.getJSONObject("to")) ?: throw IllegalArgumentException("bad setup"))
    "Grayscale" -> GrayscaleAction(o.getBoolean("on"))
    "Limit" -> LimitAction(if (o.isNull("to")) null else o.getInt("to"))
    "SchedAdd" -> AddScheduleAction(parseSchedule(o.getJSONObject("s")))
    "SchedEdit" -> ScheduleEdit(parseSchedule(o.getJSONObject("s")))
    "SchedRemove" -> ScheduleRemove(o.getString("id"))
    "Unblocks" -> Unblocks(o.getInt("to"))
    "WaitApp" -> WaitApp(o.getString("app"), o.getBoolean("on"))
    "WaitOn" -> WaitOn(o.getBoolean("on"))
    "WaitSecs" -> WaitSecs(o.getInt("to"))
    "Noop" -> Noop.INSTANCE
    else -> throw IllegalArgumentException("unknown change $type")
}

private fun changeToJson(c: FocusAction): JSONObject = when (c) {
    is Toggle -> JSONObject().put("type", "Toggle").put("app", c.app).put("id", c.toggleId).put("on", c.on)
    is Setup -> JSONObject().put("type", "Setup").put("to", setupToJson(c.target))
    is GrayscaleAction -> JSONObject().put("type", "Grayscale").put("on", c.on)
    is LimitAction -> JSONObject().put("type", "Limit").put("to", c.to ?: JSONObject.NULL)
    is AddScheduleAction -> JSONObject().put("type", "SchedAdd").put("s", scheduleToJson(c.schedule))
    is ScheduleEdit -> JSONObject().put("type", "SchedEdit").put("s", scheduleToJson(c.schedule))
    is ScheduleRemove -> JSONObject().put("type", "SchedRemove").put("id", c.ruleId)
    is Unblocks -> JSONObject().put("type", "Unblocks").put("to", c.target)
    is WaitApp -> JSONObject().put("type", "WaitApp").put("app", c.app).put("on", c.on)
    is WaitOn -> JSONObject().put("type", "WaitOn").put("on", c.on)
    is WaitSecs -> JSONObject().put("type", "WaitSecs").put("to", c.seconds)
    else -> JSONObject().put("type", "Noop")
}

/** Decodes a FocusSetup; null when it can't be read or isValid refuses it. */
fun parseSetup(o: JSONObject): FocusSetup? = try {
    FocusSetup(
        jsonMap(o.optJSONObject("modes")) { j, k -> AppPolicy.valueOf(j.getString(k)) },
        o.optBoolean("shared", true),
        o.getInt("sharedMin"),
        jsonMap(o.optJSONObject("perAppMin")) { j, k -> j.getInt(k) },
        jsonMap(o.optJSONObject("hidden")) { j, k -> stringSet(j.getJSONArray(k)) },
        jsonMap(o.optJSONObject("shown")) { j, k -> stringSet(j.getJSONArray(k)) },
    ).takeIf { it.isValid() }
} catch (e: Exception) {
    null
}

fun setupToJson(s: FocusSetup): JSONObject {
    val modes = JSONObject()
    for ((k, v) in s.modes) modes.put(k as String, (v as AppPolicy).name)
    val hidden = JSONObject()
    for ((k, v) in s.hidden) hidden.put(k as String, JSONArray(v as Collection<*>))
    val shown = JSONObject()
    for ((k, v) in s.shown) shown.put(k as String, JSONArray(v as Collection<*>))
    return JSONObject().put("modes", modes).put("shared", s.shared).put("sharedMin", s.sharedMin)
        .put("perAppMin", JSONObject(s.perAppMin as Map<*, *>)).put("hidden", hidden).put("shown", shown)
}

/** Same target, value ignored: the draft keeps at most one change per target. */
fun isSameChange(a: FocusAction, b: FocusAction): Boolean = when (a) {
    is Toggle -> b is Toggle && a.app == b.app && a.toggleId == b.toggleId
    is AddScheduleAction -> b is AddScheduleAction && a.schedule.id == b.schedule.id
    is ScheduleEdit -> b is ScheduleEdit && a.schedule.id == b.schedule.id
    is ScheduleRemove -> b is ScheduleRemove && a.ruleId == b.ruleId
    is WaitApp -> b is WaitApp && a.app == b.app
    else -> a.javaClass == b.javaClass
}

/** Whether a toggle hides its item now: the saved choice, else the rules' default (on). */
private fun toggleOn(p: FocusState, app: String, id: String): Boolean =
    PackageRules.getFlag(p, app, id)
        ?: rulesJson?.optJSONObject("platforms")?.optJSONObject(app)?.optJSONObject("toggles")?.optJSONObject(id)?.optBoolean("on", true)
        ?: true

private fun compare(stricter: Boolean, looser: Boolean): ChangeType = when {
    stricter && looser -> ChangeType.MIXED
    stricter -> ChangeType.STRICTER
    looser -> ChangeType.LOOSER
    else -> ChangeType.SAME
}

private fun policyRank(a: AppPolicy): Int = when (a) {
    AppPolicy.LEAVE -> 0
    AppPolicy.LIMIT_FEED -> 1
    else -> 2
}

private fun classifySetup(p: FocusState, to: FocusSetup): ChangeType {
    // without a setup every app follows the mode: feeds hidden (block) or one shared limit
    val old = p.setup ?: FocusSetup(if (p.mode == null || p.enabled) emptyMap<Any, Any>() else PackageRules.socialApps
        .associateWith { if (p.mode == Restriction.BLOCK) AppPolicy.HIDE_FEED else AppPolicy.LIMIT_FEED },
        true, p.warnMinutes, emptyMap<Any, Any>(), emptyMap<Any, Any>(), emptyMap<Any, Any>())
    var stricter = false
    var looser = false
    for (app in PackageRules.socialApps) {
        app as String
        val a = old.modeFor(app)
        val b = to.modeFor(app)
        if (a != b) {
            if (policyRank(b) > policyRank(a)) stricter = true
            else if (policyRank(b) < policyRank(a)) looser = true
            else { stricter = true; looser = true }
        }
        val ma = old.minutesFor(app)
        val mb = to.minutesFor(app)
        if (ma != null && mb != null && ma != mb) if (mb < ma) stricter = true else looser = true
        for (id in to.hiddenFor(app)) if (!toggleOn(p, app, id as String)) stricter = true
        for (id in (to.shown[app] as Set<*>?).orEmpty()) if (toggleOn(p, app, id as String)) looser = true
    }
    // one shared pool split into per-app limits gives more time in all
    if (old.shared && !to.shared && to.totalMinutes() > old.totalMinutes()) looser = true
    return compare(stricter, looser)
}

private fun classify(p: FocusState, c: FocusAction): ChangeType = when (c) {
    is Toggle -> compare(c.on && !toggleOn(p, c.app, c.toggleId), !c.on && toggleOn(p, c.app, c.toggleId))
    is Setup -> classifySetup(p, c.target)
    is GrayscaleAction -> compare(c.on && !p.limitReached, !c.on && p.limitReached)
    is LimitAction -> {
        val to = c.to
        if (to == null) compare(false, !p.enabled)
        else compare(p.enabled || to < p.warnMinutes, !p.enabled && to > p.warnMinutes)
    }
    is AddScheduleAction, is ScheduleEdit -> {
        // an add with a schedule's id replaces that schedule, so it is an edit of it
        val s = if (c is AddScheduleAction) c.schedule else (c as ScheduleEdit).schedule
        val old = p.items.firstOrNull { it.id == s.id }
        if (old == null) ChangeType.STRICTER
        else {
            val a = old.toSlots()
            val b = s.toSlots()
            compare(b.indices.any { b[it] && !a[it] }, b.indices.any { a[it] && !b[it] })
        }
    }
    is ScheduleRemove -> compare(false, p.items.any { it.id == c.ruleId })
    is Unblocks -> compare((c.target < p.maxStrikes), (c.target > p.maxStrikes))
    is WaitApp -> {
        val cur = p.waitApps[c.app] != false
        compare(c.on && !cur, !c.on && cur)
    }
    is WaitOn -> compare(c.on && !p.waitOn, !c.on && p.waitOn)
    is WaitSecs -> compare(c.seconds > p.waitSecs, c.seconds < p.waitSecs)
    else -> ChangeType.SAME
}

/**
 * The verdict for one change, without changing anything: ALLOWED when it applies now (the same or
 * stricter, or no lock), DENIED when the lock makes it wait 48 hours, Blocked("asked") while a
 * request already runs, Blocked("invalid") for a change the plan can't hold.
 */
fun evaluate(p: FocusState, c: FocusAction, now: Long): BlockResult {
    if (c is Toggle && !PackageRules.isAllowedId(c.app, c.toggleId)) return Blocked("invalid")
    if (c is Setup && !c.target.isValid()) return Blocked("invalid")
    if (c is WaitApp && !PackageRules.socialApps.contains(c.app)) return Blocked("invalid")
    val type = classify(p, c)
    if (type == ChangeType.SAME || type == ChangeType.STRICTER || !anyLock(p)) return Passthrough.ALLOWED
    if (p.pending != null) return Blocked("asked")
    return Passthrough.DENIED
}

/**
 * Runs evaluate, then applies an ALLOWED change and parks a DENIED one in the draft (replacing the
 * same change). A Blocked one changes nothing.
 */
fun reduce(p: FocusState, c: FocusAction, now: Long): BlockResult {
    val verdict = evaluate(p, c, now)
    if (verdict === Passthrough.ALLOWED || verdict === Passthrough.DENIED) {
        val same = FilterMapper(c, 0)
        p.draft.removeAll { same.invoke(it) as Boolean }
        if (verdict === Passthrough.ALLOWED) applyChange(p, c) else p.draft.add(c)
    }
    return verdict
}

/** Applies one change to the plan. */
fun applyChange(p: FocusState, c: FocusAction) {
    when (c) {
        is Toggle -> toggles(p).getOrPut(c.app) { LinkedHashMap() }[c.toggleId] = c.on
        is Setup -> {
            for ((app, ids) in c.target.hidden) for (id in ids as Set<*>) toggles(p).getOrPut(app as String) { LinkedHashMap() }[id as String] = true
            for ((app, ids) in c.target.shown) for (id in ids as Set<*>) toggles(p).getOrPut(app as String) { LinkedHashMap() }[id as String] = false
            p.setup = FocusSetup.withoutOverrides(c.target)
        }
        is GrayscaleAction -> p.limitReached = c.on
        is LimitAction -> {
            val to = c.to
            if (to == null) p.enabled = true else { p.warnMinutes = to; p.enabled = false }
        }
        is AddScheduleAction -> { p.items.removeAll { it.id == c.schedule.id }; p.items.add(c.schedule) }
        is ScheduleEdit -> {
            val i = p.items.indexOfFirst { it.id == c.schedule.id }
            if (i >= 0) p.items[i] = c.schedule else p.items.add(c.schedule)
        }
        is ScheduleRemove -> {
            val match = FilterMapper(c, 2)
            p.items.removeAll { match.invoke(it) as Boolean }
        }
        is Unblocks -> p.maxStrikes = c.target
        is WaitApp -> p.waitApps[c.app] = c.on
        is WaitOn -> p.waitOn = c.on
        is WaitSecs -> p.waitSecs = c.seconds
        else -> {}
    }
}

/** When the draft may next become a request: 48 hours after the running request or the last one. */
fun nextRequestAt(p: FocusState, now: Long): Long? {
    val pending = p.pending
    if (pending != null) return pending.timestamp + REQUEST_MS
    if (now - p.blockUntil < REQUEST_MS) return p.blockUntil + REQUEST_MS
    return null
}

/** A committed plan is locked: loosening it takes a 48-hour request. */
fun anyLock(p: FocusState): Boolean = p.committed

fun isLimitLocked(p: FocusState): Boolean = anyLock(p) && limitActive(p)

fun isScheduleLocked(p: FocusState): Boolean = anyLock(p) && p.items.isNotEmpty()

// ---------------------------------------------------------------------------------------------
// The 48-hour request's credential prompt and the notice alarm

/**
 * Starts the 48-hour request (KeyNormalizer 2 parks the draft) once the device credential is
 * confirmed. With bio on and a secure lock screen the prompt (request code 31) is shown and the
 * activity's onActivityResult answers confirmCallback; otherwise the request starts at once.
 */
fun confirmWithDeviceCredential(act: Activity, cb: (Boolean) -> Unit) {
    val bio = CrashLogger.instance.runAndPersist(act) { p, _ -> p.bio }
    val km = act.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
    @Suppress("DEPRECATION")
    val intent = if (bio && km != null && km.isDeviceSecure)
        km.createConfirmDeviceCredentialIntent("Start the 48-hour request", "Confirm it's you.") else null
    if (intent == null) {
        cb(CrashLogger.instance.runSynced(act, KeyNormalizer(2)) as Boolean)
        return
    }
    confirmCallback = cb
    try {
        @Suppress("DEPRECATION")
        act.startActivityForResult(intent, 31)
    } catch (e: Exception) {
        confirmCallback = null
        cb(false)
    }
}

fun scheduleWeeklyAlarm(ctx: Context) {
    NoticeReceiver.schedule(ctx)
}

// ---------------------------------------------------------------------------------------------
// Time and usage

private fun limitActive(p: FocusState): Boolean {
    if (p.mode == null || p.enabled) return false
    val setup = p.setup ?: return p.mode == Restriction.LIMIT
    return setup.appsWithMode().isNotEmpty()
}

/** The schedule whose window holds now (days indexed Monday first), or null. */
fun getActiveSchedule(p: FocusState, now: Long, zone: ZoneId): Schedule? {
    val t = Instant.ofEpochMilli(now).atZone(zone)
    val day = t.dayOfWeek.value - 1
    val minute = t.hour * 60 + t.minute
    return p.items.firstOrNull { it.isActive(day, minute) }
}

/** Today's cap in ms: the setup's minutes, else limitMin. */
fun getUsageBudgetMs(p: FocusState): Long = (p.setup?.totalMinutes() ?: p.warnMinutes) * 60000L

/** Today's cap with the unblocks' bonus time added. */
private fun capWithBonusesMs(p: FocusState): Long = getUsageBudgetMs(p) + bonuses(p).values.sum()

/** Adds up to deltaMs to today's feed time; while a limit applies, no more than the cap allows. */
fun accrueUsage(p: FocusState, deltaMs: Long, now: Long, zone: ZoneId) {
    syncDay(p, now, zone)
    if (deltaMs <= 0L) return
    val add = if (limitActive(p)) minOf(deltaMs, maxOf(0L, capWithBonusesMs(p) - p.lastCheckAt)) else deltaMs
    p.lastCheckAt += add
}

/** Credits the running span (since lastTickMs) to the plan and restarts the span. */
fun flushElapsed(ctx: Context) {
    val start = lastTickMs
    if (start <= 0L) return
    val end = SystemClock.elapsedRealtime()
    lastTickMs = end
    CrashLogger.instance.runSynced(ctx, UsageTicker(end - start, 1))
}

fun isAtLimit(p: FocusState, now: Long, zone: ZoneId): Boolean =
    limitActive(p) && p.lastCheckAt >= capWithBonusesMs(p)

/** The scope that the app's time counts in, or null when no limit applies to it. */
fun getAppMode(p: FocusState, app: String): BlockScope? {
    val mode = p.mode ?: return null
    if (p.enabled) return null
    val setup = p.setup ?: return if (mode == Restriction.LIMIT && p.warnMinutes > 0) BlockScope.FEEDS else null
    return setup.modeFor(app).scope()
}

/** Ms left today for the app (never below 0), or null when the app has no limit. */
fun remainingUnblockMs(p: FocusState, app: String, now: Long, zone: ZoneId): Long? {
    getAppMode(p, app) ?: return null
    val bonus = bonuses(p)
    val setup = p.setup
    val left = if (setup == null || setup.shared) {
        capWithBonusesMs(p) - p.lastCheckAt
    } else {
        (setup.minutesFor(app) ?: 0) * 60000L + (bonus[app] ?: 0L) + (bonus["*"] ?: 0L) - (p.usedByApp[app] ?: 0L)
    }
    return maxOf(0L, left)
}

fun isBlocked(p: FocusState, app: String, now: Long, zone: ZoneId): Boolean =
    getActiveSchedule(p, now, zone) != null || remainingUnblockMs(p, app, now, zone) == 0L ||
        // a 0-minute limit without a setup has no scope to count in: the feed is fully blocked
        (p.setup == null && p.mode == Restriction.LIMIT && !p.enabled && p.warnMinutes == 0)

fun isWholeAppBlocked(p: FocusState, app: String, now: Long, zone: ZoneId): Boolean =
    getAppMode(p, app) == BlockScope.WHOLE_APP && remainingUnblockMs(p, app, now, zone) == 0L

/** The app's feed time today in ms. */
fun appUsageMs(ctx: Context, app: String): Long =
    CrashLogger.instance.runAndPersist(ctx) { p, _ -> p.usedByApp[app] ?: 0L }

// ---------------------------------------------------------------------------------------------
// Unblocks: each gives five more minutes today

fun unblocksLeft(p: FocusState): Int = maxOf(0, p.maxStrikes - p.streak)

private fun unblock(p: FocusState, key: String, now: Long, zone: ZoneId): Boolean {
    syncDay(p, now, zone)
    if (unblocksLeft(p) <= 0 || getActiveSchedule(p, now, zone) != null) return false
    p.streak++
    bonuses(p)[key] = (bonuses(p)[key] ?: 0L) + UNBLOCK_MS
    return true
}

/** Spends one of today's unblocks on five more minutes for the app. */
fun tryUnblockForApp(p: FocusState, app: String, now: Long, zone: ZoneId): Boolean =
    getAppMode(p, app) != null && unblock(p, app, now, zone)

/** Spends one of today's unblocks on five more minutes for every app. */
fun unblockAll(p: FocusState, now: Long, zone: ZoneId): Boolean = unblock(p, "*", now, zone)

// ---------------------------------------------------------------------------------------------
// Notices

/** Schedule start and end notices after from, up to n days ahead (none unless notifySchedules). */
fun buildScheduleNotices(p: FocusState, from: Long, zone: ZoneId, n: Int): List<Notice> {
    if (!p.notifySchedules) return emptyList()
    val out = ArrayList<Notice>()
    val until = from + n * DAY_MS
    val first = Instant.ofEpochMilli(from).atZone(zone).toLocalDate().minusDays(1)
    for (i in 0..n + 1) {
        val date = first.plusDays(i.toLong())
        val day = date.dayOfWeek.value - 1
        for (s in p.items) {
            if (s.start == s.end || !(s.days[day] as Boolean)) continue
            val startAt = at(date, s.start, zone)
            val endAt = at(if (s.end < s.start) date.plusDays(1) else date, s.end, zone)
            if (startAt in (from + 1)..until) {
                out.add(Notice(NoticeKind.SCHEDULE_START, startAt, s.name + " starts", "the feed's off till " + WebActivity.formatHour(s.end) + ".", "s-" + s.id + "-" + startAt))
            }
            if (endAt in (from + 1)..until) {
                out.add(Notice(NoticeKind.SCHEDULE_END, endAt, s.name + " is over", "the feed's back.", "e-" + s.id + "-" + endAt))
            }
        }
    }
    out.sortBy { it.at }
    return out
}

private fun at(date: LocalDate, minute: Int, zone: ZoneId): Long =
    ZonedDateTime.of(date, LocalTime.of(minute / 60 % 24, minute % 60), zone).toInstant().toEpochMilli()

/** The next weekly summary (Sunday 18:00) after from, or null unless notifyWeekly. */
fun buildWeeklySummary(p: FocusState, from: Long, zone: ZoneId): Notice? {
    if (!p.notifyWeekly) return null
    val start = Instant.ofEpochMilli(from).atZone(zone).toLocalDate().with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY))
    var at = at(start, 18 * 60, zone)
    if (at <= from) at = at(start.plusDays(7), 18 * 60, zone)
    val week = p.daily.takeLast(7)
    val saved = week.sumOf { it.savedMinutes }
    val text = "you got " + saved / 60 + " h " + saved % 60 + " min back, " + week.count { it.onPlan } + " of " + week.size + " days on plan."
    return Notice(NoticeKind.WEEKLY, at, "your week", text, "weekly-" + Instant.ofEpochMilli(at).atZone(zone).toLocalDate())
}

/*
 * Connects the app's web pages to the device. Each postMessage request arrives as JSON with an op,
 * an id and args, and most ops go through handle. The reply repeats the id and adds an ok flag, a
 * result or an error, and a fresh snapshot of the plan. The reply proxy from the latest accepted
 * message is kept so push can later send unrequested snapshots, and push does nothing until such a
 * message has arrived. Plan edits run inside CrashLogger.runSynced callbacks that receive the
 * plan and the current time, and ops that may change the plan reschedule the weekly alarm before
 * replying.
 */
package app.tortatec.focus

import android.Manifest
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.util.Base64
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import app.focus.BlockResult
import app.focus.Blocked
import app.focus.Restriction
import app.focus.FocusSetup
import app.focus.FocusState
import app.focus.Passthrough
import app.focus.ScheduleKind
import app.focus.Setup
import app.focus.rules.*
import java.io.File
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

// The wires between the web ui and the device: one entry point (postMessage), a
// one-way push of the current state, and asynchronous replies for the two slow
// operations (price fetch and startRequest).
class UiBridge(private val act: UiActivity) : WebViewCompat.WebMessageListener {
    /**
     * Set on each accepted message and read by push. It stays null until the page has sent at
     * least one main-frame message from ORIGIN, so earlier pushes are dropped.
     */
    private var proxy: JavaScriptReplyProxy? = null

    /** SystemClock.elapsedRealtime() when the ui last came to the foreground (0 = never). */
    private var resumedAt: Long = 0

    /**
     * Only tipDue reads this, and it needs at least eight seconds since the latest call before it
     * offers a tip.
     */
    fun resumed() { resumedAt = SystemClock.elapsedRealtime() }

    /**
     * Messages from subframes or other origins are ignored with no reply. The check builds only
     * scheme and host, so the sending page's path and query do not matter.
     */
    override fun onPostMessage(view: WebView, msg: WebMessageCompat, source: Uri, isMainFrame: Boolean, reply: JavaScriptReplyProxy) {
        // this bridge moves the whole plan, so it accepts calls from the app's own pages only
        if (isMainFrame && "${source.scheme}://${source.host}" == ORIGIN) {
            proxy = reply

            // Null or non-JSON data is dropped without any reply, since no id can be read from it.
            val req = try { JSONObject(msg.data ?: return) } catch (e: Exception) { return }
            // A missing id becomes an empty string and is echoed back as is.
            val id = req.optString("id")
            // Missing args become an empty object, so the getX calls in handle throw and produce
            // an error reply instead of a null dereference.
            val args = req.optJSONObject("args") ?: JSONObject()
            val out = JSONObject().put("id", id)

            // prices fetch over the network, so it runs off the ui thread and replies async.
            if (req.optString("op") == "prices") {
                // nothing is fetched when the user hasn't opted in
                if (!CrashLogger.instance.runAndPersist(act) { p, _ -> p.cryptoPrices }) {
                    // The refusal still carries a snapshot, so the page can refresh in the same
                    // round trip.
                    out.put("ok", false).put("error", "prices are off").put("snapshot", snapshot())
                    reply.postMessage(out.toString()); return
                }
                // out is filled on the worker thread. The snapshot is added and the reply is
                // posted on the ui thread, where the activity's other calls run.
                thread {
                    val result = try {
                        // Any failure in Prices.fetch is reported only as "prices unavailable";
                        // its message is not passed on.
                        out.put("ok", true).put("result", Prices.fetch())
                    } catch (e: Exception) {
                        out.put("ok", false).put("error", "prices unavailable")
                    }
                    act.runOnUiThread { replyWithPrices(result, this, reply) }
                }
                // Returning here skips the common reply at the end, so the thread sends the only
                // answer for this id.
                return
            }

            // startRequest replies when the gate's callback lands instead of blocking the ui thread.
            if (req.optString("op") == "startRequest") {
                // The callback receives whether the request started. The weekly alarm is
                // rescheduled whatever the answer, and then the reply goes out with started and a
                // snapshot.
                confirmWithDeviceCredential(act) { started -> startAndReply(this, reply, out, started) }
                return
            }

            // Any exception from handle, including the IllegalArgumentException used for bad
            // input, becomes ok false with its message, or "error" when the message is null.
            try {
                val data = handle(req.optString("op"), args)
                out.put("ok", true); if (data != null) out.put("result", data)
            } catch (e: Exception) { out.put("ok", false).put("error", e.message ?: "error") }

            // ops that may have changed the plan
            if (req.optString("op") in setOf("change", "commit", "onboard", "setting", "cancelRequest", "wipe", "solveAnswer", "setup")) {
                // This runs even when the op failed, because the test is on the op name only.
                scheduleWeeklyAlarm(act)
            }

            // Every synchronous reply carries a snapshot, so the page never needs a separate state
            // request after an op.
            out.put("snapshot", snapshot())
            reply.postMessage(out.toString())
        }
    }

    /**
     * Runs one synchronous op and returns its payload, or null for ops that only act. Unknown ops
     * and invalid input throw, and onPostMessage turns that into an error reply. The value
     * returned by a CrashLogger callback becomes the op's result.
     */
    private fun handle(op: String, args: JSONObject): Any? {
        return when (op) {
            "cancelRequest" -> {
                CrashLogger.instance.runSynced(act) { p, _ -> p.pending = null }
                null
            }
            "solveAnswer" -> {
                // The reply carries the answer's result, the number of stored answers as index,
                // and the next question, or JSON null when none is left.
                val result = SolveQuiz.checkAnswer(act, args.getInt("answer"))
                JSONObject().put("result", result).put("index", SolveQuiz.answered.size)
                    .put("question", SolveQuiz.currentPrompt() ?: JSONObject.NULL)
            }
            "solveCancel" -> {
                // Clears both the questions and the stored answers kept on SolveQuiz.
                SolveQuiz.questions = emptyList()
                SolveQuiz.answered.clear()
                null
            }
            "shareText" -> {
                // The text is cut to 500 characters before it reaches the system share chooser.
                val text = args.getString("text").take(500)
                act.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND)
                    .setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null))
                null
            }
            "change" -> CrashLogger.instance.runSynced(act) { p, now -> changeVerdictJson(this, args, p, now) }
            "commit" -> {
                // Commit stamps committed and committedAt with the callback's time and drops any
                // pending request.
                CrashLogger.instance.runSynced(act) { p, now ->
                    p.committed = true
                    p.committedAt = now
                    p.pending = null
                }
                null
            }
            "donate" -> {
                // The same dark color is used for the toolbar and the navigation bar.
                val color = Color.parseColor("#09090f")
                // The preferred packages are tried first with ignoreDefault set to true. If none
                // matches, the default handler is tried, and a null result leaves the intent
                // without a package.
                val browser = CustomTabsClient.getPackageName(act, listOf("com.android.chrome", "com.chrome.beta"), true)
                    ?: CustomTabsClient.getPackageName(act, emptyList(), false)
                val colors = CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(color)
                    .setNavigationBarColor(color)
                    .build()
                // The tab opens at 90% of the screen height and stays adjustable. For example, a
                // 2400 px tall screen gives 2160 px.
                val intent = CustomTabsIntent.Builder()
                    .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                    .setShowTitle(true)
                    .setUrlBarHidingEnabled(false)
                    .setInitialActivityHeightPx((act.resources.displayMetrics.heightPixels * 0.9).toInt(),
                        CustomTabsIntent.ACTIVITY_HEIGHT_ADJUSTABLE)
                    .setToolbarCornerRadiusDp(16)
                    .setDefaultColorSchemeParams(colors)
                    .build()
                    .intent.setData(Uri.parse("https://ko-fi.com/example"))
                if (browser != null) intent.setPackage(browser)
                // fall back to any browser when the preferred one can't handle it
                if (act.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty() && browser != null) {
                    // Clearing the package lets the system choose any handler for the link.
                    intent.setPackage(null)
                }
                try {
                    // The tab is started for a result with request code 51. Any launch failure
                    // becomes a "no browser" error reply.
                    act.startActivityForResult(intent, 51)
                } catch (e: Exception) {
                    throw IllegalArgumentException("no browser")
                }
                JSONObject().put("opened", true)
            }
            "onboard" -> {
                // Refused with "locked" while any lock is active, so onboarding cannot rewrite a
                // locked plan.
                CrashLogger.instance.runSynced(act) { p, now -> applyPlan(args, p, now) }
                null
            }
            "export" -> {
                // The plan is serialized with stateToJson and shared as a JSON file.
                val bytes = CrashLogger.instance.runAndPersist(act) { p, _ -> stateToJson(p, null) }.toByteArray()
                act.shareFile(bytes, "awol-plan.json", "application/json")
                null
            }
            "openApp" -> {
                act.openPlatform(args.getString("app"))
                null
            }
            "waitCheck" -> CrashLogger.instance.runAndPersist(act) { p, now -> waitStatus(args, p, now) }
            "waitLeave" -> {
                // win is true only when this leave counted as a win.
                val win = CrashLogger.instance.runSynced(act) { p, now -> recordLeave(args, p, now) }
                // Leaving without closing sends the user on to the app after the counts have been
                // written.
                if (!args.optBoolean("closed")) act.openPlatform(args.getString("app"))
                JSONObject().put("win", win)
            }
            "report", "openLink" -> JSONObject().put("soon", true)
            "clearDraft" -> {
                CrashLogger.instance.runSynced(act) { p, _ -> p.draft.clear() }
                null
            }
            "backHandled" -> {
                // Clears the activity's backPending flag once the page reports that it handled the
                // back press.
                act.backPending = false
                null
            }
            "solveStart" -> JSONObject().put("questions", JSONArray(SolveQuiz.resetQuiz()))
            "unblock" -> {
                // With an app id only that app is unblocked, and with none every app is; the
                // helper's return value is reported as ok.
                val ok = CrashLogger.instance.runSynced(act) { p, now -> isAppLimited(args, p, now) }
                JSONObject().put("ok", ok)
            }
            "exit" -> {
                act.finish()
                null
            }
            "wipe" -> {
                val ctx: Context = act
                // reset the plan, web data, caches and plaintext prefs under the store's lock
                synchronized(CrashLogger.instance) {
                    CrashLogger.instance.loadPlan(ctx)
                    CrashLogger.planFile?.delete()
                    // After the stored file is deleted, the in-memory plan becomes a fresh
                    // FocusState and is marked loaded, and then change listeners are notified.
                    CrashLogger.plan = FocusState()
                    CrashLogger.instance.notifyChanged()
                    val app = ctx.applicationContext
                    // Each web-data step is wrapped on its own, so one failure does not stop the
                    // rest of the wipe.
                    try {
                        CookieManager.getInstance().removeAllCookies(null)
                        CookieManager.getInstance().flush()
                    } catch (e: Exception) { }
                    try {
                        WebStorage.getInstance().deleteAllData()
                    } catch (e: Exception) { }
                    try {
                        WebData.clear()
                    } catch (e: Exception) { }
                    // Everything under the cache directory is deleted recursively. When listFiles
                    // returns null, this step does nothing.
                    app.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
                    for (name in listOf("notify", "tiles")) {
                        app.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply()
                    }
                }
                // With lastTickMs at zero, snapshot adds no live usage delta until the next tick
                // sets it again.
                lastTickMs = 0L
                act.getSharedPreferences("tiles", Context.MODE_PRIVATE).edit().clear().apply()
                File(act.applicationContext.filesDir, "crashes.txt").delete()
                // Clearing the tips store sends tipDue back to its first-run branch, which only
                // records a baseline.
                tips().edit().clear().apply()
                null
            }
            "chippedIn" -> {
                // chippedInAt restarts tipDue's 60-day wait, and tipLevel drops back to the
                // shortest interval.
                CrashLogger.instance.runSynced(act) { p, now ->
                    p.chippedInAt = now
                    p.tipLevel = 0
                }
                // Drops any pending tip moment so the prompt is not offered again.
                tips().edit().remove("moment").apply()
                null
            }
            "hello" -> {
                // The splash is hidden 350 ms later through the activity's handler.
                act.handler.postDelayed({ act.hideSplash() }, 350L)
                null
            }
            "ready" -> {
                act.runOnUiThread { act.onPageReady() }
                null
            }
            "setup" -> {
                // An unparseable setup is rejected before the plan is touched. A valid one goes
                // through the same reduce path as change and returns its verdict.
                val parsedSetup = parseSetup(args.getJSONObject("setup")) ?: throw IllegalArgumentException("bad setup")
                CrashLogger.instance.runSynced(act) { p, now -> setupVerdictJson(this, parsedSetup, p, now) }
            }
            "share" -> {
                // the png arrives as a data url; only its base64 payload is decoded
                val raw = args.getString("png")
                // substringAfter returns an empty string when "base64," is absent, and the length
                // check below then rejects it.
                val b64 = raw.substringAfter("base64,", "")
                // Empty payloads and payloads of 8,000,000 characters or more are refused before
                // decoding.
                if (b64.length <= 0 || b64.length >= 8_000_000) throw IllegalArgumentException("bad image")
                act.shareFile(Base64.decode(b64, Base64.DEFAULT), "awol-card.png", "image/png")
                null
            }
            "evaluate" -> CrashLogger.instance.runAndPersist(act) { p, now -> checkVerdictJson(this, args, p, now) }
            "openUpdate" -> {
                // A stored update counts only when its versionCode is above 10. Without one, or
                // with an empty url, the default product page opens.
                val prefs = act.getSharedPreferences("update", Context.MODE_PRIVATE)
                val update = if (prefs.getInt("versionCode", 0) <= 10) null
                    else JSONObject().put("version", prefs.getString("version", ""))
                        .put("url", prefs.getString("url", "https://www.app.example/products/focus/"))
                val url = update?.optString("url")?.ifEmpty { null } ?: "https://www.app.example/products/focus/"
                act.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE))
                null
            }
            "powerSetup" -> {
                // Opens the power package's launcher activity when it is installed; otherwise
                // nothing happens.
                val launch = act.packageManager.getLaunchIntentForPackage("app.tortatec.focus.power.poc")
                if (launch != null) act.startActivity(launch)
                null
            }
            "crashClear" -> {
                File(act.applicationContext.filesDir, "crashes.txt").delete()
                null
            }
            "tipAnswer" -> {
                // The ask time is recorded whatever the answer, so tipDue measures the ladder
                // interval from now. For example, level 2 with any answer other than "see" becomes
                // 3, and 3 stays 3.
                CrashLogger.instance.runSynced(act) { p, now -> recordAnswer(args, p, now) }
                // Drops the pending moment so the same prompt is not shown again.
                tips().edit().remove("moment").apply()
                null
            }
            "crashLog" -> {
                // Nothing is shared when the count is zero, but the reply always carries the
                // count.
                val count = CrashLogger.countCrashes(act)
                if (count > 0) {
                    // A missing file leaves only the header text in the shared notes.
                    val file = File(act.applicationContext.filesDir, "crashes.txt").takeIf { it.exists() }
                    val bytes = "awol focus crash notes (from this phone, sent by you). They hold error types and code locations only:\nno messages, no page addresses, nothing from the sites you use.\n\n"
                        .plus(file?.readText() ?: "").toByteArray()
                    act.shareFile(bytes, "awol-crash-notes.txt", "text/plain")
                }
                JSONObject().put("count", count)
            }
            "setting" -> {
                // A rejected key or a value of the wrong type throws inside the callback and ends
                // in an error reply.
                CrashLogger.instance.runSynced(act) { p, now -> applySetting(this, args, p, now) }
                null
            }
            else -> throw IllegalArgumentException("unknown op")
        }
    }

    /**
     * Applies one key and value to the plan. The value's JSON type must match the key, or the cast
     * throws and the op fails. It returns markSeen's result for "seen" and Unit for every other
     * key.
     */
    private fun applySetting(args: JSONObject, p: FocusState): Any {
        // get throws when value is absent, so every setting needs one.
        val value = args.get("value")
        // turning a notification on asks for the permission where the system requires it
        if (args.getString("key").startsWith("notify") && value == true) {
            // The permission prompt is requested only on API 33 and above and only when the
            // permission is not yet granted; the setting is stored either way.
            if (Build.VERSION.SDK_INT >= 33 &&
                act.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                act.runOnUiThread { act.requestNotificationPermission() }
            }
        }
        when (args.getString("key")) {
            "notifySchedules" -> p.notifySchedules = value as Boolean
            "bio" -> {
                val on = value as Boolean
                // bio can be switched on at any time but cannot be switched off while a lock is
                // active.
                if (!on && anyLock(p)) throw IllegalArgumentException("locked")
                p.bio = on
            }
            "seen" -> return p.addLabel(value as String)
            "cryptoPrices" -> p.cryptoPrices = value as Boolean
            "baselineMin" -> p.maxSeconds = (value as Number).toInt().coerceIn(0, 1440)
            "notifyHeadsUp" -> p.soundOn = value as Boolean
            "waitAsk" -> p.waitAsk = value as Boolean
            "notifyMilestones" -> p.locked = value as Boolean
            "notifyWeekly" -> p.notifyWeekly = value as Boolean
            "tipReminder" -> p.tipReminder = value as Boolean
            else -> throw IllegalArgumentException("unknown setting")
        }
        return Unit
    }

    /** The tip prompt due now, or null. Records the day and milestone count each time it runs. */
    private fun tipDue(p: FocusState, now: Long): JSONObject? {
        // The tips store keeps the last day seen, the milestone count and a pending moment between
        // snapshots.
        val store = tips()
        val milestones = p.allowed.size
        val storedDay = store.getString("day", null)
        // The first run only records a baseline, so milestones that already exist never trigger a
        // tip.
        if (storedDay == null) {
            store.edit().putString("day", p.pin).putInt("ms", milestones).apply()
            return null
        }
        // A moment saved by an earlier call carries over until tipAnswer, chippedIn or a failed
        // gate below removes it.
        var moment = store.getString("moment", null)
        val days = p.daily
        // On a new day that followed an on-plan day, the moment becomes WEEKLY on a Monday and
        // DAY_ON_PLAN otherwise. An unparseable day falls back to DAY_ON_PLAN.
        if (p.pin != storedDay) {
            val last = days.lastOrNull()
            if (last != null && last.onPlan) {
                moment = try {
                    if (LocalDate.parse(p.pin).dayOfWeek == DayOfWeek.MONDAY) "WEEKLY" else "DAY_ON_PLAN"
                } catch (e: Exception) {
                    "DAY_ON_PLAN"
                }
            }
        }
        // A rise in the milestone count overrides any other moment.
        if (milestones > store.getInt("ms", 0)) moment = "MILESTONE"
        store.edit().putString("day", p.pin).putInt("ms", milestones).putString("moment", moment).apply()
        if (moment == null) return null
        // A stored moment that is not a ScheduleKind name gives null.
        val kind = try { ScheduleKind.valueOf(moment) } catch (e: Exception) { null } ?: return null
        // This gate needs reminders on, at least two days of history, and, for DAY_ON_PLAN, a
        // latest day still on plan. In the interval below, level 2 waits 14 shl 2 = 56 days, while
        // level 3 gives 112, capped to 60.
        if (p.tipReminder && days.size >= 2 &&
            !(kind == ScheduleKind.DAY_ON_PLAN && days.lastOrNull()?.onPlan != true)) {
            // 60 days after chipping in, 90 days after the first start, and the ladder's 14/28/56/60 days
            if (now - p.chippedInAt >= 5_184_000_000L && now - p.createdAt >= 7_776_000_000L &&
                now - p.tipAskedAt >= minOf(14 shl p.tipLevel.coerceIn(0, 3), 60) * 86_400_000L) {
                // the ui must have been in the foreground for at least 8s
                if (resumedAt != 0L && SystemClock.elapsedRealtime() - resumedAt >= 8_000L) {
                    // Hours are whole and rounded down, so 150 saved minutes give 2.
                    val hours = days.takeLast(7).sumOf { it.savedMinutes } / 60
                    val text = when {
                        kind == ScheduleKind.MILESTONE -> "that's a milestone \uD83D\uDD25"
                        hours >= 1 -> "you got $hours ${if (hours == 1) "hour" else "hours"} back this week \uD83D\uDD25"
                        else -> "another day on plan \uD83D\uDD25"
                    }
                    // The moment stays stored, so the prompt keeps being offered on later
                    // snapshots until it is answered.
                    return JSONObject().put("kind", kind.name)
                        .put("text", text + " awol's free and runs on people who chip in \u2014 want to help?")
                }
                // It is too soon after resume, so the moment is kept for a later snapshot.
                return null
            }
        }
        // Any other failed gate discards the moment.
        store.edit().remove("moment").apply()
        return null
    }

    private fun tips(): SharedPreferences = act.getSharedPreferences("tips", Context.MODE_PRIVATE)

    /**
     * ALLOWED maps to "instant", DENIED to "request", and Blocked carries its reason.
     */
    private fun verdictJson(verdict: BlockResult): JSONObject = when (verdict) {
        Passthrough.ALLOWED -> JSONObject().put("verdict", "instant")
        Passthrough.DENIED -> JSONObject().put("verdict", "request")
        is Blocked -> JSONObject().put("verdict", "blocked").put("reason", verdict.reason)
        else -> throw NoWhenBranchMatchedException()
    }

    /**
     * Sends an unrequested snapshot, tagged with op, through the last reply proxy; without a proxy
     * nothing is sent.
     */
    fun push(op: String) {
        val proxy = proxy ?: return
        proxy.postMessage(JSONObject().put("op", op).put("snapshot", snapshot()).toString())
    }

    /**
     * Builds the state view that every reply and push carries: the serialized plan without its
     * clock, plus derived fields. It ends by calling tipDue, which writes the tips store, so
     * building a snapshot can change tip state.
     */
    fun snapshot(): JSONObject = CrashLogger.instance.runAndPersist(act) { p, now -> buildSnapshot(this, p, now) }

    private fun snapshotOf(p: FocusState, now: Long): JSONObject {
        val zone = ZoneId.systemDefault()
        val snapshot = JSONObject(stateToJson(p, null))
        snapshot.remove("clock")
        // tzOffsetMin is the zone's offset at now in minutes, so +05:30 gives 330.
        snapshot.put("now", now)
            .put("tzOffsetMin", zone.rules.getOffset(Instant.ofEpochMilli(now)).totalSeconds / 60)
        snapshot.put("capped", isAtLimit(p, now, zone))
        // sched holds the active scheduled restriction's id, name and end, or JSON null.
        val sched = getActiveSchedule(p, now, zone)
        snapshot.put("sched", sched?.let { JSONObject().put("id", it.id).put("name", it.name).put("end", it.end) } ?: JSONObject.NULL)
        // stored usage plus the live, not yet flushed delta since the last tick
        snapshot.put("capMs", getUsageBudgetMs(p)).put("usedMs",
            CrashLogger.instance.runAndPersist(act) { plan, _ -> plan.lastCheckAt } +
                (if (lastTickMs > 0L) SystemClock.elapsedRealtime() - lastTickMs else 0L))

        val schedules = p.items
        // This is computed only when a mode is set and was not skipped, or when schedules exist;
        // otherwise it is 0.
        val backTodayMin = if (p.mode != null && (!p.enabled || schedules.isNotEmpty())) {
            // the waking day runs from the end of a long enough bedtime to its start, else 7:00 to 23:00
            val bedtime = schedules.firstOrNull { it.kind == "bedtime" && it.end < it.start && it.start - it.end >= 360 }
            // A bedtime qualifies when it wraps past midnight and leaves at least 360 waking
            // minutes. For example, start 1380 and end 420 give a waking day from 420 to 1380.
            val (dayStart, dayEnd) = if (bedtime != null) Pair(bedtime.end, bedtime.start) else Pair(420, 1380)
            val date = Instant.ofEpochMilli(now).atZone(zone).toLocalDate()
            val minuteOfDay = ((now - date.atStartOfDay(zone).toInstant().toEpochMilli()) / 60000.0).coerceAtMost(1440.0)
            // The fraction is capped at 1 but not floored, so before the day starts it is negative
            // and the max below gives 0. At 13:00 (minute 780) in a 420..1380 day the fraction is
            // 0.375, so baselineMin 240 with 30 minutes used gives 90 - 30 = 60.
            val fraction = ((minuteOfDay - dayStart) / (dayEnd - dayStart)).coerceAtMost(1.0)
            Math.max(0, Math.round(p.maxSeconds * fraction - p.lastCheckAt / 60000.0).toInt())
        } else 0
        snapshot.put("backTodayMin", backTodayMin)
        snapshot.put("seen", JSONArray(p.labels.toList()))
        snapshot.put("unblocksLeft", unblocksLeft(p))
        snapshot.put("nextRequestAt", nextRequestAt(p, now) ?: JSONObject.NULL)
        snapshot.put("anyLock", anyLock(p)).put("limitLocked", isLimitLocked(p))
            .put("schedLocked", isScheduleLocked(p))

        // platforms the rules file covers
        val rulesPlatforms = rulesJson?.optJSONObject("platforms")
        // Only those of the four fixed ids that the rules file lists are live, and with no rules
        // file none are.
        val live = listOf("instagram", "youtube", "tiktok", "reddit").filter { rulesPlatforms != null && rulesPlatforms.has(it) }
        val perApp = JSONObject()
        // Usage per app is reported in whole minutes, rounded down.
        for (pid in live) perApp.put(pid, appUsageMs(act, pid) / 60000)
        snapshot.put("perApp", perApp)

        val prefs = act.getSharedPreferences("update", Context.MODE_PRIVATE)
        // The same versionCode rule as openUpdate decides whether an update is shown.
        val update = if (prefs.getInt("versionCode", 0) <= 10) null
            else JSONObject().put("version", prefs.getString("version", ""))
                .put("url", prefs.getString("url", "https://www.app.example/products/focus/"))
        snapshot.put("update", update ?: JSONObject.NULL)
        val setup = p.setup
        snapshot.put("setup", if (setup != null) setupToJson(setup) else JSONObject.NULL)

        val appLeftMin = JSONObject()
        for (pid in live) {
            val left = remainingUnblockMs(p, pid, now, zone)
            // Remaining time is rounded up to whole minutes, so 61,000 ms shows as 2 and 1 ms as
            // 1.
            appLeftMin.put(pid, if (left != null) (left + 59_999L) / 60_000L else JSONObject.NULL)
        }
        snapshot.put("appLeftMin", appLeftMin)
        val appClosed = JSONObject()
        for (pid in live) appClosed.put(pid, isWholeAppBlocked(p, pid, now, zone))
        snapshot.put("appClosed", appClosed)

        val platforms = JSONArray()
        for (pid in live) platforms.put(JSONObject().put("id", pid).put("live", true))
        // These fixed ids are always listed as not live.
        for (pid in listOf("snapchat", "facebook", "x", "linkedin")) platforms.put(JSONObject().put("id", pid).put("live", false))
        snapshot.put("platforms", platforms)
        snapshot.put("rulesVersion", rulesJson?.optString("version") ?: "-")

        val installed = act.packageManager.getLaunchIntentForPackage("app.tortatec.focus.power.poc") != null
        val services = Settings.Secure.getString(act.contentResolver, "enabled_accessibility_services")
        // Power mode counts as on when the enabled accessibility services setting contains the
        // power package name; a null setting counts as off.
        val on = (services ?: "").contains("app.tortatec.focus.power")
        snapshot.put("powerMode", JSONObject().put("installed", installed).put("on", on))
        // bioAvailable follows whether the device has a secure lock screen.
        snapshot.put("bioAvailable", (act.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isDeviceSecure)
        snapshot.put("crashCount", CrashLogger.countCrashes(act))

        // per-platform toggle definitions from the rules file
        val toggleDefs = JSONObject()
        val rules = rulesJson
        if (rules != null) {
            val all = rules.optJSONObject("platforms")
            if (all != null) {
                for (pid in listOf("instagram", "youtube", "tiktok", "reddit")) {
                    // Platforms without a toggles object are skipped. A toggle without an "on"
                    // value defaults to true.
                    val toggles = all.optJSONObject(pid)?.optJSONObject("toggles") ?: continue
                    val defs = JSONArray()
                    for (key in toggles.keys()) {
                        val def = toggles.getJSONObject(key)
                        defs.put(JSONObject().put("id", key).put("label", def.optString("label"))
                            .put("keep", def.optString("keep"))
                            .put("on", def.optBoolean("on", true)))
                    }
                    toggleDefs.put(pid, defs)
                }
            }
        }
        snapshot.put("toggleDefs", toggleDefs)
        // This runs last, on the same plan and time as the rest of the snapshot.
        snapshot.put("tipDue", tipDue(p, now) ?: JSONObject.NULL)
        return snapshot
    }

    companion object {
        /**
         * The host that serves the web ui. Only main-frame messages whose scheme and host match it
         * are accepted.
         */
        const val ORIGIN = "https://appassets.androidplatform.net"

        /** The ui-thread half of op "prices" (PrefsLoader kind 1). */
        @JvmStatic fun replyWithPrices(result: JSONObject, bridge: UiBridge, reply: JavaScriptReplyProxy): Any {
            try {
                // Failures while building or posting the reply are swallowed, because
                // nothing is left to report them to.
                result.put("snapshot", bridge.snapshot())
                reply.postMessage(result.toString())
            } catch (e: Exception) { }
            return Unit
        }

        /** The callback of op "startRequest" (DialogHandler's default kind). */
        @JvmStatic fun startAndReply(bridge: UiBridge, reply: JavaScriptReplyProxy, out: JSONObject, started: Boolean): Any {
            scheduleWeeklyAlarm(bridge.act)
            try {
                reply.postMessage(out.put("ok", true).put("result", JSONObject().put("started", started))
                    .put("snapshot", bridge.snapshot()).toString())
            } catch (e: Exception) { }
            return Unit
        }

        /** Op "change" (BridgeAction kind 0). */
        @JvmStatic fun changeVerdictJson(bridge: UiBridge, args: JSONObject, p: FocusState, now: Long): JSONObject =
            bridge.verdictJson(reduce(p, parseChange(args.getJSONObject("change")), now))

        /** Op "evaluate" (BridgeAction kind 1). */
        @JvmStatic fun checkVerdictJson(bridge: UiBridge, args: JSONObject, p: FocusState, now: Long): JSONObject =
            bridge.verdictJson(evaluate(p, parseChange(args.getJSONObject("change")), now))

        /** Op "setting" (BridgeAction's other kinds). */
        @JvmStatic fun applySetting(bridge: UiBridge, args: JSONObject, p: FocusState, now: Long): Any = bridge.applySetting(args, p)

        /** Op "setup" once the setup parsed (SettingsBinder's default kind). */
        @JvmStatic fun setupVerdictJson(bridge: UiBridge, setup: FocusSetup, p: FocusState, now: Long): JSONObject =
            bridge.verdictJson(reduce(p, Setup(setup), now))

        /** Op "onboard" (JsonBridgeAction kind 1). */
        @JvmStatic fun applyPlan(args: JSONObject, p: FocusState, now: Long): Any {
            if (anyLock(p)) throw IllegalArgumentException("locked")
            // Any mode other than "block", including a missing one, selects LIMIT.
            p.mode = if (args.optString("mode") == "block") Restriction.BLOCK else Restriction.LIMIT
            p.enabled = false
            // The limit is clamped to 0..120 minutes, so 200 becomes 120.
            if (args.has("limit")) p.warnMinutes = args.getInt("limit").coerceIn(0, 120)
            val apps = args.optJSONArray("apps")
            if (apps != null) {
                // The app list is replaced, not merged, and only when an apps array is
                // sent.
                p.blockedApps.clear()
                for (i in 0 until apps.length()) p.blockedApps.add(apps.getString(i))
            }
            // Clamped to one full day, 0..1440 minutes.
            if (args.has("baselineMin")) p.maxSeconds = args.getInt("baselineMin").coerceIn(0, 1440)
            return Unit
        }

        /** Op "waitCheck" (JsonBridgeAction kind 3). */
        @JvmStatic fun waitStatus(args: JSONObject, p: FocusState, now: Long): JSONObject {
            val app = args.getString("app")
            val zone = ZoneId.systemDefault()
            // Waiting applies only when waitOn is set, the app is not switched off in waitApps
            // (a missing entry counts as on) and the daily limit has not been reached.
            val wait = p.waitOn && p.waitApps[app] != false && !isAtLimit(p, now, zone)
            return JSONObject().put("wait", wait).put("secs", p.waitSecs)
        }

        /** Op "waitLeave" (JsonBridgeAction's default kind); true when the leave counted as a win. */
        @JvmStatic fun recordLeave(args: JSONObject, p: FocusState, now: Long): Boolean {
            val closed = args.optBoolean("closed")
            val ranOut = args.optBoolean("ranOut")
            // An empty reason is treated as none and is not tallied.
            val reason = args.optString("reason").ifEmpty { null }
            p.waitLeaves++
            if (reason != null) p.leaveReasons[reason] = (p.leaveReasons[reason] ?: 0) + 1
            // A win needs both closed and ranOut. For example, with winsToday at 3, a
            // fourth qualifying leave still counts as a close but not as a win.
            if (closed) {
                p.waitCloses++
                // at most three wins a day count
                if (ranOut && p.winsToday < 3) {
                    p.wins++
                    p.winsToday++
                    return true
                }
            }
            return false
        }

        /** Op "unblock" (JsonBridgeAction kind 2). */
        @JvmStatic fun isAppLimited(args: JSONObject, p: FocusState, now: Long): Boolean {
            val app = args.optString("app").ifEmpty { null }
            return if (app != null) tryUnblockForApp(p, app, now, ZoneId.systemDefault())
            else unblockAll(p, now, ZoneId.systemDefault())
        }

        /** Op "tipAnswer" (JsonBridgeAction kind 0). */
        @JvmStatic fun recordAnswer(args: JSONObject, p: FocusState, now: Long): Any {
            p.tipAskedAt = now
            // "see" resets the ladder; any other answer climbs it, up to 3
            p.tipLevel = if (args.optString("answer") == "see") 0 else minOf(p.tipLevel + 1, 3)
            return Unit
        }

        /** The snapshot every reply and push carries (EventSource kind 2). */
        @JvmStatic fun buildSnapshot(bridge: UiBridge, p: FocusState, now: Long): JSONObject = bridge.snapshotOf(p, now)

        /** Pushes a fresh snapshot after the plan changed elsewhere (DismissTask's default kind). */
        @JvmStatic fun refresh(bridge: UiBridge) = bridge.push("refresh")
    }
}

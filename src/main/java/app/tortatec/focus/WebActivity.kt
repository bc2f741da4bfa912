/*
 * Hosts one platform's website in a WebView that is cached across activity instances and enforces
 * the user's focus rules on it. onCreate reads that platform's recipe from AppRegistry.rulesJson,
 * reuses or creates a cached WebView, builds a header, a banner and a full-screen wall over it,
 * and loadEngine injects the blocking script at document start. The injected page talks back
 * through Bridge, whose messages report the route, theme colour, post visits, limit hits and
 * freezes. Those messages and the lifecycle callbacks drive refreshTimer, which starts or stops
 * counting time in AppRegistry, while onStart and onStop keep RunState's session figures.
 */
package app.tortatec.focus

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Intent
import android.content.MutableContextWrapper
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Log
import android.util.Rational
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.view.WindowCompat
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import app.focus.FocusState
import app.focus.BlockScope
import app.focus.Restriction
import app.focus.rules.*
import java.io.File
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject

class WebActivity : Activity() {

    companion object {
        /**
         * Set in onCreate and onResume and cleared in onDestroy only if it still points at this
         * instance; Bridge delivers page messages only through it.
         */
        @JvmField var currentActivity: WebActivity? = null
        var unusedTitle = ""

        /**
         * The activity argument is used only for its dp conversion of the vertical padding.
         */
        fun addLabel(layout: LinearLayout, activity: WebActivity, text: String, size: Float, color: String): TextView {
            val label = TextView(layout.context)
            label.text = text
            label.textSize = size
            label.setTextColor(Color.parseColor(color))
            label.setPadding(0, activity.dp(6), 0, activity.dp(6))
            layout.addView(label)
            return label
        }

        /**
         * Turns minutes since midnight into a short 12-hour label with the minutes shown only when
         * non-zero: 0 gives "12am", 90 gives "1:30am", 750 gives "12:30pm" and 1380 gives "11pm".
         */
        @JvmStatic fun formatHour(minutes: Int): String {
            val hour = minutes / 60
            val mins = minutes % 60
            val displayHour = hour % 12
            val hourStr = if (displayHour == 0) 12 else displayHour
            val minStr = if (mins > 0) String.format(":%02d", mins) else ""
            val period = if (hour < 12) "am" else "pm"
            return "$hourStr$minStr$period"
        }
    }

    /**
     * Set by Bridge's route message when the page reports that it is on the feed; refreshTimer
     * uses it only for feed-scoped limits.
     */
    var onFeed = false
    lateinit var platform: String
    @JvmField var recipe = JSONObject()
    /**
     * Origins the page bridge accepts messages from and the injected script is limited to; filled
     * from the recipe's origins array in onCreate.
     */
    var origins =
        emptySet<String>()
    @JvmField var mode = "block"
    /**
     * The cached WebView for this platform with its context wrapper, its document-start script
     * handle and the key of the last injected script.
     */
    lateinit var entry: CachedWebView
    var route = ""
    lateinit var root: LinearLayout
    lateinit var content: FrameLayout
    lateinit var header: FrameLayout
    lateinit var pill: TextView
    lateinit var banner: TextView
    lateinit var wall: LinearLayout
    lateinit var wallHeadline: TextView
    lateinit var wallNote: TextView
    lateinit var wallLabel: TextView
    lateinit var wallLastButton: Button
    lateinit var wallEndNote: TextView
    lateinit var backBtn: TextView
    /**
     * Bridge clears this whenever the reported route differs from it, and while it is set the page
     * is not told to reopen the capped state.
     */
    @JvmField var pendingRoute: String? = null
    /**
     * Held from when the page asks for a file until onActivityResult or a failed chooser answers
     * it once and clears it.
     */
    @JvmField var filePathCallback: ValueCallback<Array<Uri>>? = null
    @JvmField var fileParams: WebChromeClient.FileChooserParams? = null
    /**
     * Output files handed to the camera apps; onActivityResult falls back to the first one that
     * was actually written.
     */
    var cameraPhotoFile: File? = null
    var cameraVideoFile: File? = null
    /**
     * A page media request waiting on the runtime permission result for request code 8.
     */
    @JvmField var pendingPermission: PermissionRequest? = null
    @JvmField var customView: View? = null
    @JvmField var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Marks the feed as capped; loadEngine forces it on when no message bridge is attached, and it
     * becomes part of the injected script's key and globals.
     */
    @JvmField var capped = false
    /**
     * When true, refreshTimer never counts time and onCreate posts WebTask 1 once the views exist.
     */
    @JvmField var wallOnStart = false
    val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Last opaque colour applied to the bars; 0 only until the first applyBarColor call.
     */
    var barColor = 0
    @JvmField val logTag = "TidewellFocus"

    val a11y = ButtonAccessibilityDelegate()

    /**
     * onStart removes this runnable before posting it so that only one tick loop runs; onStop
     * removes it unless the activity is in picture-in-picture.
     */
    val tickRunnable = TickRunnable(this, 1)

    val webClient = WebViewHandler(this)

    val chromeClient = WebChromeHandler(this)

    val webView: WebView
        get() = entry.webView

    /**
     * Truncates rather than rounds, so 6 dp at density 2.75 gives 16 px, not 17.
     */
    fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /** The platform key as FlagCheckAction names it. */
    fun siteName(): String = platform

    /**
     * Decides whether screen time counts right now and starts or stops the shared tick clock;
     * called on pause, resume and every route change.
     */
    fun refreshTimer() {
        val scope = CrashLogger.instance.runAndPersist(this, FlagCheckAction(this, 6)) as BlockScope?

        if (resumed && !wallOnStart) {
            // A null scope means no limit applies, the whole-app scope always counts, and a feed
            // scope counts only in limit mode, on the feed and before the cap.
            val counts = when (scope) {
                null -> false
                BlockScope.WHOLE_APP -> true
                BlockScope.FEEDS -> mode == "limit" && onFeed && !capped
            }
            if (counts) {
                val current = platform
                // Starting the clock only when it is 0 keeps repeated calls from resetting a
                // running session, so the first counting call's time stays the start.
                if (lastTickMs == 0L) {
                    lastTickMs = SystemClock.elapsedRealtime()
                    currentApp = current
                }
                return
            }
        }
        // Every path that does not count ends here, so the time since lastTickMs is stored and the
        // clock stopped before the plan is saved.
        flushElapsed(this)
        lastTickMs = 0L
        CrashLogger.instance.savePlan()
    }

    /**
     * Written before refreshTimer in onPause and onResume, since refreshTimer only counts while it
     * is true.
     */
    var resumed = false

    var togglesButton: View? = null
    var blockOverlay: BottomSheet? = null

    var sheet: DialogHelper? = null

    /**
     * Luminance above one half counts as light, so white gives 1.0 and light, while black gives 0
     * and dark.
     */
    fun isLightColor(): Boolean {
        return Color.luminance(barColor) > 0.5f
    }

    /**
     * A paused rule never blocks; otherwise a platform-specific entry decides on its own, and only
     * without one does the rule's general BLOCK action apply.
     */
    fun shouldHide(rule: FocusState): Boolean {
        if (!rule.enabled) {
            rule.setup?.modeFor(platform)?.let { return it.blocks() }
            if (rule.mode == Restriction.BLOCK) return true
        }
        return false
    }

    /**
     * Paints the root, header, WebView and system bars in one colour and picks back-button text
     * and status-bar icon styles that contrast with it.
     */
    fun applyBarColor(color: Int) {
        // Rebuilding from the RGB parts drops alpha, so a page colour such as
        // rgba(255,255,255,0.5) becomes opaque white.
        val c = Color.rgb(Color.red(color), Color.green(color), Color.blue(color))
        // Skips repeat work for an unchanged colour, but the barColor check lets the very first
        // call always apply, even for black.
        if (c == barColor && barColor != 0) return
        barColor = c
        root.setBackgroundColor(c)
        header.setBackgroundColor(c)
        webView.setBackgroundColor(c)
        backBtn.setTextColor(Color.parseColor(if (isLightColor()) "#15131f" else "#eeedf7"))
        togglesButton?.invalidate()
        // The mask covers both light-bar flags, so a dark colour passes 0 and clears them, giving
        // light icons.
        if (Build.VERSION.SDK_INT >= 30) {
            window.insetsController?.setSystemBarsAppearance(
                if (isLightColor()) WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS else 0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
            )
        }
        @Suppress("DEPRECATION")
        window.statusBarColor = c
        @Suppress("DEPRECATION")
        window.navigationBarColor = c
        updatePill()
    }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        // The platform key selects the recipe, the cached WebView and the session in RunState.
        platform = intent.getStringExtra("platform") ?: "instagram"
        // A missing rules document or platform entry leaves an empty recipe, so every later optX
        // lookup falls back to its default.
        recipe = rulesJson?.optJSONObject("platforms")?.optJSONObject(platform) ?: JSONObject()
        CrashLogger.instance.runAndPersist(this, FlagCheckAction(this, 5))
        // Duplicates in the origins array collapse into one set entry.
        origins = recipe.optJSONArray("origins")?.let { arr ->
            List(arr.length()) { arr.getString(it) }.toSet()
        } ?: emptySet()

        // Registered before the WebView exists so that Bridge messages from a reused page reach
        // this instance.
        currentActivity = this

        root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }

        header = FrameLayout(this).apply {
            val label = TextView(context).apply {
                text = "‹"
                textSize = 19f
                includeFontPadding = false
                gravity = Gravity.CENTER
                contentDescription = "back to tidewell from $platform"
                setOnClickListener(WebClickListener(this@WebActivity, 1))
                accessibilityDelegate = a11y
            }
            backBtn = label
            addView(label, FrameLayout.LayoutParams(dp(48), FrameLayout.LayoutParams.MATCH_PARENT, Gravity.START or Gravity.CENTER_VERTICAL))
            // The hidden-items button is created only when the recipe has at least one toggle, so
            // togglesButton stays null otherwise.
            val toggleCount = recipe.optJSONObject("toggles")?.length() ?: 0
            if (toggleCount > 0) {
                val btn = View(context).apply {
                    background = ToggleRingDrawable(this@WebActivity)
                    contentDescription = "what tidewell hides on $platform"
                    setOnClickListener(WebClickListener(this@WebActivity, 2))
                    accessibilityDelegate = a11y
                }
                togglesButton = btn
                addView(btn, FrameLayout.LayoutParams(dp(44), FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END or Gravity.CENTER_VERTICAL).apply { marginEnd = dp(4) })
            }
            val tv = TextView(context).apply {
                textSize = 10.5f
                includeFontPadding = false
                setPadding(dp(8), dp(1), dp(8), dp(2))
                background = GradientDrawable().apply {
                    cornerRadius = dp(20).toFloat()
                    setStroke(dp(1), Color.parseColor("#35e6ff"))
                }
            }
            // The pill sits centred in the header; updatePill later sets its text, colours and the
            // stroke of this GradientDrawable.
            pill = tv.also { addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)) }
        }
        // The header is a fixed 24 dp strip and the content frame below takes all remaining height
        // through its weight of 1.
        root.addView(header, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(24)))

        content = FrameLayout(this)
        root.addView(content, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        // From API 30 the window draws behind the system bars and cutouts, and RootInsetsListener
        // then handles the insets for the root.
        if (Build.VERSION.SDK_INT >= 30) WindowCompat.setDecorFitsSystemWindows(window, false)
        if (Build.VERSION.SDK_INT >= 28) {
            window.attributes = window.attributes.apply {
                layoutInDisplayCutoutMode = if (Build.VERSION.SDK_INT >= 30) {
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                } else WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
        if (Build.VERSION.SDK_INT >= 30) {
            root.setOnApplyWindowInsetsListener(ImeInsetsListener(null))
            root.requestApplyInsets()
        }

        // Cached WebViews live in ActivityRegistry by platform, so returning to a platform keeps
        // its loaded page and state.
        val cachedWebView = ActivityRegistry.entries
        val cached = cachedWebView[platform]
        val (first, wasRecreated) = if (cached == null) {
            // evict detached WebViews while two or more are cached
            while (cachedWebView.size >= 2) {
                // Only WebViews with no parent are dropped and destroyed; if every cached one is
                // still attached the loop stops and the cache grows past two.
                val drop = cachedWebView.entries.firstOrNull { it.value.webView.parent == null } ?: break
                cachedWebView.remove(drop.key)
                try { drop.value.webView.destroy() } catch (e: Exception) {}
            }
            // Building the WebView on a MutableContextWrapper over the application context lets it
            // outlive this activity and be rebound to each new one.
            val wrapper = MutableContextWrapper(applicationContext)
            val canister = CachedWebView(WebView(wrapper), wrapper)
            cachedWebView[platform] = canister
            canister to true
        } else {
            cached to false
        }
        // The wrapper is pointed at this activity, and the WebView is detached from any old parent
        // first because a view can have only one parent.
        entry = first
        (entry.contextWrapper).setBaseContext(this)
        (webView.parent as? ViewGroup)?.removeView(webView)
        content.addView(webView, FrameLayout.LayoutParams(-1, -1))

        banner = TextView(this).apply {
            setBackgroundColor(Color.parseColor("#ee13131d"))
            setTextColor(Color.parseColor("#ffb340"))
            textSize = 15f
            setPadding(dp(16), dp(12), dp(16), dp(12))
            visibility = View.GONE
            gravity = Gravity.CENTER
            // A polite live region makes screen readers announce new banner text without
            // interrupting.
            accessibilityLiveRegion = View.ACCESSIBILITY_LIVE_REGION_POLITE
        }
        content.addView(banner, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))

        wall = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(24), dp(64), dp(24), dp(24))
            visibility = View.GONE
            setBackgroundColor(Color.parseColor("#09090f"))
            // Being clickable, the wall consumes touches so nothing reaches the hidden WebView
            // beneath it.
            isClickable = true
        }
        wallLabel = addLabel(wall, this, "feed · done for now", 13f, "#ffb340")
        wallHeadline = addLabel(wall, this, "that's your time for today.", 30f, "#eeedf7")
            .apply { if (Build.VERSION.SDK_INT >= 28) isAccessibilityHeading = true }
        wallNote = addLabel(wall, this, "messages, search and profiles still work.", 16f, "#9a99ad")
        wall.addView(Button(wall.context).apply {
            text = "done for now"
            isAllCaps = false
            textSize = 16f
            setTextColor(Color.parseColor("#09090f"))
            background = GradientDrawable().apply {
                cornerRadius = dp(28).toFloat()
                setColor(Color.parseColor("#ffb340"))
            }
            setOnClickListener(WebClickListener(this@WebActivity, 3))
        }, LinearLayout.LayoutParams(-1, dp(56)).apply { topMargin = dp(36) })
        wall.addView(Button(wall.context).apply {
            text = "go to messages"
            isAllCaps = false
            textSize = 15f
            setBackgroundColor(Color.TRANSPARENT)
            setTextColor(Color.parseColor("#c7c6d6"))
            setOnClickListener(WebClickListener(this@WebActivity, 4))
            // showDoneWall and showLimitReached find this messages button by its tag.
            tag = "msgs"
        }, LinearLayout.LayoutParams(-1, dp(52)).apply { topMargin = dp(6) })
        // Its text is not set here, so it shows nothing until other code fills it in.
        wallLastButton = Button(wall.context).apply {
            isAllCaps = false
            setBackgroundColor(Color.TRANSPARENT)
            setTextColor(Color.parseColor("#ffb340"))
            setOnClickListener(WebClickListener(this@WebActivity, 0))
        }
        wall.addView(wallLastButton)
        wallEndNote = addLabel(wall, this, "that was the last one — see you tomorrow.", 14f, "#9a99ad").apply { visibility = View.GONE }
        content.addView(wall, FrameLayout.LayoutParams(-1, -1))

        // Posted rather than run now so WebTask 1 runs after onCreate has finished building the
        // views.
        if (wallOnStart) uiHandler.post(BannerRunnable(this, 1))

        // Settings, cookies and the message listener are set up only on a freshly created WebView;
        // a reused one keeps what it already has.
        if (wasRecreated) {
            WebView.setWebContentsDebuggingEnabled(false)
            webView.settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                mediaPlaybackRequiresUserGesture = true
                setSupportMultipleWindows(false)
                cacheMode = WebSettings.LOAD_DEFAULT
                allowFileAccess = false
                // The mobile user agent loses its "; wv" and " Version/4.0" markers, so it reads
                // like a regular browser's.
                if (!recipe.optBoolean("desktopSite")) userAgentString =
                    userAgentString.replace("; wv)", ")").replace(" Version/4.0", "")
                if (recipe.optBoolean("desktopSite")) {
                    // The desktop agent replaces the whole "(Linux; Android …)" token with an X11
                    // Linux one and drops " Mobile", and wide viewport with overview mode lays out
                    // desktop pages at full width.
                    val desktopUa = Pattern.compile("\\(Linux; Android [^)]*\\)")
                        .matcher(userAgentString).replaceAll("(X11; Linux x86_64)")
                    userAgentString = desktopUa.replace(" Mobile", "").replace("; wv", "")
                    useWideViewPort = true
                    loadWithOverviewMode = true
                }
            }
            webView.setOnLongClickListener(WebLongClickListener())
            webView.isHapticFeedbackEnabled = false
            // Third-party cookies are enabled per WebView, so this must run after the WebView
            // exists.
            CookieManager.getInstance().apply {
                setAcceptCookie(true)
                setAcceptThirdPartyCookies(webView, true)
            }
            // Without WEB_MESSAGE_LISTENER or any origins no listener is added, attached stays
            // false, and loadEngine then forces capped.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER) && origins.isNotEmpty()) {
                WebViewCompat.addWebMessageListener(webView, "AwolBridge", origins, Bridge(platform, origins))
                entry.attached = true
            }
        }
        // Both clients are assigned on every create, even for a reused WebView, so callbacks reach
        // this activity and not a finished one.
        webView.webViewClient = webClient
        webView.webChromeClient = chromeClient

        // True when the injected script's mode changed, which calls for a fresh page load.
        val count = loadEngine()
        // An incoming URL is used only if it is https and its host is in the recipe's stayIn list;
        // anything else becomes null.
        val startUrl = intent.getStringExtra("url")?.let { url ->
            url.takeIf { it.startsWith("https://") && isStayInUri(Uri.parse(it)) }
        }
        // A reused WebView whose mode is unchanged keeps its page unless a start URL was given,
        // and the page script is just told the current capped value.
        if (!wasRecreated && !count) {
            if (startUrl != null) webView.loadUrl(startUrl)
            else webView.evaluateJavascript("window.__awol&&__awol.setState({capped:$capped})", null)
        } else {
            // Otherwise the start URL wins, then startBlock in block mode when the recipe has it,
            // then start, and a non-https value falls back to about:blank.
            webView.loadUrl(startUrl ?: recipe.optString(if (mode == "block" && recipe.has("startBlock")) "startBlock" else "start").takeIf { it.startsWith("https://") } ?: "about:blank")
        }

        updatePill()
        val darkTheme = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        // Bars start black or white to follow the system night mode until the page reports its own
        // colour.
        applyBarColor(if (darkTheme) Color.BLACK else Color.WHITE)
        // On a reused page the theme hook is run again if present.
        if (!wasRecreated) webView.evaluateJavascript("window.__awolTheme&&__awolTheme()", null)
        // Grayscale uses a zero-saturation colour matrix on a hardware layer of the content frame,
        // so the WebView, banner and wall are all drawn without colour.
        val grayscaleOn = CrashLogger.instance.runAndPersist(this, KeyNormalizer(18)) as Boolean
        content.apply {
            if (grayscaleOn) {
                val paint = Paint().apply {
                    val cm = ColorMatrix()
                    cm.setSaturation(0f)
                    colorFilter = ColorMatrixColorFilter(cm)
                }
                setLayerType(View.LAYER_TYPE_HARDWARE, paint)
            } else {
                setLayerType(View.LAYER_TYPE_NONE, null)
            }
        }
    }

    /**
     * Shows or hides the wall and inversely hides the WebView from view and from accessibility
     * services.
     */
    fun showWall(show: Boolean) {
        val wasHidden = wall.visibility != View.VISIBLE
        wall.visibility = if (show) View.VISIBLE else View.GONE
        // NO_HIDE_DESCENDANTS keeps screen readers from reaching page content under the wall.
        webView.importantForAccessibility = if (show) View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS else View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
        webView.visibility = if (show) View.INVISIBLE else View.VISIBLE
        // WebTask 2 is posted only on the change from hidden to shown, not on repeat calls while
        // the wall is already up.
        if (show && wasHidden) wall.post(BannerRunnable(this, 2))
    }

    /**
     * Wall for a whole-app block: the messages button and banner are hidden since nothing else on
     * the platform is allowed.
     */
    fun showDoneWall() {
        CrashLogger.instance.runAndPersist(this, FlagCheckAction(this, 1))
        wallNote.text = "all time in $platform counts. it opens again tomorrow."
        wall.findViewWithTag<View>("msgs").visibility = View.GONE
        banner.visibility = View.GONE
        showWall(true)
    }

    /**
     * Wall for a spent feed limit; the messages button shows only when the recipe's messages value
     * is an https URL.
     */
    fun showLimitReached() {
        // A whole-app block keeps its closed wall, which offers no way on to the messages.
        if (wallOnStart) return
        CrashLogger.instance.runAndPersist(this, FlagCheckAction(this, 0))
        wallNote.text = "messages, search and profiles still work."
        wall.findViewWithTag<View>("msgs")
            .visibility = if (recipe.optString("messages").startsWith("https://")) View.VISIBLE else View.GONE
        banner.visibility = View.GONE
        showWall(true)
    }

    /**
     * Matches the host exactly or as a subdomain: with stayIn ["example.com"], "m.example.com"
     * passes, but "badexample.com" fails because the ".example.com" suffix is required; no host
     * means false.
     */
    fun isStayInUri(uri: Uri): Boolean {
        val host = uri.host ?: return false
        val stayIn = recipe.optJSONArray("stayIn")?.let { arr ->
            (0 until arr.length()).map { arr.getString(it) }
        } ?: emptyList()
        return stayIn.any { host == it || host.endsWith(".$it") }
    }

    /**
     * Undoes full-screen video: removes the custom view, tells the WebView it is hidden, and
     * restores the header, orientation and system bars.
     */
    fun hideCustomView() {
        customView?.let { content.removeView(it) }
        customView = null
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
        header.visibility = View.VISIBLE
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        if (Build.VERSION.SDK_INT >= 30) {
            window.insetsController?.show(WindowInsets.Type.systemBars())
        }
        window.decorView.requestApplyInsets()
    }

    /**
     * Each call shows the banner and posts its own WebTask 0 six seconds later.
     */
    fun showBanner(text: String) {
        banner.text = text
        banner.visibility = View.VISIBLE
        uiHandler.postDelayed(BannerRunnable(this, 0), 6000)
    }

    /**
     * The pill shows the message from HandleFlagCheckTask 2 and hides when it is empty; the
     * Boolean switches it to the second colour pair.
     */
    @Suppress("UNCHECKED_CAST")
    fun updatePill() {
        val (message, showRoute) = CrashLogger.instance.runAndPersist(this, FlagCheckAction(this, 2)) as Pair<String, Boolean>
        pill.visibility = if (message.isEmpty()) View.GONE else View.VISIBLE
        pill.text = message
        pill.contentDescription = "feed: $message"
        // Darker variants are used over light bars so the pill stays readable.
        val color = if (isLightColor()) "#0090b0" else "#35e6ff"
        val color2 = if (isLightColor()) "#c86f00" else "#ffb340"
        pill.setTextColor(Color.parseColor(if (showRoute) color2 else color))
        (pill.background as GradientDrawable).setStroke(dp(1), Color.parseColor(if (showRoute) color2 else color))
    }

    /**
     * When neither the block overlay nor the sheet is attached, back leaves full-screen video
     * first, closes from the wall, then walks web history; otherwise it only dismisses both.
     */
    override fun onBackPressed() {
        val overlayView = blockOverlay?.overlay
        val sheetView = sheet?.container
        if ((overlayView == null || overlayView.parent == null) && (sheetView == null || sheetView.parent == null)) {
            when {
                customView != null -> hideCustomView()
                wall.visibility == View.VISIBLE -> finish()
                webView.canGoBack() -> webView.goBack()
                else -> finish()
            }
            return
        }
        blockOverlay?.hide()
        sheet?.dismiss()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val ok = resultCode == RESULT_OK
        when (requestCode) {
            // The callback is taken and cleared before being called so that it runs at most once.
            31 -> {
                val callback = confirmCallback ?: return
                confirmCallback = null
                // The callback receives true only when the result was OK and KeyNormalizer 2 also
                // reports true.
                callback(ok && CrashLogger.instance.runSynced(this, KeyNormalizer(2)) as Boolean)
            }
            7 -> {
                // Request code 7 is the one openFileChooser starts; parseResult handles a single
                // returned URI.
                var results = WebChromeClient.FileChooserParams.parseResult(resultCode, data)
                val clip = data?.clipData
                // A multi-select result arrives as clip data, so its URIs are collected when
                // parseResult found nothing.
                if (results == null && ok && clip != null) {
                    results = (0 until clip.itemCount).map { clip.getItemAt(it).uri }.toTypedArray()
                }
                // A camera result returns no data, so the first capture file that exists and is
                // non-empty is used, the photo before the video, as a FileProvider URI.
                if (results == null && ok) {
                    results = arrayOf(cameraPhotoFile, cameraVideoFile)
                        .filterNotNull()
                        .firstOrNull { it.exists() && it.length() > 0 }
                        ?.let { FileProvider.getUriForFile(this, "$packageName.files", it) }
                        ?.let { arrayOf(it) }
                }
                // The callback is always answered, null on cancel, and then cleared for the next
                // chooser.
                filePathCallback?.onReceiveValue(results)
                filePathCallback = null
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Builds a chooser from the page's file-input parameters, adding photo and video capture
     * options that match its accept types.
     */
    fun openFileChooser() {
        val params = fileParams ?: return
        val accept = params.acceptTypes.joinToString(",")
        // Blank accept types or a wildcard allow both photos and videos; "image/png" alone allows
        // only photos.
        val photos = accept.isBlank() || accept.contains("image") || accept.contains("*")
        val videos = accept.isBlank() || accept.contains("video") || accept.contains("*")
        val cameraIntents = ArrayList<Intent>()
        cameraPhotoFile = null
        cameraVideoFile = null
        // Capture options are added only when the camera permission is held; without it the
        // chooser offers files alone.
        if (checkSelfPermission(android.Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED) {
            // Capture files go under the cache directory and are shared through the
            // packageName.files FileProvider authority.
            val captureDir = File(cacheDir, "capture").apply { mkdirs() }
            if (photos) {
                val file = File(captureDir, "photo-${System.currentTimeMillis()}.jpg")
                cameraIntents.add(Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.files", file))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION))
                cameraPhotoFile = file
            }
            if (videos) {
                val file = File(captureDir, "video-${System.currentTimeMillis()}.mp4")
                cameraIntents.add(Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.files", file))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION))
                cameraVideoFile = file
            }
        }
        // Multiple selection is requested only when the page's input allows several files.
        val chooser = params.createIntent().apply {
            if (params.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
        }
        // The capture intents are added as extra choices beside the page's file picker.
        try {
            startActivityForResult(Intent.createChooser(chooser, "add a photo or video")
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toTypedArray()), 7)
        } catch (e: Exception) {
            // If no chooser can start, the page still gets a null answer.
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
        }
    }

    /**
     * Code 8 completes a page media request and code 9 reruns the file chooser.
     */
    override fun onRequestPermissionsResult(code: Int, perms: Array<out String>, results: IntArray) {
        when (code) {
            8 -> pendingPermission?.let { request ->
                val granted = request.resources.filter {
                    val perm = when (it) {
                        PermissionRequest.RESOURCE_VIDEO_CAPTURE -> android.Manifest.permission.CAMERA
                        PermissionRequest.RESOURCE_AUDIO_CAPTURE -> android.Manifest.permission.RECORD_AUDIO
                        else -> null
                    }
                    // Only resources whose Android permission is now held are granted; resources
                    // with no mapped permission pass through, so a video and audio request with
                    // only the camera granted yields video only.
                    perm == null || checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED
                }
                // An empty grant list denies the whole request.
                if (granted.isEmpty()) request.deny() else request.grant(granted.toTypedArray())
                pendingPermission = null
            }
            9 -> openFileChooser()
        }
    }

    override fun onStart() {
        super.onStart()
        val p = platform
        val now = SystemClock.elapsedRealtime()
        // sessionStart holds the time onStop last stopped the session.
        val stoppedAt = RunState.sessionStart
        // coming back to the same platform within two minutes continues the session
        if (p != RunState.lastPackage || stoppedAt == 0L || now - stoppedAt >= 120_000) {
            RunState.lastPackage = p
            RunState.sessionEnd = 0L
            // A new session clears the set of posts recorded by visitPost messages.
            RunState.countsByPackage.clear()
        }
        RunState.lastTick = now
        webView.onResume()
        // Removing before posting keeps one tick loop even when onStart runs twice.
        uiHandler.removeCallbacks(tickRunnable)
        uiHandler.post(tickRunnable)
    }

    /**
     * Adds the time since the last tick to the session total and marks when the session stopped,
     * which onStart uses for the two-minute rule.
     */
    override fun onStop() {
        super.onStop()
        if (RunState.lastTick > 0) {
            val now = SystemClock.elapsedRealtime()
            // With lastTick at 50,000 and now at 80,000, 30,000 ms are added to sessionEnd.
            RunState.sessionEnd = RunState.sessionEnd + (now - RunState.lastTick)
            RunState.lastTick = 0L
            RunState.sessionStart = now
        }
        // In picture-in-picture the page keeps playing and the tick loop keeps running.
        if (!isInPictureInPictureMode) {
            webView.onPause()
            uiHandler.removeCallbacks(tickRunnable)
        }
    }

    /**
     * The header is hidden while in picture-in-picture or full-screen video and shown again
     * otherwise.
     */
    override fun onPictureInPictureModeChanged(inPictureInPictureMode: Boolean, cfg: Configuration) {
        super.onPictureInPictureModeChanged(inPictureInPictureMode, cfg)
        header.visibility = if (inPictureInPictureMode || customView != null) View.GONE else View.VISIBLE
        root.requestApplyInsets()
    }

    /**
     * Leaving the app during full-screen video enters a 16:9 picture-in-picture window; any
     * failure is ignored and the activity just stops.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (customView != null) {
            try {
                enterPictureInPictureMode(PictureInPictureParams.Builder()
                    .setAspectRatio(Rational(16, 9))
                    .build())
            } catch (e: Exception) {}
        }
    }

    /**
     * resumed goes false before refreshTimer so the clock stops, and cookies are flushed so the
     * login survives.
     */
    override fun onPause() {
        super.onPause()
        resumed = false
        refreshTimer()
        CookieManager.getInstance().flush()
    }

    /**
     * This instance becomes the Bridge target again and the clock may restart.
     */
    override fun onResume() {
        super.onResume()
        currentActivity = this
        resumed = true
        refreshTimer()
    }

    /**
     * Stops pending tasks and the clock, detaches the WebView without destroying it so it stays
     * cached, and rebinds its wrapper to the application context so it no longer points at this
     * activity.
     */
    override fun onDestroy() {
        uiHandler.removeCallbacksAndMessages(null)
        flushElapsed(this)
        lastTickMs = 0L
        CrashLogger.instance.savePlan()
        (webView.parent as? ViewGroup)?.removeView(webView)
        entry.contextWrapper.setBaseContext(applicationContext)
        if (currentActivity === this) currentActivity = null
        super.onDestroy()
    }

    /**
     * Injects the engine script with the current mode, cap and switched-off toggle rules, skipping
     * the work when nothing it depends on changed, and returns whether the mode changed.
     */
    @Suppress("UNCHECKED_CAST")
    fun loadEngine(): Boolean {
        if (!entry.attached) {
            Log.i(logTag, "no message bridge on this WebView: the feed stays closed")
            capped = true
        }
        // Toggle choices come from UiState first, then from HandleFlagCheckTask 4, and default to
        // empty.
        val saved = UiState.entries[platform]
            ?: (CrashLogger.instance.runAndPersist(this, FlagCheckAction(this, 4)) as Map<String, Boolean>?)
            ?: emptyMap()
        val pauses = recipe.optJSONObject("toggles")?.let { tl ->
            buildList {
                var id: String
                for (entry in tl.keys()) {
                    id = entry
                    val toggle = tl.getJSONObject(entry)
                    val on = saved[id] ?: toggle.optBoolean("on", true)
                    // A toggle missing from the saved choices uses its own on value, default true;
                    // only switched-off toggles add their rules.
                    if (!on) {
                        toggle.optJSONArray("rules")?.let { r -> (0 until
                            r.length()).forEach { add(r.getString(it)) } }
                    }
                }
            }.sorted()
        } ?: emptyList()
        // key of everything the injected script depends on; unchanged means nothing to re-inject
        val expose = "$mode/${if (mode == "limit") capped else false}/${pauses.joinToString(",")}/false"
        // Same key as last time means the script already in place is current.
        if (entry.lastUrl == expose) return false
        // With lastUrl "block/…" and mode "limit", the prefix "block" differs and the caller
        // reloads.
        val reload = entry.lastUrl.substringBefore('/') != mode
        // The old document-start script is removed first so two versions are never injected.
        entry.bridge?.remove()
        entry.bridge = null
        entry.lastUrl = expose
        if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
            // The recipe is copied so merging blocks leaves the stored recipe unchanged.
            val rx = JSONObject(recipe.toString())
            val mergedBlocks = JSONArray()
            // Common blocks come first, then the platform's own.
            rulesJson?.optJSONObject("common")?.optJSONArray("blocks")?.let { each ->
                (0 until each.length()).forEach { mergedBlocks.put(each.get(it)) } }
            recipe.optJSONArray("blocks")?.let { each -> (0 until each.length()).forEach { mergedBlocks.put(each.get(it)) } }
            rx.put("blocks", mergedBlocks)
            val text = assets.open("engine.js").bufferedReader().use { it.readText() }
            val feed = assets.open("feel.js").bufferedReader().use { it.readText() }
            // Globals are set before the two asset scripts so those scripts can read them when
            // they start.
            val code =
                "window.__awolRecipe=$rx;window.__awolOff=${JSONArray(pauses)};window.__awolVisitOn=false;" +
                    "window.__awolMode='$mode';window.__awolCapped=$capped;\n$text\n$feed"
            // With no origins the script is added for every origin.
            entry.bridge = WebViewCompat.addDocumentStartJavaScript(webView, code, origins.ifEmpty { setOf("*") })
            Log.i(logTag, "engine at document start: $platform mode=$mode capped=$capped")
        }
        // If document-start scripts are unsupported nothing is injected, yet the key is still
        // stored and the mode check still decides the reload.
        return reload
    }

    /**
     * Receives JSON messages from the page, with fn naming the action and a and b its arguments,
     * and applies them to the current activity for the same platform.
     */
    class Bridge(private val platform: String, private val origins: Set<String>) :
        WebViewCompat.WebMessageListener {
        override fun onPostMessage(
            view: WebView, msg: WebMessageCompat, source: Uri, isMainFrame: Boolean, reply: JavaScriptReplyProxy
        ) {
            // Only main-frame messages whose scheme and host form one of the origins are handled.
            if (!isMainFrame || "${source.scheme}://${source.host}" !in origins) return
            // Missing data or text that is not a JSON object is dropped silently.
            val data = try {
                JSONObject(msg.data ?: return)
            } catch (e: Exception) {
                return
            }
            // Messages arriving while another platform's activity is current, or none, are
            // ignored.
            val target = currentActivity?.takeIf { it.platform == platform } ?: return
            when (data.optString("fn")) {
                "route" -> {
                    val route = data.optString("b")
                    // a reports the page area, and "feed" marks the feed; the timer is refreshed
                    // at once so counting follows the new route.
                    target.onFeed = data.optString("a") == "feed"
                    target.refreshTimer()
                    if (route != target.pendingRoute) target.pendingRoute = null
                    // Landing on the feed while capped in limit mode, with no pending route, tells
                    // the page to go back into its capped state.
                    if (target.onFeed && target.capped && target.mode == "limit" &&
                        target.pendingRoute == null) {
                        view.evaluateJavascript(
                            "window.__awol&&__awol.setState({capped:true,reopen:true})", null)
                    }
                    target.route = route
                }
                "theme" -> {
                    val colorStr = data.optString("a")
                    // rgb() and rgba() strings take their first three numbers, so "rgba(20, 20,
                    // 30, 0.8)" gives rgb(20,20,30) and the alpha is dropped.
                    val m = Pattern.compile("rgba?\\((\\d+),\\s*(\\d+),\\s*(\\d+)").matcher(colorStr)
                    val c = if (m.find()) {
                        Color.rgb(m.group(1)!!.toInt(), m.group(2)!!.toInt(), m.group(3)!!.toInt())
                    } else {
                        // Other strings such as "#1a1a1a" go through parseColor; an unparseable
                        // one changes nothing.
                        try { Color.parseColor(colorStr.trim()) } catch (e: Exception) { null }
                    }
                    c?.let { target.applyBarColor(it) }
                }
                "visitPost" -> {
                    val user = data.optString("a")
                    val kind = data.optString("b")
                    // A post is recorded only in the platform's current session with a 1 to 64
                    // character user and a single kind letter f, s or a; putIfAbsent keeps the
                    // first kind seen for a user.
                    if (target.platform == RunState.lastPackage &&
                        user.length in 1..64 && kind.length == 1 && "fsa".contains(kind[0])) {
                        RunState.countsByPackage.putIfAbsent(user, kind[0])
                    }
                    // The pill is refreshed only when both per-platform preferences in "ui" allow
                    // it.
                    if (target.getSharedPreferences("ui", MODE_PRIVATE).getBoolean("visit_on_${target.platform}", true) &&
                        target.getSharedPreferences("ui", MODE_PRIVATE).getBoolean("pill_visit_${target.platform}", false)) target.updatePill()
                }
                "limitReached" -> target.showLimitReached()
                "frozen" -> target.showBanner(CrashLogger.instance.runAndPersist(target, KeyNormalizer(17)) as String)
            }
        }
    }

}

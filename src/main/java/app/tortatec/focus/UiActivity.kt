/*
 * The app's own screen: the bundled web UI in a WebView, served from UiBridge.ORIGIN through
 * WebViewAssetLoader, with a UiBridge as its message listener where the WebView supports one. A
 * splash covers the page until it says hello. onCreate loads the rules and starts the update
 * check; back is offered to the page first, and the device-credential answer (31) goes to the
 * waiting confirmCallback.
 */
package app.tortatec.focus

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import app.focus.rules.*
import java.io.File
import kotlin.concurrent.thread

class UiActivity : Activity() {
    /** Main-thread handler; op "hello" posts the splash removal through it. */
    @JvmField val handler = Handler(Looper.getMainLooper())

    /** Set while the page has been offered a back press and has not answered with backHandled. */
    @JvmField var backPending = false

    lateinit var webView: WebView
    lateinit var splash: View
    lateinit var bridge: UiBridge

    /** Pushes a fresh snapshot on the UI thread when the plan store reports a change. */
    private val storeListener = Runnable { handler.post(DismissTask(1, bridge)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bridge = UiBridge(this)
        val loader = WebViewAssetLoader.Builder()
            .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(this))
            .build()
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = false
        webView.settings.allowContentAccess = false
        webView.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
                loader.shouldInterceptRequest(request.url)

            // pages of the app stay here; any other link opens in the browser
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                if ("${request.url.scheme}://${request.url.host}" == UiBridge.ORIGIN) return false
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, request.url).addCategory(Intent.CATEGORY_BROWSABLE))
                } catch (e: Exception) { }
                return true
            }
        }
        // without a chrome client WebView cancels every confirm(), so the page's wipe could never be sent
        webView.webChromeClient = WebChromeClient()
        if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            WebViewCompat.addWebMessageListener(webView, "AwolBridge", setOf(UiBridge.ORIGIN), bridge)
        }
        splash = TextView(this).apply {
            text = "awol"
            textSize = 28f
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#13131d"))
            isClickable = true
        }
        val root = FrameLayout(this)
        root.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        root.addView(splash, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        setContentView(root)
        CrashLogger.changeListeners.add(storeListener)

        // the snapshot's platforms and toggles need the rules: the bundled copy now, the server's
        // copy when it arrives
        if (rulesJson == null) loadRules(this)
        thread {
            fetchRemoteRules(this)
            runOnUiThread { bridge.push("rules") }
        }
        // update info from the server; the page hears of it only when the stored version changed
        val update = DeferredAction(getSharedPreferences("update", MODE_PRIVATE), { runOnUiThread { bridge.push("update") } }, 1)
        thread { update.invoke() }

        webView.loadUrl(UiBridge.ORIGIN + "/assets/ui/index.html")
    }

    override fun onResume() {
        super.onResume()
        bridge.resumed()
        bridge.push("resume")
    }

    override fun onDestroy() {
        CrashLogger.changeListeners.remove(storeListener)
        super.onDestroy()
    }

    /** The page gets the back press first; without its backHandled the screen closes. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        backPending = true
        bridge.push("back")
        handler.postDelayed({ if (backPending) finish() }, 400L)
    }

    fun hideSplash() {
        splash.visibility = View.GONE
    }

    /** op "ready": the page has drawn its first state. */
    fun onPageReady() {
        hideSplash()
        reportFullyDrawn()
    }

    /** Shares bytes as a file from cacheDir/share through the FileProvider. */
    fun shareFile(bytes: ByteArray, name: String, mime: String) {
        val dir = File(cacheDir, "share")
        dir.mkdirs()
        val file = File(dir, name)
        file.writeBytes(bytes)
        val uri: Uri = FileProvider.getUriForFile(this, "$packageName.files", file)
        val send = Intent(Intent.ACTION_SEND).setType(mime).putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    /** Opens a platform's site under the rules. */
    fun openPlatform(app: String) {
        startActivity(Intent(this, WebActivity::class.java).putExtra("platform", app))
    }

    fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= 33) requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 41)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 31) {
            // taken and cleared first, so it runs at most once
            val callback = confirmCallback ?: return
            confirmCallback = null
            callback(resultCode == RESULT_OK && CrashLogger.instance.runSynced(this, KeyNormalizer(2)) as Boolean)
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        @JvmField val ZERO = 0
    }
}

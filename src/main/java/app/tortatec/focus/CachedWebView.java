/*
 * Holds a reusable WebView together with the MutableContextWrapper it was built on, whose base
 * context can be swapped. lastUrl starts empty.
 */
package app.tortatec.focus;

import android.content.MutableContextWrapper;
import android.webkit.WebView;

public final class CachedWebView {
   public boolean attached;
   public androidx.webkit.ScriptHandler bridge;
   public final WebView webView;
   public final MutableContextWrapper contextWrapper;
   public String lastUrl;

   public CachedWebView(WebView webView, MutableContextWrapper contextWrapper) {
      this.webView = webView;
      this.contextWrapper = contextWrapper;
      this.lastUrl = "";
   }
}

/*
 * Steers navigation and recovery for WebActivity's WebView. http(s) links that isStayInUri accepts
 * load in place, other web links go to an external browser, and other schemes are blocked. In
 * "limit" mode once capped, each new page is checked against the recipe's "feed" and "feedStay"
 * regex lists through matchesAnyPattern. A dead renderer is logged, removed from ActivityRegistry
 * and destroyed, and the activity recreates itself if that view was its own.
 */
package app.tortatec.focus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import org.json.JSONArray;


public final class WebViewHandler extends WebViewClient {
   public final WebActivity activity;

   public WebViewHandler(WebActivity activity) {
      this.activity = activity;
   }

   // True when the uri's path matches any regex listed under the given recipe key; invalid patterns are skipped.
   public static final boolean matchesAnyPattern(WebActivity activity, Uri uri, String key) {
      // A missing or non-array key gives null here, and so false.
      JSONArray patterns = activity.recipe.optJSONArray(key);
      boolean matched = false;
      if (patterns == null) {
         return false;
      }

      IntProgression indices = new IntRange(0, patterns.length() - 1);
      if (!(indices instanceof Collection) || !((Collection)indices).isEmpty()) {
         IntIterator iterator = indices.iterator();
         boolean found;
         do {
            // The loop returns false once the indices run out, and true at the first regex that
            // finds a match.
            if (!iterator.hasNext()) {
               return matched;
            }

            int index = iterator.nextInt();
            found = false;
            // A non-string entry or an invalid regex throws and is skipped, leaving found false.
            try {
               String source = patterns.getString(index);
               Pattern pattern = Pattern.compile(source);
               String path = uri.getPath();
               if (path == null) {
                  path = "/";
               }

               // find() matches substrings, so an unanchored "/feed" also matches "/feed/latest".
               // A null path is tested as "/".
               found = pattern.matcher(path).find();
            } catch (Exception e) {
            }
         } while(!found);

         matched = true;
      }

      return matched;
   }

   @Override
   public final void onPageFinished(WebView view, String url) {
      // Cookies are pushed to persistent storage after each page, so the session survives the
      // process ending.
      CookieManager.getInstance().flush();
   }

   @Override
   public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
      WebActivity activity = this.activity;
      if ("limit".equals(activity.mode) && activity.capped) {
         Uri uri = Uri.parse(url);
         String path = uri.getPath();
         if (path == null) {
            path = "/";
         }

         String query = uri.getQuery();
         String suffix;
         if (query != null) {
            suffix = "?" + query;
         } else {
            suffix = "";
         }

         // The route the activity is loading itself, compared as path plus query (for example
         // "/watch?v=1"), is never blocked.
         if ((path + suffix).equals(activity.pendingRoute)) {
            return;
         }

         if (matchesAnyPattern(activity, uri, "feed") && !matchesAnyPattern(activity, uri, "feedStay")) {
            activity.showLimitReached();
         }
      }

   }

   @Override
   public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
      CrashLogger logger = CrashLogger.logger;
      boolean didCrash = detail.didCrash();
      WebActivity activity = this.activity;
      StringBuilder builder;
      String platform;
      if (didCrash) {
         platform = activity.getPlatform();
         builder = new StringBuilder("a site's page process crashed (");
      } else {
         platform = activity.getPlatform();
         builder = new StringBuilder("a site's page process was stopped for memory (");
      }

      logger.logMessage(activity, builder.append(platform).append("), reopened").toString());
      ViewParent parent = view.getParent();
      ViewGroup group;
      if (parent instanceof ViewGroup) {
         group = (ViewGroup)parent;
      } else {
         group = null;
      }

      if (group != null) {
         group.removeView(view);
      }

      // drop the dead web view from the cache
      Map.Entry found = null;
      Iterator iterator = ActivityRegistry.entries.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         if (((CachedWebView)entry.getValue()).webView == view) {
            found = entry;
            break;
         }
      }

      if (found != null) {
         ActivityRegistry.entries.remove(found.getKey());
      }

      try {
         view.destroy();
      } catch (Exception e) {
      }

      WebActivity current = WebActivity.currentActivity;
      // The activity is rebuilt only when the dead view was its own and it is not already
      // finishing.
      if (view == activity.getWebView() && !activity.isFinishing()) {
         activity.recreate();
      }

      // Returning true tells WebView the loss was handled, so the app process is not killed along
      // with the renderer.
      return true;
   }

   @Override
   public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
      Uri url = req.getUrl();
      WebActivity activity = this.activity;
      if (!"https".equals(url.getScheme()) && !"http".equals(url.getScheme())) {
         Log.i(activity.logTag, "blocked app link");
         return true;
      }

      WebActivity current = WebActivity.currentActivity;
      if (activity.isStayInUri(url)) {
         return false;
      }

      // Launch failures, such as no app for the link, are ignored, and the link counts as handled
      // either way.
      try {
         activity.startActivity(new Intent("android.intent.action.VIEW", url)
               .addCategory("android.intent.category.BROWSABLE"));
      } catch (Exception e) {
      }

      return true;
   }
}

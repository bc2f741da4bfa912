/*
 * Answers WebView chrome callbacks for WebActivity, mostly by storing state on that activity. Page
 * permission requests and file choosers go ahead at once when the needed Android permissions are
 * held. Otherwise the request or callback waits on the activity while a runtime request runs, and
 * request codes 8 and 9 tell the two cases apart. Full-screen custom views replace the header and
 * hide the system bars, and console messages are swallowed.
 */
package app.tortatec.focus;

import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.ArrayList;

public final class WebChromeHandler extends WebChromeClient {
   public final WebActivity activity;

   public WebChromeHandler(WebActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onConsoleMessage(ConsoleMessage m) {
      // Returning true marks the message as handled, so WebView does not log it.
      return true;
   }

   @Override
   public final void onHideCustomView() {
      WebActivity current = WebActivity.currentActivity;
      this.activity.hideCustomView();
   }

   @Override
   public final void onPermissionRequest(PermissionRequest request) {
      Uri origin = request.getOrigin();
      WebActivity current = WebActivity.currentActivity;
      WebActivity activity = this.activity;
      // Origins that isStayInUri rejects are denied outright.
      if (!activity.isStayInUri(origin)) {
         request.deny();
         return;
      }

      String[] resources = request.getResources();
      // map web capture resources to the Android permissions they need
      ArrayList<String> permissions = new ArrayList<>();
      for (String resource : resources) {
         String permission;
         if ("android.webkit.resource.VIDEO_CAPTURE".equals(resource)) {
            permission = "android.permission.CAMERA";
         } else if ("android.webkit.resource.AUDIO_CAPTURE".equals(resource)) {
            permission = "android.permission.RECORD_AUDIO";
         } else {
            permission = null;
         }

         if (permission != null) {
            permissions.add(permission);
         }
      }

      ArrayList<String> missing = new ArrayList<>();
      for (String permission : permissions) {
         if (activity.checkSelfPermission(permission) != 0) {
            missing.add(permission);
         }
      }

      if (missing.isEmpty()) {
         // Every resource the page asked for is granted, including ones that needed no mapping.
         request.grant(request.getResources());
      } else {
         // The request is kept so it can be answered once the permission result arrives.
         activity.pendingPermission = request;
         activity.requestPermissions(missing.toArray(new String[0]), 8);
      }
   }

   @Override
   public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
      WebActivity activity = this.activity;
      // Only one custom view is shown at a time, and a second one is declined at once through its
      // callback.
      if (activity.customView != null) {
         callback.onCustomViewHidden();
         return;
      }

      activity.customView = view;
      activity.customViewCallback = callback;
      activity.header.setVisibility(View.GONE);
      ViewGroup content = activity.content;
      content.addView(view, new FrameLayout.LayoutParams(-1, -1));
      activity.setRequestedOrientation(13);
      activity.getWindow().getDecorView().requestApplyInsets();
      if (Build.VERSION.SDK_INT >= 30) {
         WindowInsetsController insetsController = activity.getWindow().getInsetsController();
         if (insetsController != null) {
            insetsController.hide(WindowInsets.Type.systemBars());
            WindowHelpers.setSwipeRevealBars(insetsController);
         }
      }
   }

   @Override
   public final boolean onShowFileChooser(WebView v, ValueCallback cb, WebChromeClient.FileChooserParams p) {
      WebActivity activity = this.activity;
      ValueCallback previous = activity.filePathCallback;
      // WebView expects every chooser callback to be answered, so an earlier unanswered one is
      // cancelled with null.
      if (previous != null) {
         previous.onReceiveValue(null);
      }

      activity.filePathCallback = cb;
      activity.fileParams = p;
      // The chooser opens only once camera permission is held.
      if (activity.checkSelfPermission("android.permission.CAMERA") != 0) {
         activity.requestPermissions(new String[]{"android.permission.CAMERA"}, 9);
      } else {
         activity.openFileChooser();
      }

      return true;
   }
}

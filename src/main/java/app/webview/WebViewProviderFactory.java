/*
 * Abstracts where WebView provider objects come from: a provider per WebView, shared statics, and
 * the supported feature names.
 */
package app.webview;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public interface WebViewProviderFactory {
  WebViewProviderBoundaryInterface createWebView(WebView webView);

  StaticsBoundaryInterface getStatics();

  String[] getSupportedFeatures();
}

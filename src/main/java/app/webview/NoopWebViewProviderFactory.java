/*
 * WebViewProviderFactory used when the WebView provider has no support-library glue: it supports
 * no features and refuses to create anything.
 */
package app.webview;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public final class NoopWebViewProviderFactory implements WebViewProviderFactory {
  @Override
  public WebViewProviderBoundaryInterface createWebView(WebView webView) {
    throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
  }

  @Override
  public StaticsBoundaryInterface getStatics() {
    throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
  }

  @Override
  public String[] getSupportedFeatures() {
    return new String[0];
  }
}

/*
 * WebViewProviderFactory over the WebView provider's factory object held in delegate, whose results
 * are wrapped as support-library boundary interfaces. CrashLogger also hands the app context in as
 * delegate for BootTimeTracker, which reads it back as a Context.
 */
package app.webview;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

public class WebViewProviderAdapter implements WebViewProviderFactory {
  public final Object delegate;

  public WebViewProviderAdapter(Object delegate) {
    this.delegate = delegate;
  }

  @Override
  public WebViewProviderBoundaryInterface createWebView(WebView webView) {
    return BoundaryInterfaceReflectionUtil.castToSuppLibClass(
        WebViewProviderBoundaryInterface.class,
        ((WebViewProviderFactoryBoundaryInterface) delegate).createWebView(webView));
  }

  @Override
  public StaticsBoundaryInterface getStatics() {
    return BoundaryInterfaceReflectionUtil.castToSuppLibClass(
        StaticsBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) delegate).getStatics());
  }

  @Override
  public String[] getSupportedFeatures() {
    return ((WebViewProviderFactoryBoundaryInterface) delegate).getSupportedFeatures();
  }
}

/*
 * Builds one process-wide WebViewProviderFactory when the class loads. It wraps a proxy over the
 * boundary interface, made by BoundaryInterfaceReflectionUtil.castToSuppLibClass from
 * FocusRulesKt.getWebViewProviderFactory(), in a WebViewProviderAdapter. A missing class yields
 * NoopWebViewProviderFactory instead, while the three reflection exceptions end class
 * initialization.
 */
package app.webview;

import java.lang.reflect.InvocationTargetException;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

import app.focus.rules.FocusRulesKt;

public abstract class WebViewProviderHolder {
  public static final WebViewProviderFactory factory;
  static {
    WebViewProviderFactory result;
    try {
      result =
          new WebViewProviderAdapter(
              BoundaryInterfaceReflectionUtil.castToSuppLibClass(
                  WebViewProviderFactoryBoundaryInterface.class,
                  FocusRulesKt.getWebViewProviderFactory()));
    } catch (ClassNotFoundException e) {
      // No WebView provider support available: fall back to a no-op factory.
      result = new NoopWebViewProviderFactory();
    } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
      // An exception escaping a static initializer surfaces as ExceptionInInitializerError, and
      // later uses of the class fail as well.
      throw new RuntimeException(e);
    }
    factory = result;
  }
}

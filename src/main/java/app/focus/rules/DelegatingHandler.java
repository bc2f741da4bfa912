/*
 * Forwards each call made on a proxy to the held target by reflection, re-resolving the method by
 * its declaring class name through the class loader of WebViewProviderAdapter and by name and parameter types among
 * that class's declared methods.
 */
package app.focus.rules;

import app.webview.WebViewProviderAdapter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class DelegatingHandler implements InvocationHandler {
  public final WebViewProviderAdapter target;

  public DelegatingHandler(WebViewProviderAdapter adapter) {
    target = adapter;
  }

  @Override
  public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    ClassLoader classLoader = WebViewProviderAdapter.class.getClassLoader();
    try {
      return Class.forName(method.getDeclaringClass().getName(), true, classLoader).getDeclaredMethod(method.getName(), method.getParameterTypes()).invoke(target, args);
    } catch (InvocationTargetException err) {
      throw err.getTargetException();
    } catch (ReflectiveOperationException ex) {
      throw new RuntimeException("Reflection failed for method " + method, ex);
    }
  }
}

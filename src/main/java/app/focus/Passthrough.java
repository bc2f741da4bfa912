/*
 * Two distinct singletons, ALLOWED and DENIED; with no equals override they differ only by
 * identity.
 */
package app.focus;

public final class Passthrough extends BlockResult {
  public static final Passthrough ALLOWED;
  public static final Passthrough DENIED;

  static {
    Passthrough instance = new Passthrough();
    ALLOWED = instance;
    instance = new Passthrough();
    DENIED = instance;
  }
}

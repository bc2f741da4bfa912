/*
 * Focus action that turns grayscale on or off. Two instances are equal exactly when their on flags
 * match, and the hash follows that flag.
 */
package app.focus;

public final class GrayscaleAction extends FocusAction {
  public final boolean on;

  public GrayscaleAction(boolean on) {
    this.on = on;
  }

  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof GrayscaleAction)) return false;
    GrayscaleAction that = (GrayscaleAction) other;
    return this.on == that.on;
  }

  public final int hashCode() {
    return Boolean.hashCode(this.on);
  }

  public final String toString() {
    return "Grayscale(on=" + this.on + ")";
  }
}

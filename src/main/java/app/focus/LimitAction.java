/*
 * Focus action carrying a possibly null Integer target. Equality compares to with Checks.areEqual,
 * and a null to hashes to 0, so Limit(to=null) instances are equal and share a hash.
 */
package app.focus;

import runtime.Checks;

public final class LimitAction extends FocusAction {
  public final Integer to;

  public LimitAction(Integer to) {
    this.to = to;
  }

  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof LimitAction)) return false;
    LimitAction that = (LimitAction) other;
    if (!Checks.areEqual(this.to, that.to)) return false;
    return true;
  }

  public final int hashCode() {
    Integer to = this.to;
    return to == null ? 0 : to.hashCode();
  }

  public final String toString() {
    return "Limit(to=" + this.to + ")";
  }
}

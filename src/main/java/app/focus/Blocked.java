/*
 * Block result carrying a reason string, with equality, hash and text all taken from that reason
 * alone.
 */
package app.focus;

import runtime.Checks;

public final class Blocked extends BlockResult {
  public final String reason;

  public Blocked(String reason) {
    this.reason = reason;
  }

  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof Blocked)) return false;
    Blocked that = (Blocked)other;
    if (!Checks.areEqual(this.reason, that.reason)) return false;
    return true;
  }

  public final int hashCode() {
    // Hash uses only reason, matching equals.
    return this.reason.hashCode();
  }

  public final String toString() {
    return "Blocked(reason=" + this.reason + ")";
  }
}

/*
 * Pairs a timestamp with a list of items. withItems keeps the timestamp and swaps in a new list,
 * while equality, hash and text follow both fields.
 */
package app.focus;

import java.util.ArrayList;
import java.util.List;

import runtime.Checks;

public final class TimedRequest {
  public final List items;
  public final long timestamp;

  public TimedRequest(long timestamp, List items) {
    this.timestamp = timestamp;
    this.items = items;
  }

  /**
   * The new list is stored as given, not copied, so later changes to it show through the returned
   * request.
   */
  public static TimedRequest withItems(TimedRequest request, ArrayList newItems) {
    long timestamp = request.timestamp;
    return new TimedRequest(timestamp, newItems);
  }

  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof TimedRequest)) return false;
    TimedRequest that = (TimedRequest)other;
    long otherTimestamp = that.timestamp;
    if (this.timestamp != otherTimestamp) return false;
    if (!Checks.areEqual(this.items, that.items)) return false;
    return true;
  }

  public final int hashCode() {
    // Uses a 31-multiplier combine: timestamp 0 with an empty list gives 0*31 + 1 = 1, since an
    // empty List hashes to 1.
    int hash = Long.hashCode(this.timestamp) * 31;
    return this.items.hashCode() + hash;
  }

  public final String toString() {
    return "Request(at=" + this.timestamp + ", items=" + this.items + ")";
  }
}

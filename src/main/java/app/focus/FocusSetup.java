/*
 * Per-user focus configuration. modes maps app names to AppPolicy, limits come from a shared
 * minute value or a per-app map, and hidden and shown map apps to id sets. Lookups fall back to
 * defaults: LEAVE mode, an empty id set, or sharedMin. isValid checks apps, ids and limits against
 * PackageRules and the minute range, and totalMinutes adds up the limits of apps whose policy has
 * a scope.
 */
package app.focus;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import runtime.Checks;

public final class FocusSetup {
  public final Map hidden;
  public final Map modes;
  public final Map perAppMin;
  public final boolean shared;
  public final int sharedMin;
  public final Map shown;

  public FocusSetup(
      Map modes,
      boolean shared,
      int sharedMin,
      Map perAppMin,
      Map hidden,
      Map shown) {
    Checks.checkParameter(perAppMin, "perAppMin");
    Checks.checkParameter(hidden, "hidden");
    Checks.checkParameter(shown, "shown");
    this.modes = modes;
    this.shared = shared;
    this.sharedMin = sharedMin;
    this.perAppMin = perAppMin;
    this.hidden = hidden;
    this.shown = shown;
  }

  /**
   * Keeps modes and limits but replaces both hidden and shown with the same empty map instance.
   */
  public static FocusSetup withoutOverrides(FocusSetup setup) {
    Map empty = MapsKt.emptyMap();
    return new FocusSetup(setup.modes, setup.shared, setup.sharedMin, setup.perAppMin, empty, empty);
  }

  public final Set hiddenFor(String app) {
    Checks.checkParameter(app, "app");
    Set ids = (Set) this.hidden.get(app);
    if (ids == null) {
      // An unknown app gets an empty set rather than null.
      ids = SetsKt.emptySet();
    }

    return ids;
  }

  /**
   * Keeps keys whose policy scope is non-null in the modes map's iteration order, and returns the
   * key view of a new map.
   */
  public final Set appsWithMode() {
    LinkedHashMap filtered = new LinkedHashMap();
    for (Object item : this.modes.entrySet()) {
      Map.Entry entry = (Map.Entry) item;
      if (((AppPolicy) entry.getValue()).scope() != null) {
        filtered.put(entry.getKey(), entry.getValue());
      }
    }

    return filtered.keySet();
  }

  public final boolean isValid() {
    // Any mode key outside socialApps makes the whole setup invalid.
    for (Object app : this.modes.keySet()) {
      if (!PackageRules.socialApps.contains(app)) return false;
    }

    Map hidden = this.hidden;
    if (!hidden.isEmpty()) {
      for (Object item : hidden.entrySet()) {
        Map.Entry entry = (Map.Entry) item;
        String app = (String) entry.getKey();
        Set ids = (Set) entry.getValue();
        // Empty id sets are skipped; every id in a non-empty set must pass isAllowedId for its
        // app.
        if (ids != null && ids.isEmpty()) continue;
        for (Object id : ids) {
          if (!PackageRules.isAllowedId(app, (String) id)) return false;
        }
      }
    }

    Map shown = this.shown;
    if (!shown.isEmpty()) {
      for (Object item : shown.entrySet()) {
        Map.Entry entry = (Map.Entry) item;
        String app = (String) entry.getKey();
        Set ids = (Set) entry.getValue();
        // Applies the same per-id check to shown as to hidden.
        if (ids != null && ids.isEmpty()) continue;
        for (Object id : ids) {
          if (!PackageRules.isAllowedId(app, (String) id)) return false;
        }
      }
    }

    // Every limit must lie between 5 and 240 minutes.
    int sharedMin = this.sharedMin;
    // The bound "< 241" makes 240 the largest allowed value. A sharedMin of 4 returns false before
    // any per-app value is read, and a per-app 241 fails even when sharedMin passes.
    if (5 <= sharedMin && sharedMin < 241) {
      for (Object value : this.perAppMin.values()) {
        // Values are read as Number, so any boxed numeric type is accepted.
        int minutes = ((Number) value).intValue();
        if (5 > minutes || minutes >= 241) return false;
      }
      return true;
    }

    return false;
  }

  public final AppPolicy modeFor(String app) {
    Checks.checkParameter(app, "app");
    AppPolicy mode = (AppPolicy) this.modes.get(app);
    if (mode == null) {
      // Apps absent from modes default to LEAVE.
      mode = AppPolicy.LEAVE;
    }

    return mode;
  }

  public final Integer minutesFor(String app) {
    Checks.checkParameter(app, "app");
    // An app whose policy, including the LEAVE default, has no scope gets no limit. With shared
    // on, every limited app reports sharedMin.
    if (this.modeFor(app).scope() == null) return null;
    if (this.shared) return this.sharedMin;
    Integer minutes = (Integer) this.perAppMin.get(app);
    // A missing per-app entry falls back to sharedMin: with perAppMin {youtube=30} and sharedMin
    // 60, youtube gives 30 and another scoped app gives 60.
    return minutes != null ? minutes : this.sharedMin;
  }

  public final int totalMinutes() {
    Set apps = this.appsWithMode();
    int total = 0;
    // With no scoped apps the total stays 0, even when sharedMin is set.
    if (!apps.isEmpty()) {
      if (this.shared) {
        // A shared limit is one pool for all apps.
        total = this.sharedMin;
      } else {
        for (Object app : apps) {
          Integer minutes = (Integer) this.perAppMin.get(app);
          // Two scoped apps, one at 30 and one unset under sharedMin 60, total 90.
          total += minutes != null ? minutes.intValue() : this.sharedMin;
        }
      }
    }

    return total;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof FocusSetup)) return false;
    FocusSetup that = (FocusSetup) other;
    Map otherModes = that.modes;
    if (!Checks.areEqual(this.modes, otherModes)) return false;
    if (this.shared != that.shared) return false;
    if (this.sharedMin != that.sharedMin) return false;
    if (!Checks.areEqual(this.perAppMin, that.perAppMin)) return false;
    if (!Checks.areEqual(this.hidden, that.hidden)) return false;
    if (!Checks.areEqual(this.shown, that.shown)) return false;
    return true;
  }

  @Override
  public final int hashCode() {
    // Combines all six fields with the 31-multiplier scheme in the same order that equals compares
    // them.
    int result = this.modes.hashCode() * 31;
    result = (Boolean.hashCode(this.shared) + result) * 31;
    result = (Integer.hashCode(this.sharedMin) + result) * 31;
    result = (this.perAppMin.hashCode() + result) * 31;
    result = (this.hidden.hashCode() + result) * 31;
    result = this.shown.hashCode() + result;
    return result;
  }

  @Override
  public final String toString() {
    return "Setup(modes="
        + this.modes
        + ", shared="
        + this.shared
        + ", sharedMin="
        + this.sharedMin
        + ", perAppMin="
        + this.perAppMin
        + ", hidden="
        + this.hidden
        + ", shown="
        + this.shown
        + ")";
  }
}

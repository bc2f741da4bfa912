/*
 * Holds the fixed set of accepted app names and a format check for ids. isAllowedId combines both,
 * and getFlag reads one Boolean per app and id from a UserConfig's schedules map.
 */
package app.focus;

import java.util.Map;
import java.util.Set;

import kotlin.collections.SetsKt;
import runtime.Checks;
import kotlin.text.Regex;

public abstract class PackageRules {
  public static final Set socialApps;
  public static final Regex idPattern;

  static {
    Set valueSet = SetsKt.setOf(new String[] {"instagram", "youtube", "tiktok", "reddit", "snapchat", "facebook", "x"});
    socialApps = valueSet;
    // Ids must be 1 to 32 lowercase letters, digits or hyphens and cannot start with a hyphen:
    // "a-1" passes, "-a" fails.
    idPattern = new Regex("^[a-z0-9][a-z0-9-]{0,31}$");
  }

  public static boolean isAllowedId(String app, String id) {
    Checks.checkParameter(app, "app");
    Checks.checkParameter(id, "id");
    if (socialApps.contains(app)) {
      boolean matches = idPattern.matches(id);
      if (matches) return true;
    }
    return false;
  }

  public static Boolean getFlag(FocusState p, String app, String id) {
    Checks.checkParameter(p, "p");
    Checks.checkParameter(id, "id");
    Map mappings = (Map)p.schedules.get(app);
    // Returns null both when the app has no map and when the id has no entry.
    return mappings != null ? (Boolean)mappings.get(id) : null;
  }
}

/*
 * Mutable holder of every focus setting, counter and timestamp. Its public fields are read and
 * written directly by callers, and it does no locking of its own. LoadTask fills daily from saved
 * history, sets pending from a saved request and appends parsed actions to draft. addLabel is the
 * only shown code that checks what enters a collection.
 */
package app.focus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import kotlin.Pair;

public final class FocusState {
    public boolean loaded;
    public long anchorTrusted;
    public long anchorElapsed;
    public FocusSetup setup;
    public int dayIndex;
    public int usedMinutes;
    public int savedMinutes;
    public boolean limitReached;
    public boolean onPlan;
    public boolean locked;
    public boolean strict;
    public int anchorBoot;
    public Restriction mode;
    public boolean notified;
    public boolean ready;
    public long anchorWall;
    public boolean dirty;
    public TimedRequest pending;
    public int strikes;
    public Pair snap;
    public boolean enabled;
    public int streak;
    public int graceLeft;
    public int version;
    public int progress;
    public int warnMinutes = 30;
    public int penaltyMinutes = 30;
    public final LinkedHashSet allowed = new LinkedHashSet();
    public int blockMinutes = 120;
    /**
     * blockUntil, warnUntil and limitUntil all start at this same value.
     */
    public long blockUntil = -4611686018427387904L;
    public final ArrayList<FocusAction> draft = new ArrayList<FocusAction>();
    public int maxStrikes = 2;
    public final ArrayList<Schedule> items = new ArrayList<Schedule>();
    public int maxSeconds = 10;
    public boolean active = true;
    public final LinkedHashMap limits = new LinkedHashMap();
    public final LinkedHashMap overrides = new LinkedHashMap();
    public final LinkedHashMap schedules = new LinkedHashMap();
    public String pin = "";
    public final LinkedHashMap records = new LinkedHashMap();
    public final ArrayList<DayRecord> daily = new ArrayList<DayRecord>();
    public final LinkedHashSet blockedApps = new LinkedHashSet();
    public final LinkedHashSet<String> labels = new LinkedHashSet<String>();
    public boolean soundOn = true;
    public boolean enforced = true;
    public boolean showNotices = true;
    public long warnUntil = -4611686018427387904L;
    public long limitUntil = -4611686018427387904L;
    public long lastCheckAt = 0L;
    public boolean committed;
    public long committedAt;
    public long createdAt;
    public long chippedInAt;
    public long tipAskedAt;
    public int tipLevel;
    public boolean tipReminder = true;
    public boolean waitOn;
    public final LinkedHashMap<String, Boolean> waitApps = new LinkedHashMap<String, Boolean>();
    public int waitSecs = 10;
    public boolean waitAsk;
    public int waitLeaves;
    public int waitCloses;
    public int wins;
    public int winsToday;
    public final LinkedHashMap<String, Integer> leaveReasons = new LinkedHashMap<String, Integer>();
    public final LinkedHashMap<String, Long> usedByApp = new LinkedHashMap<String, Long>();
    public boolean cryptoPrices;
    public boolean bio = true;
    public boolean notifySchedules;
    public boolean notifyWeekly;

    /**
     * Add a label of 1 to 24 letters, digits, '-' or '_'. A new label is refused once 32 are kept.
     * Returns whether the label was added.
     */
    public boolean addLabel(String name) {
        int length = name.length();
        // Accepts lengths 1 through 24, counted in UTF-16 chars, so an empty name or one of 25
        // chars is refused.
        if (length < 1 || length >= 25) return false;
        for (int n = 0; n < name.length(); n++) {
            char c = name.charAt(n);
            // Character.isLetterOrDigit accepts any Unicode letter or digit, so 'é' passes. A
            // surrogate half never passes, so characters outside the Basic Multilingual Plane are
            // refused.
            if (!Character.isLetterOrDigit(c) && c != '-' && c != '_') return false;
        }
        // At 32 labels, only a name already held gets past this check, and add then returns false
        // because the set keeps no duplicates.
        if (!labels.contains(name) && labels.size() >= 32) return false;
        return labels.add(name);
    }
}

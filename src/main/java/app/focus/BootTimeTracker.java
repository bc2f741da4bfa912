/*
 * Estimates the current wall-clock time in a way that notices changes to the device clock. A
 * ClockAnchor snapshot keeps the last estimate, elapsed realtime, boot count and system time, and
 * each estimateNow call compares fresh readings against it. Within one boot the saved time is
 * advanced by realtime; otherwise the gap goes through FocusRulesKt.coerceLong with
 * resyncIntervalMs. drifted records whether a disagreement beyond the tolerance has been seen, and
 * every call replaces the snapshot.
 */
package app.focus;

import android.content.ContentResolver;
import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;

import app.focus.rules.FocusRulesKt;
import app.webview.WebViewProviderAdapter;
import kotlin.ranges.RangesKt;

public final class BootTimeTracker {
  public final WebViewProviderAdapter host;
  public final long resyncIntervalMs;
  public ClockAnchor snapshot;
  public final long toleranceMs;
  public boolean drifted;

  public BootTimeTracker(WebViewProviderAdapter host, ClockAnchor initialSnapshot) {
    this.host = host;
    this.snapshot = initialSnapshot;
    // 120000 ms is two minutes of allowed disagreement with the system clock, and 43200000 ms is
    // twelve hours.
    this.toleranceMs = 120000L;
    this.resyncIntervalMs = 43200000L;
  }

  public final long estimateNow() {
    WebViewProviderAdapter host = this.host;
    long now = System.currentTimeMillis();
    long elapsed = SystemClock.elapsedRealtime();

    int bootCount;
    try {
      ContentResolver resolver = ((Context) host.delegate).getContentResolver();
      // If the read fails, boot count 0 is used and compared with the saved count like any other
      // value.
      bootCount = Settings.Global.getInt(resolver, "boot_count");
    } catch (Exception e) {
      bootCount = 0;
    }

    ClockAnchor saved = this.snapshot;
    long estimate;
    if (saved == null) {
      // Without a snapshot, the system time is taken as is.
      estimate = now;
    } else {
      int savedBootCount = saved.bootCount;
      // A matching boot count only lets the snapshot be advanced if realtime has not gone
      // backwards; otherwise the same path as a changed boot count is taken.
      if (bootCount == savedBootCount) {
        long savedElapsed = saved.elapsedTime;
        if (elapsed >= savedElapsed) {
          // Same boot: advance the saved time by the realtime elapsed since the snapshot.
          long sinceSnapshot = elapsed - savedElapsed;
          long trusted = saved.trustedTime;
          long candidate = sinceSnapshot + trusted;
          // With trusted 1000000 and 60000 ms since the snapshot, the candidate is 1060000. A
          // system time of 1100000 is within tolerance and returns max(1100000, 1000000) =
          // 1100000, while 1300000 returns the candidate.
          if (Math.abs(now - candidate) <= this.toleranceMs) {
            this.drifted = false;
            estimate = Math.max(now, trusted);
          } else if (!this.drifted) {
            this.drifted = true;
            estimate = candidate;
          } else {
            estimate = candidate;
          }
        } else {
          // now - elapsed - trustedTime goes to coerceLong with resyncIntervalMs, and trustedTime
          // plus the current realtime are added back. Outside tolerance the computed value is
          // returned whatever drifted holds.
          estimate = now - elapsed - saved.trustedTime;
          long offset = this.resyncIntervalMs;
          offset = RangesKt.coerceAtMost(estimate, offset);
          offset += saved.trustedTime;
          estimate = offset + elapsed;
          if (Math.abs(now - estimate) <= this.toleranceMs) {
            this.drifted = false;
            estimate = Math.max(now, saved.trustedTime);
          } else if (!this.drifted) {
            this.drifted = true;
          }
        }
      } else {
        estimate = now - elapsed - saved.trustedTime;
        long offset = this.resyncIntervalMs;
        offset = RangesKt.coerceAtMost(estimate, offset);
        offset += saved.trustedTime;
        estimate = offset + elapsed;
        if (Math.abs(now - estimate) <= this.toleranceMs) {
          this.drifted = false;
          estimate = Math.max(now, saved.trustedTime);
        } else if (!this.drifted) {
          this.drifted = true;
        }
      }
    }

    // Each call stores this estimate, the current realtime, the boot count and the system time, so
    // the next call builds on the returned value.
    this.snapshot =
            new ClockAnchor(
                    estimate,
                    elapsed,
                    bootCount,
                    now);
    return estimate;
  }
}

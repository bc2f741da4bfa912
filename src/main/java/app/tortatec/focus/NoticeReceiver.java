/*
 * Delivers the plan's notices. schedule() arms one alarm at the next notice time (KeyNormalizer's
 * default kind: the earliest schedule notice, weekly summary or next 9:00). When that alarm fires,
 * the notices due since the last run (EventSource, cursor "lastRun" in the "notify" prefs) and the
 * heads-up (KeyNormalizer kind 20) are posted on the "notices" channel, and the next alarm is
 * armed. Boot, time, zone and package-replaced broadcasts only re-arm.
 */
package app.tortatec.focus;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.focus.FocusState;
import app.focus.Notice;

import java.util.ArrayList;
import java.util.List;

public final class NoticeReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTICES = "app.tortatec.focus.action.NOTICES";
    public static final String CHANNEL_ID = "notices";

    @Override
    public void onReceive(Context context, Intent intent) {
        Context app = context.getApplicationContext();
        if (ACTION_NOTICES.equals(intent.getAction())) {
            post(app);
        }
        schedule(app);
    }

    // Arms the alarm at the next notice time; a later call replaces the earlier alarm.
    public static void schedule(Context ctx) {
        Context app = ctx.getApplicationContext();
        long at = (Long) CrashLogger.instance.runSynced(app, new KeyNormalizer(0));
        Intent intent = new Intent(app, NoticeReceiver.class).setAction(ACTION_NOTICES);
        PendingIntent operation = PendingIntent.getBroadcast(app, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        app.getSystemService(AlarmManager.class).set(AlarmManager.RTC_WAKEUP, at, operation);
    }

    static void post(Context app) {
        SharedPreferences prefs = app.getSharedPreferences("notify", Context.MODE_PRIVATE);
        List<Notice> due = CrashLogger.instance.runSynced(app, (FocusState p, Long now) -> {
            // The settings gate the notices where they are built: notifySchedules and notifyWeekly
            // in the rules module, notifyMilestones (locked) in EventSource and notifyHeadsUp
            // (soundOn) in KeyNormalizer kind 20.
            ArrayList<Notice> out = new ArrayList<>((List<Notice>) new EventSource(3, prefs).invoke(p, now));
            Notice headsUp = (Notice) new KeyNormalizer(20).invoke(p, now);
            if (headsUp != null) out.add(headsUp);
            return out;
        });
        if (due.isEmpty()) return;
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "notices", NotificationManager.IMPORTANCE_DEFAULT));
        Intent open = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (Notice notice : due) {
            Notification.Builder builder = new Notification.Builder(app, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setContentTitle(notice.title)
                    .setContentText(notice.text)
                    .setWhen(notice.at)
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true);
            if (open != null) {
                builder.setContentIntent(PendingIntent.getActivity(app, 0, open, PendingIntent.FLAG_IMMUTABLE));
            }
            // The notice id is the tag, so a repeated notice (e.g. "heads-up") replaces its last copy
            // without alerting again.
            nm.notify(notice.noticeId, 1, builder.build());
        }
    }
}

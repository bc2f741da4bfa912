/*
 * Keeps process-wide state in static fields: a crash log in crashes.txt and the focus plan in
 * plan.json. Log entries begin with a "=== " header from buildHeader and are added through
 * appendCrashLog, which bounds the file size. countCrashes counts them. loadPlan reads the plan
 * once, lazily. runSynced and runAndPersist then bring the plan up to the current clock time,
 * apply an action and save through savePlan, which writes atomically. logger, Companion and
 * instance are one object, so every synchronized method locks the same monitor.
 */
package app.tortatec.focus;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Pattern;

import app.focus.BootTimeTracker;
import app.focus.ClockAnchor;
import app.focus.FocusState;
import app.focus.rules.FocusRulesKt;
import java.util.Iterator;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.sequences.Sequence;
import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class CrashLogger {
   public static AtomicFile planFile;
   public static FocusState plan;
   public static BootTimeTracker clock;
   /**
    * Set by every action and cleared only by a successful save, so a skipped or failed save is
    * retried by the next savePlan.
    */
   public static boolean dirty;
   public static long lastSaveTime;
   public static String lastMessage = "";
   public static long lastMessageTime;
   public static final CrashLogger Companion;
   public static final CrashLogger logger;
   public static final CrashLogger instance;
   /** Run by notifyChanged after the plan is replaced. */
   public static final java.util.concurrent.CopyOnWriteArrayList<Runnable> changeListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

   static {
      Companion = new CrashLogger();
      logger = instance = Companion;
   }

   public CrashLogger() {
   }

   // Counts the entries in the crash log; each one starts with a "=== " header line.
   public static int countCrashes(Context c) throws IOException, IllegalAccessException, InvocationTargetException {
      // Flag 8 is MULTILINE, so ^ matches at every line start. A missing file is read as empty
      // text and counts 0.
      Pattern pattern = Pattern.compile("^=== ", Pattern.MULTILINE);
      Regex regex = new Regex(pattern);
      File file = new File(c.getApplicationContext().getFilesDir(), "crashes.txt");
      if (!file.exists()) {
         file = null;
      }

      Sequence matches = regex.findAll(file != null ? FilesKt.readText(file, Charsets.UTF_8) : "", 0);
      Iterator iterator = matches.iterator();
      int count = 0;
      while (iterator.hasNext()) {
         iterator.next();
         if (++count < 0) {
            throw new ArithmeticException("Count overflow has happened.");
         }
      }

      return count;
   }

   public static BootTimeTracker getClock() {
      return clock;
   }

   public static String buildHeader(Context context, String what) {
      String versionName = null;
      try {
         versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      } catch (Throwable e) {
      }

      // A failed or null version lookup prints "?" instead of failing the header.
      String version = versionName == null ? "?" : versionName;
      // Instant prints in ISO-8601 UTC form, here cut to whole minutes.
      Instant now = Instant.now().truncatedTo(ChronoUnit.MINUTES);
      return "=== " + now + "  " + what + "\napp " + version + " \u00b7 android " + Build.VERSION.RELEASE
            + " (api " + Build.VERSION.SDK_INT + ") \u00b7 " + Build.MANUFACTURER + " " + Build.MODEL;
   }

   public final synchronized void appendCrashLog(Context context, String block) throws IOException, IllegalAccessException, InvocationTargetException {
      File file = new File(context.getApplicationContext().getFilesDir(), "crashes.txt");
      String text = (file.exists() ? FilesKt.readText(file, Charsets.UTF_8) : "") + block;
      // keep the log bounded, cutting at an entry header
      if (text.length() > 49152) {
         // Past 49152 characters, the oldest entries are dropped whole by cutting at a header. A
         // negative result keeps the text untrimmed.
         int start = StringsKt.indexOf(text, "=== ", text.length() - 49152, false);
         text = text.substring(start >= 0 ? start : 0);
      }

      FilesKt.writeText(file, text, Charsets.UTF_8);
   }

   public final synchronized <R> R runSynced(Context ctx, Function2<? super FocusState, ? super Long, ? extends R> action) {
      // loadPlan must run first, because plan and clock stay null until it does.
      this.loadPlan(ctx);
      long now = getClock().estimateNow();
      ZoneId zone = ZoneId.systemDefault();
      FocusRulesKt.processPending(plan, now, zone);
      R result = action.invoke(plan, now);
      // Here dirty is set after the action, and a save is attempted on every call.
      dirty = true;
      Companion.savePlan();
      return result;
   }

   public final synchronized void loadPlan(Context ctx) {
      // planFile doubles as the loaded flag, so reading and capture cleanup happen once per
      // process.
      if (planFile != null) {
         return;
      }

      Context appContext = ctx.getApplicationContext();
      AtomicFile file = planFile = new AtomicFile(new File(appContext.getFilesDir(), "plan.json"));
      String json = null;
      // A missing or unreadable file leaves json null, and that null is passed on to parseState.
      try {
         byte[] bytes = file.readFully();
         Charset charset = Charsets.UTF_8;
         json = new String(bytes, charset);
      } catch (Exception e) {
      }

      Pair parsed = FocusRulesKt.parseState(json);
      FocusState state = (FocusState)parsed.getFirst();
      ClockAnchor anchor = (ClockAnchor)parsed.getSecond();
      plan = state;
      clock = new BootTimeTracker(new app.webview.WebViewProviderAdapter(appContext), anchor);
      // remove captures older than a day
      File[] captures = new File(appContext.getCacheDir(), "capture").listFiles();
      if (captures != null) {
         for (File capture : captures) {
            // Example: a capture last modified 25 hours ago exceeds 86400000 ms and is deleted.
            if (System.currentTimeMillis() - capture.lastModified() > 86400000L) {
               capture.delete();
            }
         }
      }

   }

   public final void notifyChanged() {
      for (Runnable listener : changeListeners) {
         listener.run();
      }
   }

   public final void logMessage(Context c, String what) {
      try {
         // Elapsed realtime keeps the five-second window immune to wall-clock changes.
         long now = SystemClock.elapsedRealtime();
         // skip the same message repeated within five seconds
         if (what.equals(lastMessage) && now - lastMessageTime < 5000L) {
            return;
         }

         lastMessage = what;
         lastMessageTime = now;
         this.appendCrashLog(c, buildHeader(c, what) + "\n");
      } catch (Throwable e) {
      }

   }

   public final synchronized <R> R runAndPersist(Context ctx, Function2<? super FocusState, ? super Long, ? extends R> action) {
      this.loadPlan(ctx);
      long now = getClock().estimateNow();
      ZoneId zone = ZoneId.systemDefault();
      FocusRulesKt.processPending(plan, now, zone);
      // The save is throttled. Within 15 s of the last successful save, the change waits in memory
      // with dirty set.
      dirty = true;
      R result = action.invoke(plan, now);
      CrashLogger companion = Companion;
      // save at most every 15 seconds
      synchronized (companion) {
         if (SystemClock.elapsedRealtime() - lastSaveTime > 15000L) {
            companion.savePlan();
         }
      }

      return result;
   }

   public final void logException(AwolApp app, String what, Throwable e) throws IOException, IllegalAccessException, InvocationTargetException {
      String header = buildHeader(app, what);
      StringBuilder builder = new StringBuilder();
      HashSet<Throwable> seen = new HashSet<>();
      int depth = 0;
      // up to five exceptions of the cause chain, 40 frames each
      for (; e != null && depth < 5 && seen.add(e); e = e.getCause(), depth++) {
         builder.append(depth == 0 ? "" : "caused by ");
         builder.append(e.getClass().getName());
         builder.append('\n');
         StackTraceElement[] stackTrace = e.getStackTrace();
         Iterable frames = CollectionsKt.emptyList();
         // Example: a 100-frame trace keeps its first 40 frames, and shorter traces are kept
         // whole.
         if (40 < stackTrace.length) {
            ArrayList<StackTraceElement> list = new ArrayList<>(40);
            frames = list;
            int taken = 0;
            for (StackTraceElement element : stackTrace) {
               list.add(element);
               if (++taken == 40) {
                  break;
               }
            }
         } else {
            int length = stackTrace.length;
            if (length != 0) {
               frames = length != 1 ? ArraysKt.toMutableList(stackTrace) : CollectionsKt.listOf(stackTrace[0]);
            }
         }

         for (StackTraceElement element : (Iterable<StackTraceElement>)frames) {
            builder.append("  at ");
            builder.append(element.getClassName());
            builder.append('.');
            builder.append(element.getMethodName());
            builder.append('(');
            String fileName = element.getFileName();
            if (fileName == null) {
               fileName = "?";
            }

            builder.append(fileName);
            builder.append(':');
            builder.append(element.getLineNumber());
            builder.append(")\n");
         }
      }

      String trace = builder.toString();
      this.appendCrashLog(app, header + "\n" + trace + "\n");
   }

   public final synchronized void savePlan() {
      try {
         AtomicFile file = planFile;
         if (file == null) {
            return;
         }

         if (!dirty) {
            return;
         }

         // AtomicFile writes to a separate file first, and failWrite discards it, leaving the
         // previous plan.json intact.
         FileOutputStream stream = file.startWrite();
         try {
            byte[] bytes = FocusRulesKt.stateToJson(plan, getClock().snapshot).getBytes(Charsets.UTF_8);
            stream.write(bytes);
            file.finishWrite(stream);
            dirty = false;
            lastSaveTime = SystemClock.elapsedRealtime();
         } catch (Exception e) {
            file.failWrite(stream);
         }
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so a checked throwable passes through undeclared.
      // Callers write throw so the compiler sees the path end.
      throw (T)thrown;
   }
}

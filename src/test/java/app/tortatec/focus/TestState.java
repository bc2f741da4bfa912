/*
 * The app keeps process-wide state in statics (the plan store, the rules, the cached pages) and
 * androidx's FileProvider caches its roots per authority; Robolectric gives each test a new data
 * folder in the same JVM, so every test class starts from here.
 */
package app.tortatec.focus;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import app.focus.rules.FocusRulesKt;

final class TestState {
    static void reset() {
        CrashLogger.planFile = null;
        CrashLogger.plan = null;
        CrashLogger.clock = null;
        CrashLogger.dirty = false;
        CrashLogger.lastSaveTime = 0L;
        CrashLogger.changeListeners.clear();
        FocusRulesKt.rulesJson = null;
        FocusRulesKt.lastTickMs = 0L;
        FocusRulesKt.currentApp = "";
        FocusRulesKt.confirmCallback = null;
        ActivityRegistry.entries.clear();
        WebActivity.currentActivity = null;
        RunState.lastPackage = "";
        RunState.countsByPackage.clear();
        SolveQuiz.questions = new java.util.ArrayList<>();
        SolveQuiz.answered.clear();
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            synchronized (cache.get(null)) {
                ((Map<?, ?>) cache.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Joins the threads the app started with kotlin's thread(), then runs what they posted to the main looper. */
    static void joinAppThreads() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith("kotlin.concurrent.ThreadsKt")) t.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

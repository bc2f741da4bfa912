/*
 * Process-wide handler for uncaught exceptions, installed by AwolApp. The exception is written to
 * the crash log through CrashLogger.logException first; a failure while logging is swallowed so
 * that the previous handler still receives the exception.
 */
package app.tortatec.focus;

public final class UncaughtHandler implements Thread.UncaughtExceptionHandler {
    public final AwolApp app;
    public final Thread.UncaughtExceptionHandler previous;

    public UncaughtHandler(AwolApp app, Thread.UncaughtExceptionHandler previous) {
        this.app = app;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            CrashLogger.logger.logException(app, "uncaught exception in thread " + t.getName(), e);
        } catch (Throwable ignored) {
        }
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}

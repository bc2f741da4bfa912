/*
 * Hands a granted flag to a DialogHandler on the thread that runs it; SettingsBinder's default kind
 * posts it to the UiActivity's UI thread.
 */
package app.tortatec.focus;

public final class CallbackRunnable implements Runnable {
    public final DialogHandler handler;
    public final boolean value;

    public CallbackRunnable(DialogHandler handler, boolean value) {
        this.handler = handler;
        this.value = value;
    }

    @Override
    public void run() {
        handler.invoke(value);
    }
}

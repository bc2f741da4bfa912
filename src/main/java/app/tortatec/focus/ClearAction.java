/*
 * Returns the shared unit value without changing any state, whatever its kind. DialogHandler
 * passes kind 0 as the only action of its "Request already running" and "Can't change this"
 * dialogs, so choosing it leaves the setting as it is.
 */
package app.tortatec.focus;

import java.util.Set;

/** A dialog action that does nothing beyond closing. */
public final class ClearAction implements v.a_2 {
    public final int kind;

    public ClearAction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object b() {
        m.d_2 unit = m.d_2.a;
        switch (kind) {
            case 0:
                Set set = DialogHelper.platformNames;
                return unit;

            default:
                int i = MainActivity.ZERO;
                return unit;
        }
    }
}

/*
 * Returns the shared unit value without changing any state, whatever its kind. DialogHandler
 * passes kind 0 as the only action of its "Request already running" and "Can't change this"
 * dialogs, so choosing it leaves the setting as it is.
 */
package app.tortatec.focus;

import java.util.Set;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** A dialog action that does nothing beyond closing. */
public final class ClearAction implements Function0 {
    public final int kind;

    public ClearAction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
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

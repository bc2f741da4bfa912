/*
 * Filled once at class load: WHOLE_APP maps to 1 and FEEDS to 2, every other BlockScope stays 0,
 * and a constant absent at run time is skipped through the caught NoSuchFieldError.
 */
package app.tortatec.focus;

import app.focus.BlockScope;

/** Maps BlockScope ordinals to the case numbers used in switches over it. */
public abstract class BlockScopeMap {
    public static final int[] $SwitchMap$app$focus$BlockScope;

    static {
        int[] map = new int[BlockScope.values().length];
        try {
            map[BlockScope.WHOLE_APP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[BlockScope.FEEDS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$focus$BlockScope = map;
    }
}

/*
 * Process-wide mutable tracking values kept as static fields and shared by every caller, with no
 * synchronization.
 */
package app.tortatec.focus;

import java.util.HashMap;

public abstract class RunState {
    public static long lastTick;

    public static final HashMap countsByPackage = new HashMap<>();

    public static String lastPackage = "";

    public static long sessionStart;

    public static long sessionEnd;
}

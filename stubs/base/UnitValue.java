// Stand-in for kotlin.Unit (INSTANCE is kotlin.Unit.INSTANCE).
package base;

public final class UnitValue {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;

    private UnitValue() {
    }
}

// Stand-in for kotlin.jvm.functions.Function1 (apply is invoke); the same type as
// functions.ValueFunction.
package function;

public interface ValueFunction extends functions.ValueFunction {
}

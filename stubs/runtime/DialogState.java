// Stand-in for kotlin.jvm.internal.Ref.BooleanRef (a boolean shared by lambdas; element = done).
package runtime;

public class DialogState {
    public boolean done;
}

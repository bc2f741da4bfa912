// Stand-in for kotlin.jvm.internal.Ref.BooleanRef (a shared boolean; its element is "done").
package w;

public class g_2 extends runtime.DialogState {
}

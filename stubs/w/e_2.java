// Stand-in for kotlin.jvm.internal.Lambda (base class of compiled two-argument lambdas).
package w;

public abstract class e_2 extends kotlin.jvm.internal.Lambda<Object> {
    protected e_2() {
        super(2);
    }
}

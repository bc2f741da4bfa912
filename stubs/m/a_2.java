// Stand-in for kotlin.NoWhenBranchMatchedException (thrown when a "when" has no matching branch).
package m;

public class a_2 extends kotlin.NoWhenBranchMatchedException {
    public a_2() {
        super();
    }
}

// Stand-in for kotlin.NoWhenBranchMatchedException (thrown when a "when" has no matching branch).
package util;

public class UnreachableBranch extends kotlin.NoWhenBranchMatchedException {
    public UnreachableBranch() {
        super();
    }
}

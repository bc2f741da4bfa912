// Stand-in for kotlin.Triple (key = first, reached = second, text = third).
package base;

public final class Milestone {
    public final Object key;
    public final Object reached;
    public final Object text;

    public Milestone(Object key, Object reached, Object text) {
        this.key = key;
        this.reached = reached;
        this.text = text;
    }
}

package app.tortatec.focus;

/**
 * Abstract class with no members, so it adds no state or behaviour.
 */
public abstract class EmptyBase {
}

package app.tortatec.focus;

/**
 * Final class with no members, so instances carry no state.
 */
public final class Placeholder {
}

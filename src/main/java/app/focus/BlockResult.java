/*
 * Verdict of a plan change: Passthrough.ALLOWED, Passthrough.DENIED or a Blocked with its reason.
 */
package app.focus;

public abstract class BlockResult {
}

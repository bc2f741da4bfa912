/*
 * What a FocusSetup does with one app. scope() is the block scope its time limit counts in (null:
 * no limit), and blocks() tells whether the app's feed is hidden outright.
 */
package app.focus;

public enum AppPolicy {
  LEAVE(null, false),
  HIDE_FEED(null, true),
  LIMIT_FEED(BlockScope.FEEDS, false),
  LIMIT_APP(BlockScope.WHOLE_APP, false);

  private final BlockScope scope;
  private final boolean blocks;

  AppPolicy(BlockScope scope, boolean blocks) {
    this.scope = scope;
    this.blocks = blocks;
  }

  public BlockScope scope() {
    return scope;
  }

  public boolean blocks() {
    return blocks;
  }
}

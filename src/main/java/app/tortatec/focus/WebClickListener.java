/*
 * Clicks in WebActivity, by kind: 0 the wall's "5 more minutes" (spends one of today's unblocks),
 * 1 the header's back arrow and 3 the wall's "done for now" (both leave), 2 the toggles button
 * (opens the platform's sheet of what is hidden) and 4 the wall's "go to messages".
 */
package app.tortatec.focus;

import android.net.Uri;
import android.view.View;

public final class WebClickListener implements View.OnClickListener {
    public final WebActivity activity;
    public final int kind;

    public WebClickListener(WebActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        WebActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                Object ok = CrashLogger.instance.runAndPersist(activity, new FlagCheckAction(activity, 3));
                if (!Boolean.TRUE.equals(ok)) return;
                // Kind 5 recomputes mode, capped and wallOnStart with the extra minutes.
                CrashLogger.instance.runAndPersist(activity, new FlagCheckAction(activity, 5));
                activity.showWall(false);
                if (activity.loadEngine()) {
                    activity.getWebView().reload();
                } else {
                    activity.getWebView().evaluateJavascript("window.__awol&&__awol.setState({capped:" + activity.capped + "})", null);
                }
                activity.updatePill();
                activity.refreshTimer();
                return;
            }
            case 2: {
                String platform = activity.getPlatform();
                if (DialogHelper.platformNames.contains(platform)) {
                    DialogHelper sheet = new DialogHelper(activity, platform, activity.recipe, new DialogAction(1, activity));
                    activity.setSheet(sheet);
                    sheet.show();
                } else {
                    BottomSheet sheet = new BottomSheet(activity, platform, activity.recipe, new DialogAction(1, activity));
                    activity.setBlockOverlay(sheet);
                    sheet.show();
                }
                return;
            }
            case 4: {
                // The messages page is loaded as the pending route, so the capped checks let it
                // through.
                String messages = activity.recipe.optString("messages");
                Uri uri = Uri.parse(messages);
                String path = uri.getPath() == null ? "/" : uri.getPath();
                activity.pendingRoute = uri.getQuery() != null ? path + "?" + uri.getQuery() : path;
                activity.showWall(false);
                activity.getWebView().loadUrl(messages);
                return;
            }
            default:
                activity.finish();
        }
    }
}

/*
 * Swallows long presses on a site's WebView, so no text-selection or link menu opens.
 */
package app.tortatec.focus;

import android.view.View;

public final class WebLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View v) {
        return true;
    }
}

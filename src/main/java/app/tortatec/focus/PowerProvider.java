/*
 * Exposes this app's plan to other apps through a ContentProvider keyed by the last segment of the
 * URI path. Querying "rules" returns one row holding the "power" section of the rules JSON,
 * loading the rules on demand. Querying "config" returns one row with mode, cap, usage, baseline
 * and plan days. Updating "feed" records a reported usage amount through CrashLogger.instance.
 * Insert, delete and getType do nothing.
 */
package app.tortatec.focus;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.json.JSONObject;

import internal.Checks;
import app.focus.rules.FocusRulesKt;

public final class PowerProvider extends ContentProvider {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final boolean onCreate() {
        return true;
    }

    @Override
    public final Cursor query(final Uri uri, final String[] projection, final String selection,
                              final String[] selectionArgs, final String sortOrder) {
        Checks.checkNotNullParameter(uri, "uri");
        final Context context = getContext();
        if (context == null) {
            return null;
        }
        final String path = uri.getLastPathSegment();
        if (path != null) {
            // The switch on the string hash preselects a case, and equals then confirms it,
            // because different strings can share a hash.
            switch (path.hashCode()) {
                case 108873975:
                    if (path.equals("rules")) {
                        // Loads the rules in place if they are not loaded yet; when there is no
                        // "power" object, the query returns null.
                        if (FocusRulesKt.rulesJson == null) {
                            FocusRulesKt.loadRules(context);
                        }
                        final JSONObject rulesJson = FocusRulesKt.rulesJson;
                        final JSONObject power = rulesJson != null
                                ? rulesJson.optJSONObject("power") : null;
                        if (power == null) return null;
                        final MatrixCursor rulesCursor = new MatrixCursor(new String[]{"json"});
                        rulesCursor.addRow(new String[]{power.toString()});
                        return rulesCursor;
                    }
                    break;
                case -1354792126:
                    if (path.equals("config")) {
                        // The array must hold exactly five values in the column order below, or
                        // MatrixCursor.addRow throws.
                        final Object[] config = (Object[]) CrashLogger.instance
                                .runAndPersist(context, new KeyNormalizer(8));
                        final MatrixCursor configCursor = new MatrixCursor(
                                new String[]{"mode", "capMs", "usedMs", "baselineMin", "planDays"});
                        configCursor.addRow(config);
                        return configCursor;
                    }
                    break;
            }
        }
        return null;
    }

    @Override
    public final Uri insert(final Uri uri, final ContentValues values) {
        Checks.checkNotNullParameter(uri, "uri");
        return null;
    }

    @Override
    public final int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        Checks.checkNotNullParameter(uri, "uri");
        return DEFAULT_VALUE;
    }

    @Override
    public final int update(final Uri uri, final ContentValues values, final String selection,
                            final String[] selectionArgs) {
        Checks.checkNotNullParameter(uri, "uri");
        final Context context = getContext();
        if (context == null) {
            return DEFAULT_VALUE;
        }
        if (!Checks.areEqual(uri.getLastPathSegment(), "feed")) {
            return DEFAULT_VALUE;
        }
        // When values has no Long "ms" entry, nothing changes and 0 rows are reported.
        final Long asLong = values != null ? values.getAsLong("ms") : null;
        if (asLong == null) {
            return DEFAULT_VALUE;
        }
        final long ms = asLong;
        // Only amounts from 1 ms up to 600000 ms (ten minutes) are recorded. Any other value is
        // dropped, yet the method still reports one row updated.
        if (1L <= ms && ms < 600001L) {
            CrashLogger.instance.runSynced(context, new UsageTicker(ms, 0));
        }
        return 1;
    }

    @Override
    public final String getType(final Uri uri) {
        Checks.checkNotNullParameter(uri, "uri");
        return null;
    }
}

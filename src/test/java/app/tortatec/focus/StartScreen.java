/*
 * The start command (see README): opens one activity under Robolectric, prints the texts its screen
 * shows and writes a PNG of it. Run with -Dtest=StartScreen -Dscreen=UiActivity|MainActivity|WebActivity
 * (-Dplatform=instagram for WebActivity). Its name keeps it out of the normal test run.
 */
package app.tortatec.focus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.focus.rules.FocusRulesKt;
import java.io.FileOutputStream;

/**
 * Native graphics mode lets root.draw further down paint real pixels into the bitmap, so the PNG
 * shows the screen as drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "UiActivity");
        // The screen name is resolved inside this package. A name that is no class here fails with
        // ClassNotFoundException, and a class that is not an Activity fails in asSubclass.
        Class<? extends Activity> type = Class.forName("app.tortatec.focus." + screen).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        String platform = System.getProperty("platform", "instagram");
        // Only WebActivity gets the platform extra and the rules load. The other screens start
        // with a bare intent.
        if (screen.equals("WebActivity")) {
            intent.putExtra("platform", platform);
            // the app opens a site from UiActivity or MainActivity, which have loaded the rules by then
            FocusRulesKt.loadRules(RuntimeEnvironment.getApplication());
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Twenty rounds of sleeping 100 ms and then draining the main looper give background work
        // about two seconds to post its results before the screen is read.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + screen + " shows:");
        print(root);
        // The decor view is measured and laid out at exactly 1080 × 2160, so the picture does not
        // depend on the emulated display. The bitmap below uses the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2160);
        Bitmap bitmap = Bitmap.createBitmap(1080, 2160, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. mkdirs creates target when it is absent,
        // and an earlier picture of the same screen is overwritten.
        File out = new File("target", "screen-" + screen + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("=== picture: " + out.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first in child order, printing non-empty TextView texts and each
     * WebView's last loaded URL. A view that is not VISIBLE returns at once, so its whole subtree
     * is skipped.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println("(web page " + org.robolectric.Shadows.shadowOf((WebView) view).getLastLoadedUrl() + ")");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}

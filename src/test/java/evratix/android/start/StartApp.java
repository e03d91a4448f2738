/*
 * Boots the app under Robolectric and follows the chain of screens it opens by itself, printing
 * each one and saving a picture of the last. firstIntent picks the start intent from the manifest
 * or from system properties. For each screen, start builds the activity, nextStarted runs the
 * looper until the app asks for another activity, print lists its visible texts through the
 * recursive collect, and png draws the final screen. The walk ends when no further activity is
 * started or when MAX_SCREENS is reached; the stubs and the radio service are bound first so that
 * the screens' requests are answered.
 */
package evratix.android.start;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.AllStubs;

import static evratix.android.ScreenSteps.bindRadioService;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the app under Robolectric from the manifest's launcher activity
 * (or -Dstart.activity=CLASS, with -Dstart.action / -Dstart.data for its intent), follows the activities
 * that the app itself starts, prints each screen it reaches (activity and visible texts), and writes a
 * PNG of the last one to target/start.png. The stub servers answer the app's requests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Caps the walk, so an app that keeps starting activities stops after six screens.
     */
    private static final int MAX_SCREENS = 6;

    @Test
    public void start() throws Exception {
        AllStubs.install();
        bindRadioService();
        Intent intent = firstIntent();
        List<Activity> screens = new ArrayList<>();
        while (intent != null && screens.size() < MAX_SCREENS) {
            // Loads the class named by the intent's component; asSubclass throws if that class is
            // not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            screens.add(a);
            // The next intent is awaited before printing, so the printed texts include whatever
            // the looper ran during the wait (up to about ten simulated seconds).
            intent = nextStarted(a);
            print(a);
        }
        // Fails when not even the first screen could be built.
        assertFalse(screens.isEmpty());
        png(screens.get(screens.size() - 1));
    }

    private static Intent firstIntent() {
        // The empty default selects the launcher intent of the app's own package.
        String start = System.getProperty("start.activity", "");
        Intent i;
        if (start.isEmpty()) {
            i = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            // The given class name is used as it stands, inside the app's package.
            i = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), start));
        }
        // Action and data are applied to whichever intent was chosen, launcher or explicit.
        if (System.getProperty("start.action") != null) i.setAction(System.getProperty("start.action"));
        if (System.getProperty("start.data") != null) i.setData(android.net.Uri.parse(System.getProperty("start.data")));
        return i;
    }

    /** Runs the main looper (and waits for the app's background threads) until the app starts another activity. */
    private static Intent nextStarted(Activity a) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Each of the 50 rounds advances the main looper 200 ms and then sleeps 40 ms of real time
        // for background threads: at most 50 × 200 ms = 10 s of looper time and about 2 s of real
        // sleeping.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Checks the activity's own started intents first, then those started through the
            // application.
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next == null) next = app.getNextStartedActivity();
            // An intent without a component cannot be loaded as a class, so it is passed over and
            // the polling goes on.
            if (next != null && next.getComponent() != null) return next;
            Thread.sleep(40);
        }
        // Returning null ends the loop in start.
        return null;
    }

    private static void print(Activity a) {
        System.out.println("== screen: " + a.getClass().getName());
        List<String> texts = new ArrayList<>();
        collect(a.getWindow().getDecorView(), texts);
        for (String t : texts) System.out.println("   " + t);
    }

    private static void collect(View v, List<String> out) {
        // isShown is false when the view or any of its ancestors is not visible, so a hidden
        // subtree is skipped entirely.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Texts are trimmed and blank ones dropped, and they are collected depth-first in
            // child order.
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    private static void png(Activity a) throws Exception {
        View root = a.getWindow().getDecorView().getRootView();
        // A root that was never laid out reports width 0. It falls back to 480 × 800 and is then
        // measured and laid out at exactly that size before drawing.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The start.png property overrides the output path.
        File f = new File(System.getProperty("start.png", "target/start.png"));
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture of the last screen: " + f.getAbsolutePath());
    }
}

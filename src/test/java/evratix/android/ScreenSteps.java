package evratix.android;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.os.SystemClock;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import evratix.android.module.radio.service.Radioservice;
import evratix.android.wordlist.WordListProxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps shared by the Robolectric tests that walk through the app's screens: a microphone that
 * hears a tone, following the activity the app starts next, and waiting for the main looper.
 */
public final class ScreenSteps {
    private ScreenSteps() {
    }

    /**
     * Makes Robolectric's microphone read a voice-like tone: 16 kHz 16-bit mono, a 220 Hz tone,
     * delivered at the pace a microphone would. Undo with {@link #clearMicrophone()}.
     */
    public static void useToneMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    int v = (int) (8000 * Math.sin(2 * Math.PI * 220 * sample++ / 16000.0));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** Gives Robolectric's microphone back its default source (undoes {@link #useToneMicrophone()}). */
    public static void clearMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /**
     * The intent of the next activity started from {@code from} or the application, as it was
     * started; runs the main looper 100 ms at a time for up to 100 rounds, else fails.
     */
    public static Intent next(Activity from) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent == null) intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(100);
        }
        fail("no activity started from " + from);
        return null;
    }

    /** Like {@link #next(Activity)}, with an implicit intent given the component it resolves to. */
    public static Intent nextResolved(Activity from) throws InterruptedException {
        Intent intent = next(from);
        return intent.getComponent() == null ? resolve(intent) : intent;
    }

    /** Sets on {@code intent} the component of the activity it resolves to; fails if none does. */
    public static Intent resolve(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, info);
        return intent.setComponent(new ComponentName(app, info.activityInfo.name));
    }

    /** Checks that {@code intent} is for {@code cls} and starts that activity (create to resume). */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Runs the main looper 100 ms at a time until {@code done} holds, for up to 200 rounds;
     * else fails with "timed out waiting for {@code what}".
     */
    public static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            Thread.sleep(100);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Taps the first notebook of an older notebook list while {@code change} leaves or turns the
     * screen: the notebook's load waits at its first step (the proxy's lock) until then. Returns
     * once its loading dialog has closed.
     */
    public static void tapNotebookAs(ListView books, Runnable change) throws InterruptedException {
        synchronized (WordListProxy.class) {
            books.performItemClick(books.getAdapter().getView(0, null, books), 0, 0);
            change.run();
        }
        waitUntil("the notebook loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Runs the main looper's due tasks, without moving its clock, until {@code done} holds after
     * they ran, for up to 20 s; else fails with "timed out waiting for {@code what}". Wait on what
     * the screen shows: a service's state can be set before its messages to the screen are handled.
     */
    public static void waitOnLooper(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** The texts shown under a view, one a line, after laying out its window (so lists bind their rows). */
    public static String texts(View root) {
        View top = root.getRootView();
        top.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
        StringBuilder b = new StringBuilder();
        collect(root, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
        }
    }

    /**
     * Robolectric runs no service on bindService: this hands the screens that bind the radio's
     * playing service the binder of a service that the test creates, and returns it.
     */
    public static Radioservice.PlayerBinder bindRadioService() {
        Application app = RuntimeEnvironment.getApplication();
        Radioservice service = Robolectric.buildService(Radioservice.class).create().get();
        Radioservice.PlayerBinder binder = (Radioservice.PlayerBinder) service.onBind(new Intent(app, Radioservice.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Radioservice.class), binder);
        return binder;
    }

    /** Dispatches a touch event of {@code action} at the middle of {@code v}. */
    public static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    /** The value of the declared field {@code name} of {@code target}. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(target);
    }

    /**
     * LinkMovementMethod.getInstance() hands out one instance on Android; Robolectric's shadow
     * makes a new one per call, on which the sentence view's setText would call itself forever.
     */
    @Implements(LinkMovementMethod.class)
    public static class SingleLinkMovementMethod {
        private static MovementMethod instance;

        @Implementation
        protected static MovementMethod getInstance() {
            if (instance == null) instance = new LinkMovementMethod();
            return instance;
        }
    }

    /** The activity's whole window as the device draws it. */
    public static Bitmap drawnScreen(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(drawn));
        return drawn;
    }

    /** How many pixels of {@code icon}, drawn on {@code backdrop}, stand out from it (contrast 3:1 or more). */
    public static int pixelsStandingOut(View icon, int backdrop) {
        Bitmap drawn = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        drawn.eraseColor(backdrop);
        icon.draw(new Canvas(drawn));
        int n = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                if (ColorUtils.calculateContrast(drawn.getPixel(x, y), backdrop) >= 3) n++;
            }
        }
        return n;
    }
}

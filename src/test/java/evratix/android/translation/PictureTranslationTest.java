/*
 * Drives the picture-translation screen under Robolectric. setUp writes a two-line transcript to a
 * temp file, publishes its path in the ocr.transcript system property and grants camera and
 * storage permissions. Each test builds RecognizeActivity, clicks the album button and answers the
 * captured pick intent with a file Uri, then runs the main looper. Results are read from views
 * and, for the translated lines, by reflection into the activity's result drawer. The last test
 * checks the target-language spinner against PreferenceStore.
 */
package evratix.android.translation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import evratix.android.activity.R;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.module.picturetranslate.activity.RecognizeActivity;
import evratix.android.module.translate.result.TranslateResult;
import evratix.android.utility.AppContextHolder;
import stubserver.AllStubs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A picture picked from the album goes through the OCR stand-in, which reads the text handed beside
 * the image, and its lines come back translated by the stub over the picture.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureTranslationTest {
    private File text;

    @Before
    public void setUp() throws Exception {
        // Installed before any activity is built, so the calls the screens make in these tests
        // meet the stubs.
        AllStubs.install();
        // App code that reads its context from AppContextHolder gets the Robolectric application.
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        text = File.createTempFile("picture", ".txt");
        // Each line of this text is one recognised line: "good morning" is expected as
        // lines.get(0) and "my friend" as lines.get(1) in the first test.
        Files.write(text.toPath(), "good morning\nmy friend".getBytes(StandardCharsets.UTF_8));
        // System properties are shared by the whole JVM, so tearDown clears this one and deletes
        // the file; otherwise a later test would still see this transcript.
        System.setProperty("ocr.transcript", text.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        System.clearProperty("ocr.transcript");
        text.delete();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theTextOfAPickedPictureIsTranslated() throws Exception {
        // setup() runs create, start and resume, so click listeners are in place before the album
        // button is clicked.
        RecognizeActivity activity = Robolectric.buildActivity(RecognizeActivity.class).setup().get();
        File image = new File(activity.getCacheDir(), "sign.jpg");
        // A blank 400x300 bitmap compressed to JPEG at quality 90 gives a file that decodes as a
        // real image, though its pixels carry no text.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity.findViewById(R.id.iv_selectPhoto).performClick();
        // The click starts the album picker for a result; Robolectric records that intent, and
        // receiveResult hands it back with RESULT_OK and the image Uri, reaching onActivityResult
        // with the request code the activity used.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        View result = activity.findViewById(R.id.iv_translate_result);
        // Recognition and translation finish off the main thread, so each pass sleeps 50 ms for
        // them and then runs the tasks they posted; 300 passes give up after about 15 s and leave
        // the timeout to the assertion below.
        for (int i = 0; i < 300 && result.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, result.getVisibility());
        // The translated lines sit in the private field texts of the private field resultDrawer,
        // both looked up by name, so renaming either breaks this test at getDeclaredField.
        Field drawer = RecognizeActivity.class.getDeclaredField("resultDrawer");
        drawer.setAccessible(true);
        Field texts = drawer.getType().getDeclaredField("texts");
        texts.setAccessible(true);
        List<TranslateResult> lines = (List<TranslateResult>) texts.get(drawer.get(activity));
        assertEquals("早上好", lines.get(0).translatedText);
        assertEquals("我的朋友", lines.get(1).translatedText);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the file decoded as the device decodes it
    public void aPickedFileThatIsNoPictureKeepsTheCamera() throws Exception {
        RecognizeActivity activity = Robolectric.buildActivity(RecognizeActivity.class).setup().get();
        File notes = new File(activity.getCacheDir(), "notes.jpg");
        // Text bytes under a .jpg name: the Uri looks like a picture but the content does not
        // decode as one.
        Files.write(notes.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        activity.findViewById(R.id.iv_selectPhoto).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        // A single idle suffices because no background result is awaited; the album button must
        // stay visible and the result view stay gone.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_selectPhoto).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_translate_result).getVisibility());
    }

    @Test
    public void theSavedLastTargetLanguageIsKept() {
        // The store outlives this test, so the previous value is saved here and put back in
        // finally.
        PreferenceStore store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        String before = store.getString("targetLanguage");
        store.putString("targetLanguage", "韩语");
        try {
            RecognizeActivity activity = Robolectric.buildActivity(RecognizeActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            // After startup the spinner shows the saved target, and building the screen leaves the
            // stored value unchanged.
            assertEquals("韩语", ((Spinner) activity.findViewById(R.id.sp_localeTarget)).getSelectedItem());
            assertEquals("韩语", store.getString("targetLanguage"));
        } finally {
            store.putString("targetLanguage", before);
        }
    }
}

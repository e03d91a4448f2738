/*
 * Robolectric tests that put the word challenge fragment into the older main activity's blank
 * container and check that tapping start resolves to the level selection activity. The second test
 * writes a cached pool file into the application's files directory and clears the proxy's static
 * instance, then runs the first test's steps against that file. bindRadioService runs before each
 * test.
 */
package valnevia.android.fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;
import evratix.android.module.wordchallenge.activity.LevelSelectionActivity;
import valnevia.android.wordchallenge.data.WordChallengeProxy;

import static evratix.android.ScreenSteps.bindRadioService;
import static evratix.android.ScreenSteps.nextResolved;
import static org.junit.Assert.assertEquals;

/** The word challenge page of the older main screen (MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class OlderWordChallengePageTest {

    @Before
    public void radio() {
        bindRadioService();
    }

    /** Start opens the challenge's level selection. */
    @Test
    public void startOpensTheLevelSelection() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commitNow runs the transaction at once, so the fragment's btn_start is in the view tree
        // before findViewById looks for it.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.activity_blank, new WordChallengeFragment(), "challenge").commitNow();
        main.findViewById(R.id.btn_start).performClick();
        // The check compares only the class name of the resolved intent's component, so extras
        // carried by the intent are not checked.
        assertEquals(LevelSelectionActivity.class.getName(), nextResolved(main).getComponent().getClassName());
    }

    /** A cached pool saved without an alias (name and tab) still lets the page open and start. */
    @Test
    public void aCachedPoolWithoutAliasStillOpensThePage() throws Exception {
        // Two CRLF-terminated lines: a first line, then a pool name followed by a tab with nothing
        // after it, which is the cached pool saved without an alias.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "pool.pool").toPath(),
                "2026-01-01\r\nCET4\t\r\n".getBytes(StandardCharsets.UTF_8));
        // Nulling the static _instance field keeps a proxy built before the file was written from
        // being reused by this run of the page.
        Field instance = WordChallengeProxy.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        startOpensTheLevelSelection();
    }
}

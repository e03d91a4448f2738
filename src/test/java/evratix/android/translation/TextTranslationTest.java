/*
 * Opens HomepageActivity with index 1 so the translate tab is shown, finds its TranslateFragment
 * among the support fragments and types English into its input. After the translate click it polls
 * until the result view holds neither nothing nor the loading text. It then checks the stub's
 * Chinese and that TranslateHistory keeps the input with its translation. setUp empties the
 * history first, so a matching entry can only come from this run.
 */
package evratix.android.translation;

import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evratix.android.activity.HomepageActivity;
import evratix.android.activity.R;
import evratix.android.fragment.TranslateFragment;
import evratix.android.query.database.TranslateHistory;
import stubserver.AllStubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Text typed in the home page's translate tab comes back translated by the stub
 * (stubserver.TranslationStub) and is kept in the translation history.
 */
@RunWith(RobolectricTestRunner.class)
public class TextTranslationTest {
    @Before
    public void setUp() throws Exception {
        AllStubs.install();
        TranslateHistory.load().clear();
    }

    @Test
    public void typedTextIsTranslatedAndKeptInTheHistory() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HomepageActivity.class).putExtra("index", 1);
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class, intent).setup().get();
        TranslateFragment fragment = null;
        for (Object f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TranslateFragment) fragment = (TranslateFragment) f;
        }
        View view = fragment.getView();
        EditText input = view.findViewById(R.id.et_translate_input);
        TextView result = view.findViewById(R.id.tv_translate_result);

        // The three button labels are joined with spaces so one assertion checks all of them.
        assertEquals("开始翻译 语音翻译 拍照翻译", ((TextView) view.findViewById(R.id.btn_translate)).getText() + " "
                + ((TextView) view.findViewById(R.id.btn_translate_voice)).getText() + " " + ((TextView) view.findViewById(R.id.btn_translate_camera)).getText());
        input.setText("thank you my friend");
        view.findViewById(R.id.btn_translate).performClick();
        String loading = home.getString(R.string.translate_loading);
        // The loading text shows first, so the loop waits past both the empty state and
        // translate_loading; 200 passes of 50 ms cap it near 10 s.
        for (int i = 0; i < 200 && (result.getText().length() == 0 || loading.equals(result.getText().toString())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("谢谢你我的朋友", result.getText().toString());
        boolean kept = false;
        // Every kept pair is scanned, so no order of the history is assumed; kept turns true when
        // first is the input and second its translation.
        for (Pair<String, String> p : TranslateHistory.load().getItems()) {
            kept |= "thank you my friend".equals(p.first) && "谢谢你我的朋友".equals(p.second);
        }
        assertTrue(kept);
    }
}

package valnevia.android.dataMng;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomepageSentencePairTest {

    /** A daily sentence whose word alignment is empty is shown as plain text, as one without any. */
    @Test
    public void emptyAlignmentShowsThePlainSentence() {
        TextView en = new TextView(RuntimeEnvironment.getApplication());
        TextView zh = new TextView(RuntimeEnvironment.getApplication());
        new HomepageSentencePair("Time flies.", "光阴似箭。", "", en, zh);
        assertEquals("Time flies.", en.getText().toString());
        assertEquals("光阴似箭。", zh.getText().toString());
    }
}

/*
 * Opens the home on its learning tab, waits for the oral-English pools to fill their LinearLayout,
 * and checks each row's artwork and the first row's label. The artwork is matched by the resource
 * id its drawable was created from. Rows are then clicked and the next started intent is read
 * after each click. A pool's intent names QuestionsActivity directly, while the word list and
 * radio store rows are read through nextResolved, which gives an intent whose component can be
 * compared. Last, the labels of the collection blocks are read as one text.
 */
package evratix.android.home;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import evratix.android.activity.HomepageActivity;
import evratix.android.activity.R;
import evratix.android.activity.WordlistHomepageActivity;
import evratix.android.module.radio.activity.OnlineTreasureActivity;
import evratix.android.module.oralenglish.activity.QuestionsActivity;
import stubserver.AllStubs;

import static evratix.android.ScreenSteps.next;
import static evratix.android.ScreenSteps.nextResolved;
import static evratix.android.ScreenSteps.texts;
import static evratix.android.ScreenSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home's learning tab (LearningFragment) lists the oral-English pools of the quiz stub; a pool
 * opens its questions, and the tab's rows open the word list and the radio.
 */
@RunWith(RobolectricTestRunner.class)
public class LearningTabTest {
    /**
     * The Robolectric application, used as the context of the home's intent.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        AllStubs.install();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void anOralEnglishPoolOfTheLearningTabOpensItsQuestions() throws Exception {
        // "index" 3 opens the home on its learning tab.
        Intent intent = new Intent(app, HomepageActivity.class).putExtra("index", 3);
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class, intent).setup().get();
        LinearLayout pools = home.findViewById(R.id.ll_oralenglish_items);
        waitUntil("the pools", () -> pools.getChildCount() > 0);
        // every oral-English pool that the app names, each with the artwork of its title
        int[] artwork = {R.drawable.l_oral_xiaoxue, R.drawable.l_oral_middle, R.drawable.l_oral_daxue,
                R.drawable.l_oral_advance, R.drawable.l_oral_emotion, R.drawable.l_oral_rkl};
        assertEquals(artwork.length, pools.getChildCount());
        for (int i = 0; i < artwork.length; i++) {
            ImageView image = pools.getChildAt(i).findViewById(R.id.iv_learn_item);
            // getCreatedFromResId compares the id the drawable was loaded from, so no pixels need
            // comparing.
            assertEquals(artwork[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        assertEquals("开始挑战", ((android.widget.TextView) pools.getChildAt(0).findViewById(R.id.tv_learn_item)).getText().toString());

        pools.getChildAt(0).performClick();
        // The pool's click starts QuestionsActivity by name, so next is enough here without
        // resolving an action.
        assertEquals(QuestionsActivity.class.getName(), next(home).getComponent().getClassName());

        // the word list and the radio's store open by the actions that the manifest declares for them
        home.findViewById(R.id.ll_mylist).performClick();
        assertEquals(WordlistHomepageActivity.class.getName(), nextResolved(home).getComponent().getClassName());
        home.findViewById(R.id.ll_bingradio_listenstore).performClick();
        assertEquals(OnlineTreasureActivity.class.getName(), nextResolved(home).getComponent().getClassName());
        // 我的收藏's three blocks each show the word of what they open
        View collections = home.findViewById(R.id.ll_mycollection_items);
        // texts gives each label followed by a newline, so an added, missing or reordered block
        // fails the check.
        assertEquals("生词本\n每日一句收藏\n例句收藏\n", texts(collections));
    }
}

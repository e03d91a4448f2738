/*
 * Drives the word-recite screens under Robolectric: each test writes its starting state to the
 * notebook store, then clicks through real activities. setUp points the app context at this test's
 * application and clears the static self-typed fields of three singletons, so that no earlier
 * test's instance is reused. storeBook writes a one-notebook plan of 12 words with a given batch
 * size, and openStudy reaches the study screen through the intent the main screen starts. idle
 * runs main-looper work by moving the fake clock 200 ms ahead. The settings a screen writes are
 * read back only after its controller has been paused.
 */
package evratix.android.module.wordRecite;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import evratix.android.activity.R;
import evratix.android.data.FlashCardManager;
import evratix.android.data.IntSettings;
import evratix.android.module.wordRecite.activity.WRCardListAddActivity;
import evratix.android.module.wordRecite.activity.WRCardMainActivity;
import evratix.android.module.wordRecite.activity.WRCardPlanActivity;
import evratix.android.module.wordRecite.activity.WRCardReminderActivity;
import evratix.android.module.wordRecite.activity.WRCardReviewActivity;
import evratix.android.module.wordRecite.activity.WRCardStudyActivity;
import evratix.android.module.wordRecite.activity.WRSplashActivity;
import evratix.android.module.wordRecite.common.NotebookStorage;
import evratix.android.module.wordRecite.model.ReciteBookList;
import evratix.android.module.wordRecite.model.ReciteSettings;
import evratix.android.service.PushService;
import evratix.android.utility.AppContextHolder;
import evratix.android.widget.NotebookManager;

import static evratix.android.ScreenSteps.drawnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The word-recite plan: a notebook is added and its plan set, a day's cards are studied and
 * reviewed, and a daily reminder is set. The built-in notebook "1001" ships in assets/wordlist.
 */
@RunWith(RobolectricTestRunner.class)
public class WordReciteTest {
    /**
     * The current test's application; its private folders hold the stored plans and the flashcard
     * file, so setUp sets it again before each test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // as the home screen does at the app's start
        AppContextHolder.setContext(app);
        // The app's singletons keep the context of the test that created them.
        for (Class<?> c : new Class<?>[] {NotebookManager.class, FlashCardManager.class, IntSettings.class}) {
            // Only static fields whose type is the class itself are cleared, which are the cached
            // instances; other static fields keep their values.
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    // A null instance leaves nothing bound to an earlier test's context for this
                    // test to pick up.
                    f.set(null, null);
                }
            }
        }
    }

    private static void idle() {
        // idleFor moves the looper's clock 200 ms ahead and runs each task due by then, including
        // tasks posted with delays of up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Stores a recite plan for the built-in notebook 1001, as the add screen does. */
    private void storeBook(int batchSize) {
        // Writing through NotebookStorage.save gives the screens the same stored state that the
        // add screen leaves behind.
        ReciteBookList books = new ReciteBookList();
        ReciteSettings book = new ReciteSettings();
        book.setName("1001");
        book.setSubtitle("大学英语四级");
        // With 12 words in the plan, the review pages split the words 11 and 1 after one known
        // card, and storeBook(5) makes the study summary start at 0/5.
        book.setWordCount(12);
        book.setBatchSize(batchSize);
        books.addBook(book);
        NotebookStorage.save(app, books);
    }

    private ActivityController<WRCardStudyActivity> openStudy() {
        // setup() runs create, start and resume, so the main screen's click handlers are live
        // before the click.
        WRCardMainActivity main = Robolectric.buildActivity(WRCardMainActivity.class).setup().get();
        main.findViewById(R.id.tv_wr_study_enter).performClick();
        // The shadow only records the intent the click starts; the next line checks its target,
        // and an activity is then built from it.
        Intent study = shadowOf(main).getNextStartedActivity();
        assertEquals(WRCardStudyActivity.class.getName(), study.getComponent().getClassName());
        return Robolectric.buildActivity(WRCardStudyActivity.class, study).setup();
    }

    @Test
    public void firstStartOffersToCreateACardSetAndTheChosenNotebookGetsAPlan() throws Exception {
        WRSplashActivity splash = Robolectric.buildActivity(WRSplashActivity.class).setup().get();
        // Pending main-looper tasks run first, so work the splash posts, such as showing its
        // dialog, is done before the fragment tagged ReciteDialog is looked up.
        idle();
        TextView create = splash.getFragmentManager().findFragmentByTag("ReciteDialog")
                .getView().findViewById(R.id.btn_create);
        create.performClick();
        Intent add = shadowOf(splash).getNextStartedActivity();
        assertEquals(WRCardListAddActivity.class.getName(), add.getComponent().getClassName());

        ActivityController<WRCardListAddActivity> addController = Robolectric.buildActivity(WRCardListAddActivity.class, add).setup();
        WRCardListAddActivity addActivity = addController.get();
        assertEquals(View.VISIBLE, addActivity.findViewById(R.id.rl_wr_footer).getVisibility());
        GridView grid = addActivity.findViewById(R.id.gv_cardlist);
        // The grid fills from a load that does not finish at once, so this polls up to 50 times
        // with 50 ms real sleeps, about 2.5 s at most, and stops once any item is there.
        for (int i = 0; i < 50 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        int position = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The notebook is matched by GUID 1001, the built-in one; if several rows matched, the
            // last position would win.
            if ("1001".equals(((valnevia.android.wordlist.obj.NotebookUnit) grid.getAdapter().getItem(i)).getGUID())) {
                position = i;
            }
        }
        // performItemClick needs a row view, so one is built from the adapter for that position
        // before the click.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        addActivity.findViewById(R.id.tv_footer_tip).performClick();
        Intent planIntent = shadowOf(addActivity).getNextStartedActivity();
        assertEquals(WRCardPlanActivity.class.getName(), planIntent.getComponent().getClassName());
        // Pausing the add screen runs its onPause, as it would run when the plan screen comes over
        // it.
        addController.pause();

        ActivityController<WRCardPlanActivity> planController = Robolectric.buildActivity(WRCardPlanActivity.class, planIntent).setup();
        WRCardPlanActivity plan = planController.get();
        NumberPicker words = plan.findViewById(R.id.np_wordCount);
        NumberPicker days = plan.findViewById(R.id.np_dayCount);
        // The value listener is called directly, with old value 50 and new value 20, as a user's
        // scroll of the word picker would call it.
        shadowOf(words).getOnValueChangeListener().onValueChange(words, 50, 20);
        // The day picker follows the word picker: the expected 4651 / 20 is 232 by integer
        // division.
        assertEquals(4651 / 20, days.getValue());
        TextView next = plan.findViewById(R.id.tv_header_right);
        // The header's right button must read as the next step, from the wr_btn_next string.
        assertEquals(plan.getString(evratix.android.utility.R.string.wr_btn_next), next.getText().toString());
        next.performClick();
        assertEquals(WRCardReminderActivity.class.getName(),
                shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
        planController.pause();

        // getSelectedBook gives the notebook picked on the add screen, now with the daily count of
        // 20 from the plan screen.
        ReciteSettings stored = NotebookStorage.load(app).getSelectedBook();
        assertEquals("1001", stored.getName());
        assertEquals(20, stored.getBatchSize());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the circle drawn as the device draws it
    public void theMainScreenCircleShowsTodaysGoalOnAGroundItsTextReadsOn() {
        storeBook(5);
        WRCardMainActivity main = Robolectric.buildActivity(WRCardMainActivity.class).setup().get();
        idle();
        View circle = main.findViewById(R.id.cpv_card_status);
        // drawnScreen renders the activity's window into a bitmap, so pixels can be read at window
        // coordinates.
        Bitmap drawn = drawnScreen(main);
        int[] at = new int[2];
        circle.getLocationInWindow(at);
        // Window coordinates: the view's left edge plus half its width gives the column through
        // the circle's middle.
        int centre = at[0] + circle.getWidth() / 2;
        // inside the ring, above the two lines of text, and on the ring's top
        int ground = drawn.getPixel(centre, at[1] + circle.getHeight() * 3 / 10);
        // For a circle 300 px high, the ground is sampled 90 px below its top and the ring 6 px
        // below it.
        int ring = drawn.getPixel(centre, at[1] + circle.getHeight() / 50);
        int text = main.getResources().getColor(evratix.android.utility.R.color.txt_L2);
        // The text colour txt_L2 needs a contrast ratio of at least 4 on the ground, and the ring
        // needs at least 3 against the ground.
        assertTrue(ColorUtils.calculateContrast(text, ground) >= 4);
        assertTrue(ColorUtils.calculateContrast(ring, ground) >= 3);
    }

    @Test
    public void aKnownCardCountsTowardsTodaysProgressAndIsKept() throws Exception {
        storeBook(5);
        ActivityController<WRCardStudyActivity> controller = openStudy();
        WRCardStudyActivity study = controller.get();
        // The headword is read from the card the view flipper shows now, before the answer moves
        // it on.
        String word = ((TextView) study.findViewById(R.id.viewFlipper).findViewById(R.id.tv_study_headword)).getText().toString();
        // The summary reads done/batch: 0 of the 5 from storeBook(5), then 1 after the known
        // answer.
        assertEquals("0/5", ((TextView) study.findViewById(R.id.tv_study_summary)).getText().toString());
        study.findViewById(R.id.tv_study_yes).performClick();
        assertEquals("1/5", ((TextView) study.findViewById(R.id.tv_study_summary)).getText().toString());
        // Pausing lets the study screen write its progress and the flashcard file, both of which
        // are read back below.
        controller.pause();

        ReciteSettings stored = NotebookStorage.load(app).getSelectedBook();
        assertEquals(1, stored.getCurrentProgress());
        assertEquals(1, stored.getReviewedCount());
        // The known card is kept in flashcard.xml in the app's private flashcard folder, as a
        // HeadWord element holding the word read above.
        File saved = new File(app.getDir("flashcard", Context.MODE_PRIVATE), "flashcard.xml");
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("<HeadWord>" + word + "</HeadWord>"));
    }

    @Test
    public void reviewListsStudiedCardsApartFromTheOthers() throws Exception {
        storeBook(5);
        ActivityController<WRCardStudyActivity> controller = openStudy();
        WRCardStudyActivity study = controller.get();
        study.findViewById(R.id.tv_study_yes).performClick();
        controller.pause();

        WRCardReviewActivity review = Robolectric.buildActivity(WRCardReviewActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = review.findViewById(R.id.avp_review);
        // Both lists are children of the pager: child 1 must hold the one studied card, and child
        // 0 the other 11 of the 12 words.
        ListView remembered = pager.getChildAt(0).findViewById(R.id.lv_review_list);
        ListView forgotten = pager.getChildAt(1).findViewById(R.id.lv_review_list);
        assertEquals(1, forgotten.getAdapter().getCount());
        assertEquals(11, remembered.getAdapter().getCount());
        // The third indicator selects the pager's second page, index 1.
        review.findViewById(R.id.indicator3).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void reviewListShowsItsWordsWhileThePickedNotebookHasNoPlanYet() {
        // as the card list leaves it when a notebook is picked and the screen is left before confirming
        ReciteBookList books = new ReciteBookList();
        // selectBook without addBook: the store names 1001 as selected but holds no plan for it.
        books.selectBook("1001");
        NotebookStorage.save(app, books);
        WRCardReviewActivity review = Robolectric.buildActivity(WRCardReviewActivity.class).setup().get();
        idle();
        android.support.v4.view.ViewPager pager = review.findViewById(R.id.avp_review);
        ListView remembered = pager.getChildAt(0).findViewById(R.id.lv_review_list);
        // All 12 words of 1001 are listed even though no plan exists.
        assertEquals(12, remembered.getAdapter().getCount());
        String first = ((valnevia.android.wordlist.obj.WordUnit) remembered.getAdapter().getItem(0)).getHeadWord();
        // The first row's shown headword is compared with the adapter's first item, so the rows
        // must be bound, not just counted.
        assertEquals(first, ((TextView) remembered.getChildAt(0).findViewById(R.id.tv_review_item_hw)).getText().toString());
    }

    @Test
    public void reminderStartsTheDailyPushAtTheChosenTime() {
        storeBook(5);
        ActivityController<WRCardReminderActivity> controller = Robolectric.buildActivity(WRCardReminderActivity.class).setup();
        WRCardReminderActivity reminder = controller.get();
        ((TimePicker) reminder.findViewById(R.id.tp_reminder)).setHour(7);
        ((SwitchButton) reminder.findViewById(R.id.sb_reminder)).setChecked(true);
        reminder.findViewById(R.id.iv_wr_remind_confirm).performClick();

        // The confirm starts PushService; the shadow keeps the started service's intent so it can
        // be inspected.
        Intent push = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), push.getComponent().getClassName());
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(push.getLongExtra("time", 0));
        // The time extra is read in the default time zone, so its hour must equal the 7 set on the
        // picker.
        assertEquals(7, at.get(java.util.Calendar.HOUR_OF_DAY));
        // The push time must lie after now, so if 7:00 has already passed today, it falls on a
        // later day.
        assertTrue(push.getLongExtra("time", 0) > System.currentTimeMillis());
        // The reminder screen's settings are read back only after its pause has run.
        controller.pause();
        ReciteSettings stored = NotebookStorage.load(app).getSelectedBook();
        assertTrue(stored.isShuffled());
        assertEquals(7, stored.getFontSize());
    }
}

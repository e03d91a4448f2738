/*
 * Plays word-challenge rounds through the home, level-selection, questions and result screens
 * against the quiz stub, following each started intent into the next screen. setUp installs the
 * stubs, sets the context and preference store that the app's start would set, and clears
 * WordChallengeManager's static instance so each test gets a manager tied to its own application.
 * The screens share that manager: tests read its questions, storage and data store directly to
 * choose answers, compute the expected score and set up play records. QuizStub.ROUNDS and
 * ROUND_POOLS collect what the service uploads, so the stub's side of a round can be checked too.
 */
package evratix.android.module.wordchallenge;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import evratix.android.activity.LEXSecondaryActivity;
import evratix.android.activity.R;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.utility.AppContextHolder;
import evratix.android.utility.DateUtil;
import evratix.android.module.wordchallenge.activity.LevelSelectionActivity;
import evratix.android.module.wordchallenge.activity.QuestionsActivity;
import evratix.android.module.wordchallenge.activity.RoundFinishActivity;
import evratix.android.module.wordchallenge.activity.WordChallengeHomeActivity;
import evratix.android.module.wordchallenge.data.ChallengeHistoryItem;
import evratix.android.module.wordchallenge.data.Choice;
import evratix.android.module.wordchallenge.data.QuestionItem;
import evratix.android.module.wordchallenge.data.WordChallengeManager;
import stubserver.AllStubs;
import stubserver.QuizStub;

import static evratix.android.ScreenSteps.next;
import static evratix.android.ScreenSteps.nextResolved;
import static evratix.android.ScreenSteps.resolve;
import static evratix.android.ScreenSteps.start;
import static evratix.android.ScreenSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A word-challenge round through the screens as the app joins them (home, level selection,
 * questions, round result) against the quiz stub (stubserver.QuizStub).
 */
@RunWith(RobolectricTestRunner.class)
public class WordChallengeTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AllStubs.install();
        app = RuntimeEnvironment.getApplication();
        // what the app's start (AppInitializer.initializeApp) sets up: the context of the toasts
        // and the settings store that the dictionary look-up reads
        AppContextHolder.setContext(app);
        // The preference store is created here with the application because the dictionary look-up
        // reads it when the result page opens.
        PreferenceStore.getInstance(app);
        // The manager keeps the context of its first caller; each test starts from a new one.
        Field instance = WordChallengeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Without clearing it, a manager holding an earlier test's context and records would be
        // reused.
        instance.set(null, null);
    }

    @Test
    public void aRoundIsScoredFromTheAnswersAndRanked() throws Exception {
        WordChallengeHomeActivity home = Robolectric.buildActivity(WordChallengeHomeActivity.class).setup().get();
        home.findViewById(R.id.btn_start).performClick();
        LevelSelectionActivity levels = start(LevelSelectionActivity.class, nextResolved(home));

        // every word pool that the app names is listed by its title; 考研词汇 is the fourth
        LinearLayout pools = levels.findViewById(R.id.ll_main);
        // The pools arrive from the stub asynchronously; five children mark the full list.
        waitUntil("pools", () -> pools.getChildCount() == 5);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pools.getChildCount(); i++) {
            titles.append(((TextView) pools.getChildAt(i).findViewById(R.id.tv_poolName)).getText()).append(' ');
        }
        assertEquals("四级词汇 六级词汇 英语达人 考研词汇 高考 ", titles.toString());
        // Index 3 is the fourth pool, the one whose title the assertion above shows at that place.
        pools.getChildAt(3).performClick();
        QuestionsActivity questions = start(QuestionsActivity.class, nextResolved(levels));

        WordChallengeManager manager = WordChallengeManager.getInstance(app);
        // The round's 20 questions are in the shared manager as soon as the questions screen has
        // started.
        assertEquals(20, manager.questions.size());
        // the right meaning for the first 12 questions, a wrong one for the rest
        int right = 12;
        for (int q = 0; q < manager.questions.size(); q++) {
            QuestionItem item = manager.questions.get(q);
            ViewGroup choices = (ViewGroup) findChoices(questions, q);
            for (int c = 0; c < item.choices.size(); c++) {
                Choice choice = item.choices.get(c);
                // For q below 12 the first right choice is clicked, otherwise the first wrong one;
                // the break keeps it to one click per question.
                if (choice.rightAnswer == (q < right)) {
                    choices.getChildAt(c).performClick();
                    break;
                }
            }
        }
        // countCorrect must agree with the 12 right clicks, so clicks on the choice views are
        // recorded in the manager.
        assertEquals(right, manager.countCorrect());
        // the score counts only after ten seconds of play
        TextView timer = questions.findViewById(R.id.tv_sl_timer);
        // Waiting for "0:10" puts the play time at ten seconds, which the score formula below
        // assumes.
        waitUntil("ten seconds", () -> timer.getText().toString().equals("0:10"));
        questions.findViewById(R.id.ll_sl_submit).performClick();
        RoundFinishActivity finish = start(RoundFinishActivity.class, nextResolved(questions));

        int score = manager.calculateScore();
        // With 12 right: 12 × 4 − 10 + 500 = 538, divided by 50.0 is 10.76, times 12 is 129.12,
        // cast down to 129.
        assertEquals((int) (right * ((right * 4 - 10 + 500) / 50.0)), score);
        TextView percent = finish.findViewById(R.id.tv_score);
        waitUntil("ranking", () -> percent.getText().length() > 0);
        // 12 right in 10 s score 129, above 120, the top of 考研's board in ranking.txt: it beats
        // every round at or below 120
        assertEquals("100%", percent.getText().toString());
        String description = ((TextView) finish.findViewById(R.id.tv_roundDescription)).getText().toString();
        assertTrue(description, description.startsWith("考研路上有你！我在") && description.contains("答对" + right + "题。坚持就是胜利！"));

        // the round is uploaded and scored by the service from the answers it holds
        waitUntil("upload", () -> !QuizStub.ROUNDS.isEmpty());
        // The last uploaded round is an array whose index 0 is the score and index 1 the number
        // answered right.
        int[] round = QuizStub.ROUNDS.get(QuizStub.ROUNDS.size() - 1);
        assertEquals(score, round[0]);
        assertEquals(right, round[1]);
        // The pool is uploaded as its short name, not the title shown in the list.
        assertEquals("考研", QuizStub.ROUND_POOLS.get(QuizStub.ROUND_POOLS.size() - 1));

        // a word tapped in the round's word list opens its result page
        ListView roundWords = finish.findViewById(R.id.lv_wordlist);
        roundWords.performItemClick(roundWords.getAdapter().getView(0, null, roundWords), 0, 0);
        Intent result = next(finish);
        assertEquals(LEXSecondaryActivity.class.getName(), result.getComponent().getClassName());
        // The result page is asked for the first question's headword through the "query" extra.
        assertEquals(manager.questions.get(0).getHeadword(), result.getStringExtra("query"));

        // the home screen's record list shows the round with its rank
        WordChallengeHomeActivity again = Robolectric.buildActivity(WordChallengeHomeActivity.class).setup().get();
        ListView history = again.findViewById(R.id.lv_history);
        assertEquals(1, history.getAdapter().getCount());
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("考研词汇", ((TextView) row.findViewById(R.id.tv_level)).getText().toString());
        assertEquals("100%", ((TextView) row.findViewById(R.id.tv_rankScore)).getText().toString());

        // and the level list shows it as the pool's best score
        LevelSelectionActivity best = start(LevelSelectionActivity.class, resolve(new Intent("valnevia.android.action.WordChallenge.levelselection")));
        LinearLayout bestPools = best.findViewById(R.id.ll_main);
        waitUntil("pools", () -> bestPools.getChildCount() == 5);
        assertEquals("100%", ((TextView) bestPools.getChildAt(3).findViewById(R.id.tv_score)).getText().toString());
        // The pool's description must be the storage's motivation text for a 100% rank.
        assertEquals(manager.storage.getMotivation(100), ((TextView) bestPools.getChildAt(3).findViewById(R.id.tv_description)).getText().toString());
    }

    @Test
    public void theQuickJumpReachesEachQuestionOfARoundInReview() throws Exception {
        QuestionsActivity questions = aRoundSubmittedAtOnce();
        // then review the answers
        RoundFinishActivity finish = start(RoundFinishActivity.class, nextResolved(questions));
        // The check-answer button reopens the questions screen in review of the round just
        // submitted.
        finish.findViewById(R.id.btn_checkAnswer).performClick();
        QuestionsActivity review = start(QuestionsActivity.class, nextResolved(finish));

        review.findViewById(R.id.btn_sl_quickJump).performClick();
        PopupWindow jump = shadowOf(app).getLatestPopupWindow();
        // The jump popup lays out numbered cells in rows; the fourth cell of row5 is question 20.
        ViewGroup lastRow = jump.getContentView().findViewById(R.id.row5);
        View cell20 = lastRow.getChildAt(3);
        assertEquals("20", ((TextView) cell20.findViewById(R.id.tv_num)).getText().toString());
        cell20.findViewById(R.id.ll_inner).performClick();
        ViewPager pager = review.findViewById(R.id.vp_questions);
        // The pager is zero-based, so question 20 is page 19.
        assertEquals(19, pager.getCurrentItem());
    }

    @Test
    public void offlineNoPoolsAreListedAndTheUserIsTold() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection before the level screen loads.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = new Intent("valnevia.android.action.WordChallenge.levelselection");
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // The action is resolved to its activity by the package manager, as the other tests'
        // resolve step does.
        intent.setComponent(new ComponentName(app, info.activityInfo.name));
        LevelSelectionActivity levels = start(LevelSelectionActivity.class, intent);
        // 500 ms of looper time lets the failed load finish and post its toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(0, ((LinearLayout) levels.findViewById(R.id.ll_main)).getChildCount());
        assertEquals(app.getString(evratix.android.utility.R.string.NoNetworkError), ShadowToast.getTextOfLatestToast());
        // The refresh button stays visible so the user can try again once online.
        assertEquals(View.VISIBLE, levels.findViewById(R.id.iv_sl_refresh).getVisibility());
    }

    /** A result screen that the system recreates (rotation) doesn't record the round again. */
    @Test
    public void aRecreatedResultScreenKeepsOneRecord() throws Exception {
        QuestionsActivity questions = aRoundSubmittedAtOnce();
        ActivityController<RoundFinishActivity> finish = Robolectric.buildActivity(RoundFinishActivity.class, nextResolved(questions)).setup();
        waitUntil("ranking", () -> ((TextView) finish.get().findViewById(R.id.tv_score)).length() > 0);
        // recreate destroys and rebuilds the result screen with the same intent, as rotation does,
        // and the ranking must load a second time.
        finish.recreate();
        waitUntil("ranking again", () -> ((TextView) finish.get().findViewById(R.id.tv_score)).length() > 0);

        WordChallengeHomeActivity home = Robolectric.buildActivity(WordChallengeHomeActivity.class).setup().get();
        // Two result screens for one round must still leave a single record on the home list.
        assertEquals(1, ((ListView) home.findViewById(R.id.lv_history)).getAdapter().getCount());
    }

    /** The second pool's round, submitted at once with its questions left open, as confirmed. */
    private static QuestionsActivity aRoundSubmittedAtOnce() throws Exception {
        LevelSelectionActivity levels = start(LevelSelectionActivity.class, resolve(new Intent("valnevia.android.action.WordChallenge.levelselection")));
        LinearLayout pools = levels.findViewById(R.id.ll_main);
        waitUntil("pools", () -> pools.getChildCount() == 5);
        // Index 1 is the second pool; its round is submitted at once without any answer.
        pools.getChildAt(1).performClick();
        QuestionsActivity questions = start(QuestionsActivity.class, nextResolved(levels));
        questions.findViewById(R.id.ll_sl_submit).performClick();
        // Submitting with questions unanswered asks for confirmation; its positive button submits
        // the round.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return questions;
    }

    /** Every question answered right reads 100% on the home screen's log. */
    @Test
    public void allAnsweredRightReadsAHundredPercentAtHome() throws Exception {
        WordChallengeManager manager = WordChallengeManager.getInstance(app);
        manager.dataStore.addTotalQuestions(10);
        // 10 right of 10 asked gives a 100% rate in the home screen's log line.
        manager.dataStore.addCorrectQuestions(10);
        WordChallengeHomeActivity home = Robolectric.buildActivity(WordChallengeHomeActivity.class).setup().get();
        String log = ((TextView) home.findViewById(R.id.tv_roundDescription)).getText().toString();
        assertTrue(log, log.endsWith("共做对题目10道 , 正确率100%。"));
    }

    /** A record row confirmed with no chances left today shows the no-chances dialog and no spinner. */
    @Test
    public void aRecordRowWithNoChancesLeftLeavesNoSpinner() throws Exception {
        WordChallengeManager manager = WordChallengeManager.getInstance(app);
        // The record row gives the home list one row to tap.
        manager.storage.addUserRecord(new ChallengeHistoryItem("考研词汇", 20, 100));
        manager.dataStore.setLastPlayDate(DateUtil.getTodayDate());
        while (manager.dataStore.canPlayRound()) manager.dataStore.incrementRoundPlayed();
        WordChallengeHomeActivity home = Robolectric.buildActivity(WordChallengeHomeActivity.class).setup().get();
        ListView history = home.findViewById(R.id.lv_history);
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        // Confirming the row's dialog tries to start a round, which must instead open the
        // no-chances dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("获得更多挑战机会", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The refresh spinner must not be left showing after the refused start.
        assertEquals(View.GONE, home.findViewById(R.id.pb_home_refresh).getVisibility());
    }

    private static View findChoices(QuestionsActivity activity, int page) throws Exception {
        // questionViews is a private list of the question pages, read by reflection to reach a
        // page's choice views by index.
        Field views = QuestionsActivity.class.getDeclaredField("questionViews");
        views.setAccessible(true);
        View question = ((java.util.List<View>) views.get(activity)).get(page);
        return question.findViewById(R.id.ll_choices);
    }
}

/*
 * Runs a flash-card study session for the selected word book. initData pulls the session's words
 * from the FlashCardManager singleton into cards, shows them in a view flipper and keeps
 * currentCard matched to the displayed child. Each answer button calls onAnswer, which stamps the
 * card unless the answer is No and may advance the daily progress kept in settings. It then calls
 * advanceCard, which shows the next card, ends the round with a dialog when the learnt count
 * reaches a multiple of the batch size, or leaves once every word has been reviewed. saveProgress
 * writes the manager's word book and today's progress on pause and before several exits, and
 * finish reports whether the batch was completed along with the session length.
 */
package evratix.android.module.wordRecite.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import evratix.android.activity.LEXSecondaryActivity;
import evratix.android.activity.R;
import evratix.android.data.FlashCardManager;
import evratix.android.data.WordBook;
import evratix.android.data.WordItem;
import evratix.android.module.dialog.fragment.StudyFinishDialog;
import evratix.android.module.wordRecite.adapter.CardStudyAdapter;
import evratix.android.utility.DateUtil;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 词书背诵学习界面
 *
 */

public class WRCardStudyActivity extends WRBaseActivity implements GestureDetector.OnGestureListener {

    private GestureDetector gestureDetector;
    private TextView uncertainButton;
    private TextView yesButton;
    private TextView noButton;

    private TextView resultPageView;
    private LinearLayout circleLayout;
    private LinearLayout defLayout;
    private AdapterViewFlipper flipper;
    private CardStudyAdapter cardAdapter;

    private FlashCardManager studyManager;
    private WordItem currentCard = null;
    private List<WordItem> cards = new ArrayList<>();
    private boolean isLastCard = false;
    /**
     * Set in initData; finish reports the seconds elapsed since then.
     */
    private long startTime = 0;

    private SoundPool soundPool;
    private TextView summaryView;
    private ProgressBar progressBar;
    private TextView quickDefView;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void inflateLayout() {
        contentView = getLayoutInflater().inflate(R.layout.activity_wrcard_study, null);
        super.setContentView(contentView);
    }

    @Override
    protected void initData() {
        startTime = DateUtil.getCalendarTimeMillis();
        gestureDetector = new GestureDetector(this, this);
        summaryView = (TextView) findView(R.id.tv_study_summary);
        progressBar = (ProgressBar) findView(R.id.pb_wr_study);
        headerRightIcon.setVisibility(View.GONE);

        noButton = (TextView) findView(R.id.tv_study_no);
        yesButton = (TextView) findView(R.id.tv_study_yes);
        uncertainButton = (TextView) findView(R.id.tv_study_uncertain);
        flipper = (AdapterViewFlipper) findViewById(R.id.viewFlipper);

        studyManager = FlashCardManager.getInstance();
        if (bookList.selectedName != null) {
            // Limits the session to what is left of today's batch: batch 20 with progress 5 gives
            // 15, while progress 20 or 25 falls back to the full 20.
            int dueWords = settings.getBatchSize() - settings.getCurrentProgress();
            studyManager.setDailyLimit(dueWords <= 0? settings.getBatchSize(): dueWords);
            // Progress modulo batch, so progress 25 with batch 20 starts the round at 5 learnt
            // words.
            studyManager.setLearntNewWordCount(settings.getCurrentProgress()%settings.getBatchSize());
            studyManager.updateNewWordLimit();
        }

        WordItem word = studyManager.nextWordInSession();
        // Pulls words until the manager returns null or repeats one already taken; the sequence A,
        // B, A yields the cards A and B.
        while (word != null && !cards.contains(word)) {
            if(!cards.contains(word))
                cards.add(word);
            word = studyManager.nextWordInSession();
        }

        // With no words the screen closes at once, and the overridden finish still reports the
        // session.
        if (cards == null || cards.size() == 0) {
            ToastUtil.showToast("当前生词本没有背的单词！");
            finish();
        }
        else {
            if (cards.size() == 1)
                isLastCard = true;
            // Integer percentage, e.g. progress 5 of 20 gives 25.
            progressBar.setProgress(settings.getCurrentProgress() * 100 / settings.getBatchSize());
            summaryView.setText(String.format("%1$s/%2$s", settings.getCurrentProgress(), settings.getBatchSize()));
            // Cards are editable only when the manager's notebook is not read-only.
            cardAdapter = new CardStudyAdapter(cards, bookList, this, !studyManager.getNotebook().isIsReadOnly(), new CardStudyAdapter.StudyListener() {
            @Override
            public void onQuickDefShown(TextView defView) {
                defView.setText(currentCard.getPhoneticUS());
            }

            @Override
            public void onResultClick() {
                HashMap<String, String> map = new HashMap<String, String> ();
                map.put("query", currentCard.getHeadWord());
                launch(LEXSecondaryActivity.class, map);
                // Progress is written out as the user leaves for the dictionary page.
                saveProgress();
            }
        });

            flipper.setAdapter(cardAdapter);
            updateCurrentCard();

        }
    }

    private void updateCurrentCard() {
        if (cards.size() > 0) {
            // Wraps the flipper index into the range of cards: with 3 cards, index 5 becomes 2,
            // and a negative index picks the last card.
            int position = flipper.getDisplayedChild();
            if (position >= cards.size())
                position %= cards.size();
            else if (position < 0)
                position = cards.size() - 1;
            currentCard = cards.get(position);
        }
    }

    @Override
    protected void refreshData(){
       // Runs from the base onResume, including right after the first initData; each call loads
       // the sounds into a new pool.
       initSounds();
        if(studyManager != null){
            // Skipped for a batch size of zero, where the modulo would throw ArithmeticException.
            if (settings.getBatchSize()!= 0) {
                studyManager.setLearntNewWordCount(settings.getCurrentProgress() % settings.getBatchSize());
            }
        }
        if(summaryView != null)
        this.summaryView.setText(String.format("%1$s/%2$s", settings.getCurrentProgress(), settings.getBatchSize()));
        if(progressBar != null)
        this.progressBar.setProgress(settings.getCurrentProgress() * 100 / settings.getBatchSize());
    }

    @Override
    protected void bindListeners() {
        // The header back button asks for confirmation just like the back key.
        if (headerBackIcon != null) {
            headerBackIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    confirmExit();
                }
            });
        }

        // No is not recorded and plays SOUND_RECORDING_END. Uncertain is recorded and raises learnedness by
        // the card's rate of increase. Yes is recorded, sets learnedness to 1.0 and advances
        // progress.
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onAnswer(false, false, false);
            }
        });
        uncertainButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onAnswer(true, false, true);
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onAnswer(true, true, true);
            }
        });
    }

    private void bindCardViews() {
        circleLayout = (LinearLayout) findView(R.id.ll_wr_study_circle, flipper.getCurrentView());
        defLayout = (LinearLayout) findView(R.id.ll_wr_study_def, flipper.getCurrentView());
        circleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                circleLayout.setVisibility(View.GONE);
                if (defLayout != null) {
                    defLayout.setVisibility(View.VISIBLE);
                    resultPageView = (TextView) findView(R.id.tv_wr_resultpage);
                    quickDefView = (TextView) findView(R.id.tv_wr_quickDef, flipper.getCurrentView());
                    quickDefView.setText(currentCard.getPhoneticUS());
                    if (resultPageView != null) {
                        resultPageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("query", currentCard.getHeadWord());
                                launch(LEXSecondaryActivity.class, map);
                                UmengEvents.logEvent(null, WRCardStudyActivity.this, UmengEvents.wordStudyDetail);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 更新学习界面内容
     */
    private void advanceCard() {
        // Checked before the round test: once the reviewed count equals the book's word count,
        // progress is saved and the main screen replaces this one.
        if (cards != null && cards.size() > 0 && settings.getReviewedCount() == settings.getWordCount()) {
            ToastUtil.showToast("恭喜，当前生词本已背完！");
            saveProgress();
            launchAndFinish(WRCardMainActivity.class, null);
            return;
        }
        // A round ends whenever the learnt count reaches a multiple of the batch size.
        if (studyManager.getLearntNewWordCount() > 0 && studyManager.getLearntNewWordCount()%settings.getBatchSize() == 0) {
            // The answer buttons stay disabled while the dialog is open, so nothing is recorded
            // between rounds.
            setButtonsEnabled(false);
            // The dialog also receives the number of rounds completed, progress divided by batch
            // size, e.g. 40 / 20 gives 2.
            StudyFinishDialog dialog = new StudyFinishDialog();
            dialog.setup(new StudyFinishDialog.Callback() {
                @Override
                public void choose(boolean quit) {
                    // Quitting relies on onPause to save progress as this screen leaves.
                    if (quit) {
                        launchAndFinish(WRCardMainActivity.class, null);
                    }
                    else {
                        // Continuing starts a new round: the old cards are dropped and progress is
                        // saved. initData then rebuilds the cards and adapter from the manager
                        // before the flipper moves on.
                        if (cards != null) {
                            cards.clear();
                        }
                        setButtonsEnabled(true);
                        saveProgress();
                        initData();
                        flipper.showNext();
                        updateCurrentCard();
                    }
                }
            }, this, settings.getCurrentProgress() / settings.getBatchSize());
            dialog.show(getFragmentManager().beginTransaction(), "WRFinishRound");
        } else {
            flipper.showNext();
            updateCurrentCard();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches go to the gesture detector, whose callbacks below all return false or do
        // nothing.
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs after the base pause, so each pause also writes the session's word book and today's
        // progress.
        saveProgress();
    }

    private void setButtonsEnabled(boolean val) {
        yesButton.setEnabled(val);
        noButton.setEnabled(val);
        uncertainButton.setEnabled(val);
    }

    /**
     * 更新学习进度及单词
     * @param uncertain  用户选择是否不确定该单词
     * @param correct  用户选择是否识记该单词
     * @param record  是否记录本次作答（同时决定播放哪个音效）
     */
    public void onAnswer(boolean uncertain, boolean correct, boolean record) {
        // currentCard stays null when initData found no words.
        if (currentCard == null) {
            ToastUtil.showToast("没有更多的单词可以背啦");
            finish();
            return;
        }

        if (record) {
            playSound(SOUND_RECORDING_START);
            // The card is marked deleted only for a correct answer.
            currentCard.setDeleted(correct);
            //设置完成时间
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            // The timestamp text is kept in the phoneticUK field, and the same instant in
            // milliseconds in lastAttempt.
            currentCard.setPhoneticUK(sdf.format(date));
            currentCard.setLastAttempt(date.getTime());
            // Only this branch moves the daily progress and removes the card; for Uncertain, a
            // learnedness of 0.4 with rate 0.2 becomes 0.6.
            if (correct) {
                currentCard.setLearnedness(1.0);
                advanceProgress();
            }
            else {
                if (uncertain) {
                    double currentLevel = currentCard.getLearnedness();
                    currentCard.setLearnedness(currentLevel + currentCard.getRateOfIncrease());
                }
            }
        }
        else {
            playSound(SOUND_RECORDING_END);
        }

        // Every answer, recorded or not, then moves on or ends the round.
        advanceCard();
    }

    /**
     * 更新当前生词本背诵进度
     */
    public void advanceProgress() {
        studyManager.recordAnswer(currentCard);
        studyManager.saveProgress(currentCard);
        // The manager's word count becomes reviewedCount, which advanceCard compares with the
        // book's word count.
        settings.setReviewedCount(studyManager.getWordCount());
        // E.g. progress 19 of batch 20 becomes 20, the summary reads 20/20 and the bar shows 100.
        settings.setCurrentProgress(settings.getCurrentProgress() + 1);
        this.summaryView.setText(String.format("%1$s/%2$s", settings.getCurrentProgress(), settings.getBatchSize()));
        if (settings.getBatchSize() > 0)
        this.progressBar.setProgress(settings.getCurrentProgress() * 100 / settings.getBatchSize());

        // The answered card leaves the session; the adapter is only given the list while cards
        // remain.
        cards.remove(currentCard);
        if (cards != null && cards.size() > 0) {
            cardAdapter.setItems(cards);
        }
    }

    private void saveProgress() {
        WordBook book = studyManager.getFlashCardList();
        // The review count is read before studyManager.reset() runs.
        book.setReviewNum(studyManager.getDueCount());
        studyManager.reset();

        // The book is written only if it has entries and the manager is dirty; clearing the flag
        // makes the next save skip the write unless the flag is set again.
        if(!book.isEmpty() && studyManager.dirty)
        {
            studyManager.saveToFile(book);
            studyManager.dirty = false;
        }

        // Once at least one word is learnt, progress is stored under today's epoch day.
        if(settings.getCurrentProgress() > 0)
            settings.putProgress(DateUtil.getCurrentEpochDay(), settings.getCurrentProgress());
    }

    private void initSounds() {
        // Up to 10 simultaneous streams on the system audio stream.
        this.soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
        //添加音频
        this.soundPool.load(this, R.raw.recording_start, 1);
        this.soundPool.load(this, R.raw.recording_end, 1);
    }

    // Sound ids follow the load order in initSounds()
    private static final int SOUND_RECORDING_START = 1;
    private static final int SOUND_RECORDING_END = 2;

    private void playSound(int mySoundId) {
        // Action sounds follow the soundEnabled flag, which the settings screen's
        // action-sound switch sets.
        if (settings.isSoundEnabled()) {
            // Full volume on both channels, priority 0, no loop, normal rate.
            this.soundPool.play(mySoundId, 1f, 1f, 0, 0, 1f);
        }
    }

    private boolean confirmExit() {
        try {
            // Confirmation is asked only while today's batch is unfinished; otherwise the screen
            // goes straight to the main screen.
            if (settings.getCurrentProgress() < settings.getBatchSize()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(WRCardStudyActivity.this);
                builder.setIcon(R.drawable.icon_gray);
                builder.setTitle("今天任务未完成，要继续退出么？");
                // Exiting saves progress before leaving; continuing just closes the dialog.
                builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        saveProgress();
                        launchAndFinish(WRCardMainActivity.class, null);
                    }
                });
                builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                // Not cancelable, so one of the two buttons must be chosen.
                builder.setCancelable(false);

                if (!isFinishing())
                    builder.show();
                return false;
            }
            else {
                launchAndFinish(WRCardMainActivity.class, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back acts on key-up only and is consumed there; key-down returns false without
            // reaching super, so the default back handling never runs.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                confirmExit();
                return true;
            }

            return false;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        // Reported as dropped or finished depending on whether progress reached the batch size,
        // together with the session length in seconds.
        if (settings.getCurrentProgress() < settings.getBatchSize()) {
            reportStatus("dropped");
        }
        else {
            reportStatus("finish");
        }
    }

    private void reportStatus(String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("status", value);
        UmengEvents.logEventValue(this, UmengEvents.wordReciteStudyApplyTime, map, DateUtil.getSecondsSince(startTime));
    }
}

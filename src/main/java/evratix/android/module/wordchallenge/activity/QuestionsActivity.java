/*
 * Runs one round of the word challenge: it builds a swipeable page per question, lets the user
 * pick answers, times the round and hands off to the round-finish screen on submit. The shared
 * WordChallengeManager holds the questions, the selected choices and the submitted flag, and that
 * flag splits the screen into two modes. With submitted false, choices take taps and a submit bar
 * is shown. With submitted true, the screen shows answers for review, with word-list, web-search
 * and feedback buttons. A Timer posts one message per second to a Handler, which updates the clock
 * on the main thread. A page-change listener keeps the five-number indicator, the current index
 * and the review answer text in step.
 */
package evratix.android.module.wordchallenge.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import evratix.android.activity.BaseActivity;
import evratix.android.activity.R;
import evratix.android.module.browsers.activity.DefaultBrowserActivity;
import evratix.android.module.personalization.LocaleHelper;
import evratix.android.module.wordchallenge.adapter.ChallengePagerAdapter;
import evratix.android.module.wordchallenge.badge.FontCache;
import evratix.android.module.wordchallenge.data.ChallengeResult;
import evratix.android.module.wordchallenge.data.Choice;
import evratix.android.module.wordchallenge.data.QuestionItem;
import evratix.android.module.wordchallenge.data.RankingLoader;
import evratix.android.module.wordchallenge.data.WordChallengeManager;
import evratix.android.query.dictionary.AudioPlayer;
import evratix.android.utility.ConfirmDialog;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;
import evratix.android.widget.NotebookManager;
import evratix.android.widget.WordListManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The local fields only cache views and per-screen counters; question data and the mode flag are
 * read from the shared round manager each time they are needed.
 */
public class QuestionsActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Shared instance from WordChallengeManager.getInstance; its submitted flag chooses answering
     * or review mode when the views are built.
     */
    private WordChallengeManager roundState = null;

    private ViewPager questionPager = null;
    /**
     * One inflated page per question, in the same order as the question list, handed to the pager
     * adapter; currentIndex indexes both.
     */
    private ArrayList<View> questionViews = null;
    private Context context = null;
    private TableLayout indicatorTable = null;

    /**
     * Zero-based pager position, updated by PageChangeListener and read by the review buttons to
     * find the current question.
     */
    private int currentIndex = 0;
    private LinearLayout submitLayout = null;
    /**
     * Incremented by the handler once per tick; copied to timeUsed on submit and sent as the
     * analytics value by logStatus.
     */
    private int elapsedSeconds = 0;
    private TextView timerView = null;
    private TextView yourAnswerView = null;
    private TextView questionFinishedIndicator = null;
    private Button quickJumpButton = null;
    private int answeredCount = 0;
    private Button refreshButton = null;
    private RelativeLayout unlikeLayout = null;

    /**
     * Created as a daemon timer so its thread does not keep the process alive; cancelled in
     * onDestroy.
     */
    private Timer timer = new Timer(true);
    private LinearLayout reviewLayout = null;

    private Activity activity = null;
    /**
     * Null until the first quick-jump click, and set back to null in onStop.
     */
    private QuickJumpPopup quickJumpPopup = null;

    private NotebookManager stateLoader = null;

    private TextView searchInBingView;

    private ArrayList<QuestionItem> questions;

    /**
     * Values sent under the "status" key: finished when every question is answered, drop&submit
     * when submitting with gaps, dropped on give-up.
     */
    private static String STATUS_FINISHED = "finished";
    private static String STATUS_DROPPED = "dropped";
    private static String STATUS_DROP_SUBMIT = "drop&submit";

    private AudioPlayer querySearcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);
        LocaleHelper.applyLocale(this);

        // initState must run before initViews: initViews reads roundState and appends to
        // questionViews, and both are set up in initState, which also starts the clock.
        initState();
        initViews();
        querySearcher = new AudioPlayer(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here keeps the popup from outliving the window; clearing the reference makes
        // the next click build a fresh popup.
        if (null != quickJumpPopup) {
            quickJumpPopup.dismiss();
        }
        quickJumpPopup = null;
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer and dropping queued messages keeps the handler from touching
        // timerView after the activity is gone.
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initViews() {
        TextView poolTitle = (TextView) ViewUtils.findActivityView(this, R.id.tv_wordchallenge_title);
        // The title shows the alias that poolCache returns for the pool name, not the raw name.
        poolTitle.setText(roundState.poolCache.lookupAlias(roundState.settings.name));

        timerView = (TextView) ViewUtils.findActivityView(this, R.id.tv_sl_timer);
        timerView.setVisibility(View.VISIBLE);
        searchInBingView = (TextView) findViewById(R.id.tv_searchInBing);
        quickJumpButton = (Button) ViewUtils.findActivityView(this, R.id.btn_sl_quickJump);
        // Quick jump is offered only in review mode.
        if (roundState.submitted) {
            quickJumpButton.setVisibility(View.VISIBLE);
        }
        else {
            quickJumpButton.setVisibility(View.GONE);
        }
        quickJumpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button toggles the popup. A new popup is built when none exists or the last
                // one was closed, and it gets the current questions and mode. A click while it is
                // showing closes it.
                if (quickJumpPopup == null){
                    quickJumpPopup = new QuickJumpPopup(context, questions ,roundState.submitted );
                    quickJumpPopup.listener = new QuickJumpPopup.OnQuestionSelectedListener() {

                        @Override
                        public void onQuestionSelected(int index) {
                            quickJumpPopup.dismiss();
                            // The popup reports 1-based question numbers and the pager is 0-based,
                            // so picking question 3 shows page index 2.
                            questionPager.setCurrentItem(index - 1);
                        }
                    };
                    quickJumpPopup.showAt(v);
                }
                else if (!quickJumpPopup.isShowing()) {
                    quickJumpPopup = new QuickJumpPopup(context, questions ,roundState.submitted );
                    quickJumpPopup.listener = new QuickJumpPopup.OnQuestionSelectedListener() {

                        @Override
                        public void onQuestionSelected(int index) {
                            quickJumpPopup.dismiss();
                            questionPager.setCurrentItem(index - 1);
                        }
                    };
                    quickJumpPopup.showAt(v);
                }
                else {
                    quickJumpPopup.dismiss();
                }
            }
        });
        ImageView titleLogo = (ImageView)ViewUtils.findActivityView(this,R.id.iv_navi_back);
        titleLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts like the back key. In answering mode it asks before leaving. In review mode
                // it clears submitted and closes, so a later creation of this screen starts in
                // answering mode unless the flag is set again.
                if(!roundState.submitted) {
                    confirmGiveUp();
                }
                else{
                    roundState.submitted=false;
                    activity.finish();
                }
            }
        });

        refreshButton = (Button) ViewUtils.findActivityView(this, R.id.iv_sl_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });
        questionFinishedIndicator = (TextView)ViewUtils.findActivityView(this, R.id.tv_sl_questionfinished_indicator);
        questionFinishedIndicator.setVisibility(View.VISIBLE);
        // The list is fetched once here; showAnswerStatus and the popup use this reference, while
        // the click handlers read roundState.questions directly.
        questions  = roundState.getQuestions();

        LayoutInflater inflater = getLayoutInflater();
        for (QuestionItem qitem : questions) {
            // Pages are inflated with no parent because the pager adapter attaches them itself.
            LinearLayout questionItem = (LinearLayout) inflater.inflate(R.layout.question_item, null);

            TextView QuestionDictWord = (TextView) questionItem.findViewById(R.id.dict_wordText);
            QuestionDictWord.setText(qitem.getHeadword());

            TextView QuestionContent = (TextView) questionItem.findViewById(R.id.tv_questionText);
            QuestionContent.setText(qitem.getText());

            TextView questionPron = (TextView) questionItem.findViewById(R.id.dict_pronText);
            questionPron.setTypeface(FontCache.getInstance(this).getTypeface());
            // The phonetic is wrapped in square brackets; the line is hidden when the phonetic is
            // null or empty.
            if (qitem.phonetic != null && !qitem.phonetic.equals(""))
                questionPron.setText("[" + qitem.phonetic + "]");
            else
                questionPron.setVisibility(View.GONE);

            Button proButton = (Button) questionItem.findViewById(R.id.dict_proButton);
            // The pronunciation button is hidden when the question has no audio signature.
            if (qitem.audioSignature == null || qitem.audioSignature.equals("")) {
                proButton.setVisibility(View.GONE);
            }
            LinearLayout pronCorrect = (LinearLayout) questionItem.findViewById(R.id.dict_title_loading_frame);
            proButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });


            // Choices are added before the page is stored, so each page is complete when the
            // adapter gets it.
            bindChoices(questionItem, qitem);
            questionViews.add(questionItem);
        }

        questionPager = (ViewPager) findViewById(R.id.vp_questions);
        // Without a pager in the layout, setup stops here, and the indicators, submit bar and
        // review mode are not set up.
        if (null == questionPager) {
            return;
        }
        questionPager.setOnPageChangeListener(new PageChangeListener());
        ChallengePagerAdapter adapter = new ChallengePagerAdapter(questionViews, this);

        questionPager.setAdapter(adapter);

        indicatorTable = (TableLayout) findViewById(R.id.tl_qIdIndicator);
        // The indicator row starts on the first group of five, with page 0 highlighted.
        buildIndicators(0);

        submitLayout = (LinearLayout) ViewUtils.findActivityView(this, R.id.ll_sl_submit);
        submitLayout.setVisibility(View.VISIBLE);
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting with unanswered questions asks first; the negative callback leaves
                // the user on this screen. Both paths store elapsed time as timeUsed, start the
                // activity for the round-finish action, clear submitted and finish; they differ
                // only in the logged status.
                if (roundState.countAnswered() < roundState.questions.size()) {
                    ConfirmDialog dialog = new ConfirmDialog();
                    dialog.negativeCallback = new ConfirmDialog.NegativeCallback() {
                        @Override
                        public void onCallback() {
                        }
                    };
                    dialog.positiveCallback = new ConfirmDialog.PositiveCallback() {

                        @Override
                        public void onCallback() {
                            roundState.timeUsed = elapsedSeconds;
                            Intent intent = new Intent("valnevia.android.action.WordChallenge.roundfinish");
                            startActivity(intent);
                            roundState.submitted = false;
                            finish();
                            logStatus(STATUS_DROP_SUBMIT);

                        }

                    };
                    dialog.show("您尚有未完成的题目，确认提交吗？", "提交", "继续完成题目", QuestionsActivity.this);

                } else {
                    roundState.timeUsed = elapsedSeconds;
                    Intent intent = new Intent("valnevia.android.action.WordChallenge.roundfinish");
                    startActivity(intent);
                    roundState.submitted = false;
                    finish();
                    logStatus(STATUS_FINISHED);
                }
            }
        });

        reviewLayout = (LinearLayout) findViewById(R.id.tl_review);
        yourAnswerView = (TextView) findViewById(R.id.tv_youranswer);
        // Review mode replaces the clock, progress text and submit bar with the answer line and
        // review buttons, showing the first question's answer.
        if (roundState.submitted) {
            reviewLayout.setVisibility(View.VISIBLE);
            timerView.setVisibility(View.GONE);
            questionFinishedIndicator.setVisibility(View.GONE);
            showAnswerStatus(0);
            submitLayout.setVisibility(View.GONE);
            initReviewButtons();
        }
    }

    private void initReviewButtons() {
        RelativeLayout addtowordlistButton = (RelativeLayout) findViewById(R.id.ll_addtowordlist);
        RelativeLayout likeButton = (RelativeLayout) findViewById(R.id.ll_like);
        unlikeLayout = (RelativeLayout) findViewById(R.id.ll_unlike);
        // One WordListManager serves every click on the add button.
        final WordListManager wordListManager = new WordListManager(context, null);
        addtowordlistButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                QuestionItem current = roundState.questions.get(currentIndex);
                String wordtoadd = current.getWordToAdd();
                // When the word to add is an empty string, the question's headword is collected
                // instead.
                if ("".equals(wordtoadd)) {
                    wordtoadd = current.getHeadword();
                }
                wordListManager.collectWithUsUkPhonetics(arg0, wordtoadd, "", "");

                //友盟统计
                UmengEvents.logEvent(null,QuestionsActivity.this, UmengEvents.addWord);
            }
        });
        likeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String url = "";
                // With no network a toast is shown and nothing is opened.
                if (NetworkUtil.getNetworkType(context) == NetworkUtil.NETWORK_NONE) {
                    ToastUtil.showToast(getResources().getString(evratix.android.utility.R.string.NoNetworkError));
                    return;
                }
                QuestionItem current = roundState.questions.get(currentIndex);
                url = current.getWordToSearch();
                // When the question has no search word, the text of the first choice marked
                // rightAnswer is used; a question with no choices searches an empty term.
                if (TextUtils.isEmpty(url)) {
                    if (current.choices != null && current.choices.size() > 0) {
                        for (Choice choice : current.choices) {
                            if (choice.rightAnswer) {
                                url = choice.text;
                                break;
                            }
                        }
                    } else {
                        url = "";
                    }
                }
                // The term is appended to a fixed search query, and the result goes to
                // DefaultBrowserActivity as the URL extra along with a title extra.
                Uri uri = Uri.parse("https://m.cn.bing.com/search?mkt=zh-CN&form=BDCN23&q=" + url);
                Intent i = new Intent(context,
                        DefaultBrowserActivity.class);
                i.putExtra("URL", uri.toString());
                i.putExtra("title", "在线查询");
                context.startActivity(i);
            }
        });
        unlikeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                QuestionItem question = roundState.questions.get(currentIndex);
                // Feedback is sent for the current question's id, and the button is disabled so it
                // cannot be repeated on this page; PageChangeListener enables it again on the next
                // page change.
                roundState.submitFeedback(question.questionId);
                ToastUtil.showToast("您的反馈已发送，谢谢");
                unlikeLayout.setEnabled(false);
            }
        });
    }

    private void bindChoices(LinearLayout root, QuestionItem qitem) {
        LinearLayout choicesList = (LinearLayout) root.findViewById(R.id.ll_choices);
        LayoutInflater inflater = this.getLayoutInflater();
        // 65 is the character code of 'A', and each choice takes the next letter, so the third
        // choice is labelled "C. " followed by its text.
        int i = 65;
        for (Choice choice : qitem.choices) {
            LinearLayout choiceInflated = (LinearLayout) inflater.inflate(R.layout.choice_item, null);
            TextView choiceText = (TextView) choiceInflated.findViewById(R.id.tv_choice);

            choiceText.setText((char) i++ + ". " + choice.text);
            // The tag carries the Choice model, so the click handler and refreshChoiceBackgrounds
            // can get it back from the view.
            choiceInflated.setTag(choice);
            // Listeners are attached only in answering mode; in review mode choices do not react
            // to taps.
            if (!roundState.submitted) {
                choiceInflated.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        LinearLayout clicked = (LinearLayout) arg0;
                        Choice selected = (Choice) clicked.getTag();
                        // Tapping a choice toggles it, so tapping the selected choice again clears
                        // the answer.
                        selected.selected = !selected.selected;
                        refreshChoiceBackgrounds(clicked, selected);
                        if (selected.selected) {
                            // The pager moves on only when a choice becomes selected and this is
                            // not the last page; clearing a choice stays on the page.
                            if (currentIndex < questionViews.size() - 1) {
                                questionPager.setCurrentItem(currentIndex + 1);
                            }
                        }
                        answeredCount = roundState.countAnswered();
                        // The count is recomputed from the round manager after every tap, not kept
                        // up to date incrementally.
                        questionFinishedIndicator.setText(answeredCount + "/" + "20 题");

                        if (answeredCount == roundState.questions.size()) {
                            ToastUtil.showToast("恭喜，答题已完成。点击提交按钮查看挑战结果");
                        }
                    }
                });
            }
            // In review, the right choice gets the correct border, a selected wrong choice gets
            // the incorrect border, and others keep the layout's default.
            if (roundState.submitted) {
                if (choice.rightAnswer) {
                    choiceInflated.getChildAt(0).setBackgroundResource(R.drawable.border_correct);
                } else if (choice.selected) {
                    choiceInflated.getChildAt(0).setBackgroundResource(R.drawable.border_incorrect);
                }
            }
            choicesList.addView(choiceInflated);
        }
    }

    /**
     * Walks every sibling choice view of the clicked one, updating each model's selected flag and
     * redrawing its border to match.
     */
    private void refreshChoiceBackgrounds(LinearLayout clicked, Choice selected) {
        LinearLayout choiceList = (LinearLayout) clicked.getParent();
        for (int i = 0; i < choiceList.getChildCount(); i++) {
            LinearLayout choice = (LinearLayout) choiceList.getChildAt(i);
            Choice another = (Choice) choice.getTag();
            // Siblings whose headword is a different reference from the clicked choice's are
            // deselected, so the question behaves as single-select; the clicked choice keeps the
            // state just toggled.
            if (another.headword != selected.headword) {
                another.selected = false;
            }
            if (another.selected) {
                choice.getChildAt(0).setBackgroundDrawable(
                        context.getResources().getDrawable(R.drawable.border_selected));
            } else {
                choice.getChildAt(0).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border));
            }
        }
    }

    /**
     * Runs on each page change: it enables the feedback button again, moves the indicator group,
     * records the index and refreshes the review answer line.
     */
    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // unlikeLayout is null unless review mode was set up.
            if (unlikeLayout != null)
                unlikeLayout.setEnabled(true);
            buildIndicators(position);
            currentIndex = position;
            showAnswerStatus(position);
        }

    }

    private void initState() {
        roundState = WordChallengeManager.getInstance(this);
        stateLoader = NotebookManager.getInstance(this);

        questionViews = new ArrayList<View>();
        context = QuestionsActivity.this;

        elapsedSeconds = 0;
        // The first tick comes after one second and then one every second; ticks run on the
        // timer's thread, so they only post to the handler.
        timer.scheduleAtFixedRate(tickTask, 1000L, 1000L);
        activity = this;

        // When the manager is not loading, the rounds-played counter is incremented. A loading
        // round that is not submitted has every selection cleared and the questions shuffled. A
        // submitted round keeps its answers for review.
        if (!roundState.loading) {
            roundState.dataStore.incrementRoundPlayed();
        } else if (!roundState.submitted) {
            // start a new round: clear previous selections
            for (QuestionItem qitem : roundState.questions) {
                for (Choice choice : qitem.choices) {
                    choice.selected = false;
                }
            }
            roundState.shuffleQuestions();
        }

        // Asks for a rank using the pool name and the score returned by calculateScore.
        roundState.rankingLoader.fetchRank(roundState.settings.name, roundState.calculateScore(), new RankingLoader.RankingCallback() {
            @Override
            public void onRank(ChallengeResult result) {
            }
        });
    }

    /**
     * Only in review mode: shows "-" when nothing is selected; otherwise it shows the letter of
     * the selected choice, green if right and accent-coloured if wrong. For example, a wrong
     * second choice shows "B" in the accent colour. If several are selected, the last one wins.
     */
    private void showAnswerStatus(int index) {
        if (roundState.submitted) {
            QuestionItem current = questions.get(index);
            int i = 65;
            yourAnswerView.setText("-");
            for (Choice choice : current.choices) {
                if (choice.selected) {
                    yourAnswerView.setText(String.valueOf((char) i));
                    if (choice.rightAnswer)
                        yourAnswerView.setTextColor(getResources().getColor(evratix.android.utility.R.color.DictGreenAccentColor));
                    else
                        yourAnswerView.setTextColor(getResources().getColor(evratix.android.utility.R.color.DictAccentColor));
                }
                i++;
            }
        }
    }

    /**
     * Shows the group of five question numbers that holds the page. For index 7, indexBase1 is
     * (7/5)*5+1 = 6, so the labels read 6 to 10 and the third, 8, is highlighted.
     */
    public void buildIndicators(final int index) {
        TextView textView1 = (TextView) indicatorTable.findViewById(R.id.tv_indicator1);
        TextView textView2 = (TextView) indicatorTable.findViewById(R.id.tv_indicator2);
        TextView textView3 = (TextView) indicatorTable.findViewById(R.id.tv_indicator3);
        TextView textView4 = (TextView) indicatorTable.findViewById(R.id.tv_indicator4);
        TextView textView5 = (TextView) indicatorTable.findViewById(R.id.tv_indicator5);
        ImageView linkimage1 = (ImageView) indicatorTable.findViewById(R.id.iv_indicator1);
        ImageView linkimage2 = (ImageView) indicatorTable.findViewById(R.id.iv_indicator2);
        ImageView linkimage3 = (ImageView) indicatorTable.findViewById(R.id.iv_indicator3);
        ImageView linkimage4 = (ImageView) indicatorTable.findViewById(R.id.iv_indicator4);
        ImageView linkimage5 = (ImageView) indicatorTable.findViewById(R.id.iv_indicator5);

        final int indexBase1 = (index / 5) * 5 + 1;
        ColorStateList CSL_Selected = context.getResources().getColorStateList(evratix.android.utility.R.color.navigation);
        ColorStateList CSL_Unselected = context.getResources().getColorStateList(evratix.android.utility.R.color.DictSubtleColor);
        // Every label and line is reset to unselected first, so only the one matching the page is
        // highlighted afterwards.
        textView1.setTextColor(CSL_Unselected);
        textView2.setTextColor(CSL_Unselected);
        textView3.setTextColor(CSL_Unselected);
        textView4.setTextColor(CSL_Unselected);
        textView5.setTextColor(CSL_Unselected);
        linkimage1.setImageResource(evratix.android.utility.R.drawable.level_selection_item_line);
        linkimage2.setImageResource(evratix.android.utility.R.drawable.level_selection_item_line);
        linkimage3.setImageResource(evratix.android.utility.R.drawable.level_selection_item_line);
        linkimage4.setImageResource(evratix.android.utility.R.drawable.level_selection_item_line);
        linkimage5.setImageResource(evratix.android.utility.R.drawable.level_selection_item_line);

        textView1.setText(String.valueOf(indexBase1));
        // position is the 1-based number of the page, which is compared with the 1-based labels.
        int position = index + 1;
        if (position == indexBase1) {
            textView1.setTextColor(CSL_Selected);
            linkimage1.setImageResource(evratix.android.utility.R.drawable.level_selection_item_line_nevigated);
        }
        textView1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Labels hold 1-based numbers, so the pager gets the number minus one and scrolls
                // there with animation.
                questionPager.setCurrentItem(indexBase1 - 1, true);
            }
        });

        final int indexBase2 = indexBase1 + 1;
        textView2.setText(String.valueOf(indexBase2));
        if (position == indexBase2) {
            textView2.setTextColor(CSL_Selected);
            linkimage2.setImageResource(evratix.android.utility.R.drawable.level_selection_item_line_nevigated);
        }
        textView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                questionPager.setCurrentItem(indexBase2 - 1, true);
            }
        });

        final int indexBase3 = indexBase1 + 2;
        textView3.setText(String.valueOf(indexBase3));
        if (position == indexBase3) {
            textView3.setTextColor(CSL_Selected);
            linkimage3.setImageResource(evratix.android.utility.R.drawable.level_selection_item_line_nevigated);
        }
        textView3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                questionPager.setCurrentItem(indexBase3 - 1, true);
            }
        });

        final int indexBase4 = indexBase1 + 3;
        textView4.setText(String.valueOf(indexBase4));
        if (position == indexBase4) {
            textView4.setTextColor(CSL_Selected);
            linkimage4.setImageResource(evratix.android.utility.R.drawable.level_selection_item_line_nevigated);
        }
        textView4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                questionPager.setCurrentItem(indexBase4 - 1, true);
            }
        });

        final int indexBase5 = indexBase1 + 4;
        textView5.setText(String.valueOf(indexBase5));
        if (position == indexBase5) {
            textView5.setTextColor(CSL_Selected);
            linkimage5.setImageResource(evratix.android.utility.R.drawable.level_selection_item_line_nevigated);
        }
        textView5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                questionPager.setCurrentItem(indexBase5 - 1, true);
            }
        });
    }

    /**
     * Runs on the timer's thread, so it sends message 1 instead of touching views; the handler
     * does the update on the main thread.
     */
    private TimerTask tickTask = new TimerTask() {

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    };

    /**
     * Created with the activity's own thread, the main thread, so the clock text can be updated in
     * handleMessage; message 1 is a one-second tick.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    elapsedSeconds++;
                    updateTimerText();
                    break;
                case 2:
                    questionPager.setCurrentItem(currentIndex + 1);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Formats the clock as minutes and two-digit seconds: 65 gives "1:05", 600 gives "10:00".
     */
    private void updateTimerText() {
        int minutes = elapsedSeconds / 60;
        int seconds = elapsedSeconds % 60;
        if (seconds < 10) {
            timerView.setText(minutes + ":0" + seconds);
        } else {
            timerView.setText(minutes + ":" + seconds);
        }
    }

    /**
     * Asks before abandoning an unsubmitted round; the negative button only closes the dialog.
     */
    private void confirmGiveUp() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
        dialog.setIcon(R.drawable.icon_gray);
        dialog.setTitle("您确认放弃本回合？");
        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Giving up finishes without storing timeUsed or opening the round-finish screen,
                // and logs the dropped status.
                finish();
                logStatus(STATUS_DROPPED);
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        dialog.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed in both modes and follows the same rules as the back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!roundState.submitted) {
                confirmGiveUp();
            }
            else{
                activity.finish();
                roundState.submitted=false;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch closes the quick-jump popup if it is showing; returning false lets the touch go
        // on to normal handling.
        if (quickJumpPopup.isShowing()) {
            quickJumpPopup.dismiss();
        }
        return false;
    }

    /**
     * Sends the round's status with the elapsed seconds as the event value.
     */
    private void logStatus(String status) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("status", status);
        UmengEvents.logEventValue(this, UmengEvents.wordChallengeApplyTime, params, this.elapsedSeconds);
    }
}

/*
 * Runs one round of a multiple-choice word quiz from the questions held by WordChallengeProxy,
 * inflating one page per question into a ViewPager. The shared proxy's ReviewMode flag picks
 * between two modes: practice, where choices are clickable and a per-second timer and a finished
 * count are shown, and review, where correct and wrong answers are marked and word-list, search
 * and feedback buttons act on the current page. A daemon Timer posts messages to the UI-thread
 * Handler, which owns every view change caused by time: ticking the clock and advancing to the
 * next page. MyPageChangeListener keeps mCurrentPos in step with the pager, and the review buttons
 * and auto-advance read that index. Submitting copies the elapsed seconds into the proxy before
 * starting the round-finish action.
 */
package evratix.android.wordchallenge.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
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
import android.widget.Toast;

import evratix.android.personalization.LanguageSetting;
import evratix.android.resources.ResourceRetriever;
import evratix.android.utility.AlertDialogUtility;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.NetworkUtility;
import evratix.android.utility.NotificationUtility;
import evratix.android.wordchallenge.R;
import evratix.android.wordchallenge.adapter.QuestionAdapter;
import evratix.android.wordchallenge.data.Choice;
import evratix.android.wordchallenge.data.Question;
import evratix.android.wordchallenge.data.Rank;
import evratix.android.wordchallenge.data.RankingData;
import evratix.android.wordchallenge.data.WordChallengeProxy;
import evratix.android.wordlist.WordListProxy;

import valnevia.android.instrumentation.LoggerWithQuasar;
import valnevia.android.query.DictQueryClient;
import valnevia.android.wordlist.obj.WordUnit;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import superapp.android.SaUtility;

/**
 * Also acts as a touch listener whose only job is to close the quick-jump popup when it is open.
 */
public class QuestionsActivity extends Activity implements View.OnTouchListener {
	private WordChallengeProxy proxy = null;
	private ViewPager mPager = null;
	private ArrayList<View> mPageViews = null;
	private Context mContext = null;
	private TableLayout mIndicatorLayout = null;
	/**
	 * Zero-based index of the page currently shown; written only by MyPageChangeListener and read
	 * by the review buttons and by the delayed auto-advance.
	 */
	private int mCurrentPos = 0;
	private LinearLayout ll_submit = null;
	/**
	 * Whole seconds since InitMembers, incremented once per Handler message with what == 1 and
	 * handed to the proxy on submit.
	 */
	private int mTimeElipsed = 0;
	private TextView tv_timer = null;
	private TextView tv_youranswer = null;
	private TextView tv_questionfinishIndicator = null;
	private Button btn_quickJump = null;
	private int mQuestionsFinished = 0;
	private Button iv_restart = null;
	private LinearLayout btn_back = null;
	private RelativeLayout btnUnlike = null; 
	/**
	 * Daemon timer used only to delay the automatic jump to the next page by 200 ms after a choice
	 * is picked.
	 */
	private Timer lagencyViewPagerTimer = new Timer(true);
	private LinearLayout tl_review = null;
	private ArrayList<Question> questionList;
	private Activity mCurrentActivity=null;
	/**
	 * Created lazily on the first quick-jump click and replaced with a new instance each time it
	 * is reopened.
	 */
	private QuickJumpPopupWindow popup = null;
	/**
	 * Kept as a field so onDestroy can cancel the per-second task and stop further ticks once the
	 * activity is gone.
	 */
	private Timer mTimeElipsedTimer = null;
	private WordListProxy mWordlistProxy = null; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questions);		
		LanguageSetting.initLanguage(this);		
		// InitMembers must run before InitView, because InitView dereferences proxy and appends to
		// mPageViews, which are both set up there.
		InitMembers();
		InitView();
	}

	@Override
	protected void onStart() {
		super.onStart();

		LoggerWithQuasar.getInstance().onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Logged on every stop, so leaving the screen temporarily also records a finish event.
		LoggerWithQuasar.getInstance().addClickEvent("wcTestFinish");
		LoggerWithQuasar.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		if (mTimeElipsedTimer != null) {
			mTimeElipsedTimer.cancel();
			mTimeElipsedTimer = null;
		}
		super.onDestroy();
	}

	private void InitView() {
		RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.actionbar_main);

		TextView tv_header = (TextView) actionBar
				.findViewById(R.id.main_dictTextView);
		tv_header.setText(proxy.mQuestionPools
				.getQuestionPoolAlias(proxy.mCurrentQuestionPool.Name));

		//显示定时器
		tv_timer = (TextView) actionBar.findViewById(R.id.tv_timer);
		tv_timer.setVisibility(View.VISIBLE);
		
		//显示快速跳转的按钮
		btn_quickJump = (Button) actionBar.findViewById(R.id.btn_quickJump);
		// Quick jump to any question number is offered only while reviewing a finished round.
		if(proxy.ReviewMode){
			btn_quickJump.setVisibility(View.VISIBLE);
		}else {
			btn_quickJump.setVisibility(View.GONE);
		}
		btn_quickJump.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// First click creates and shows the popup; later clicks close it if open,
				// otherwise build a fresh one so it reflects the current answers. The callback's
				// number is one-based, so choosing 1 selects page 0.
				if (popup == null)
					{
						popup = new QuickJumpPopupWindow(mContext, questionList, proxy.ReviewMode);
						popup.numberSelectedCallback = new QuickJumpPopupWindow.NumberSelectedCallback() {
							
							@Override
							public void numberSelected(int num) {
								popup.dismiss();
								mPager.setCurrentItem(num - 1);
							}
						};
						popup.show(v);
					}
					else{
						if(popup.isShowing())
							popup.dismiss();
						else {
							popup = new QuickJumpPopupWindow(mContext, questionList, proxy.ReviewMode);
							popup.numberSelectedCallback = new QuickJumpPopupWindow.NumberSelectedCallback() {
								
								@Override
								public void numberSelected(int num) {
									popup.dismiss();
									mPager.setCurrentItem(num - 1);
								}
							};
							popup.show(v);
						}
					}
			}
		});
		
		//返回退出键
		btn_back = (LinearLayout) actionBar.findViewById(
				R.id.main_topBarBackFrame);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// In review mode ReviewMode is cleared before leaving, since the flag lives on the
				// shared proxy and would otherwise carry into the next screen that reads it.
				if(!proxy.ReviewMode)
					showAlertDialog();
				else {
					proxy.ReviewMode = false;
					mCurrentActivity.finish();
				}
					
			}
		});
		
		//重做按钮
		iv_restart = (Button) actionBar.findViewById(R.id.iv_refresh);
		iv_restart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
		
		//显示完成题目的数量
		tv_questionfinishIndicator = (TextView) actionBar
				.findViewById(R.id.tv_questionfinished_indicator);
		tv_questionfinishIndicator.setVisibility(View.VISIBLE);

		// 对每个题目添加view
		questionList = proxy.getQuestionList();
		LayoutInflater Inflater = getLayoutInflater();
		for (Question question : questionList) {

			// add current question to UI;
			LinearLayout ll_question = (LinearLayout) Inflater.inflate(
					R.layout.question_item, null);

			// headword
			TextView tv_headWord = (TextView) ll_question
					.findViewById(R.id.dict_wordText);
			tv_headWord.setText(question.getHeadword());

			// desc
			TextView tv_descText = (TextView) ll_question
					.findViewById(R.id.tv_questionText);
			tv_descText.setText(question.getText());

			// pron
			TextView dict_pronText = (TextView) ll_question
					.findViewById(R.id.dict_pronText);
			dict_pronText.setTypeface(ResourceRetriever.getInstance(this)
					.getPronTypeface());

			// The phonetic line is shown in brackets only when there is a non-empty value;
			// otherwise its view is removed from the layout.
			if (question.Phonetic != null && !question.Phonetic.equals("")) {
				dict_pronText.setText("["
						+ question.Phonetic + "]");
			} else {
				dict_pronText.setVisibility(View.GONE);
			}

			// pro
			Button dict_proButton = (Button) ll_question
					.findViewById(R.id.dict_proButton);
			// Without an MP3 signature the pronunciation button is hidden, though the URL below is
			// still built from it.
			if (question.MP3Sig == null || question.MP3Sig.equals("")) {
				dict_proButton.setVisibility(View.GONE);
			}

			// generate pro url
			final String url = "http://media.dictionary.example:8129/en-us/"
					+ question.MP3Sig + ".mp3";
			final LinearLayout layout1 = (LinearLayout) ll_question
					.findViewById(R.id.dict_title_loading_frame);
			dict_proButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			// choices
			InitChoices(ll_question, question);

			// 将添加了内容的view页添加到pageViews中
			mPageViews.add(ll_question);
		}

		// PageViews 滑动控制
		mPager = (ViewPager) findViewById(R.id.vp_questions);
		// Everything below, including submit and all review-mode UI, is wired only when the layout
		// has the pager.
		if (mPager != null) {
			mPager.setOnPageChangeListener(new MyPageChangeListener());
			mPager.setAdapter(new QuestionAdapter(mPageViews, this));

			// 滑动指示器
			TableLayout tl_indicator = (TableLayout) findViewById(R.id.tl_qIdIndicator);
			mIndicatorLayout = tl_indicator;
			// Draws the indicator for the first page, since onPageSelected is not called for the
			// initial position.
			SetIndicatorStyle(0);

			// 提交按钮
			ll_submit = (LinearLayout) actionBar.findViewById(R.id.ll_submit);
			ll_submit.setVisibility(View.VISIBLE);
			ll_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// With unanswered questions the user must confirm through a two-button dialog;
					// the second button and the all-answered path both store the time, start the
					// round-finish action, clear ReviewMode and close this screen.
					if(proxy.getQuestionsFinishedCount() < proxy.mCurrentQuestionList.size()){
						AlertDialogUtility alertDialogUtility = new AlertDialogUtility();
						alertDialogUtility.onFirstClicked = new AlertDialogUtility.FirstClickedCallback() {
							
							@Override
							public void FirstClicked() {
							}
						};
						alertDialogUtility.onSecondClicked = new AlertDialogUtility.SecondClickedCallback() {
							
							@Override
							public void SecondClicked() {
								// 转到完成页面
								proxy.mRoundElipsedTime = mTimeElipsed;
								Intent intent = new Intent(
										"valnevia.android.action.WordChallenge.roundfinish");
								startActivity(intent);
								proxy.ReviewMode = false;
								finish();
							}
						};
						
						alertDialogUtility.showStartAlertDialog("您尚有未完成的题目，确认提交吗？", "提交", "继续完成题目", QuestionsActivity.this);
					}
					else {
						// 转到完成页面
						proxy.mRoundElipsedTime = mTimeElipsed;
						Intent intent = new Intent(
								"valnevia.android.action.WordChallenge.roundfinish");
						startActivity(intent);
						proxy.ReviewMode = false;
						finish();
					}
					
				}
			});

			

			// //////////检查模式///////////////
			tl_review = (LinearLayout) findViewById(R.id.tl_review);
			tv_youranswer = (TextView) findViewById(R.id.tv_youranswer);

			// Review mode swaps the timer, finished count and submit button for the review panel,
			// and shows the answer given for page 0 up front.
			if (proxy.ReviewMode) {
				tl_review.setVisibility(View.VISIBLE);

				// 隐藏定时器和完成数量
				tv_timer.setVisibility(View.GONE);
				tv_questionfinishIndicator.setVisibility(View.GONE);

				ShowUsersChoice(0);

				ll_submit.setVisibility(View.GONE);
				
				//初始化加入生词，喜欢，不喜欢
				setReviewModeFeatures();
			}
		}
	}

	/**
	 * Wires the three review buttons; each acts on the question at mCurrentPos, so it always
	 * targets whichever page is on screen.
	 */
	private void setReviewModeFeatures() {
		RelativeLayout btnAddtoWordlist = (RelativeLayout) findViewById(R.id.ll_addtowordlist);
		RelativeLayout btnLike = (RelativeLayout) findViewById(R.id.ll_like);
		btnUnlike = (RelativeLayout) findViewById(R.id.ll_unlike);
		
		btnAddtoWordlist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Question currentQuestion = proxy.mCurrentQuestionList.get(mCurrentPos);
				String wordToAdd = currentQuestion.getWordToAdd();
				// An empty word-to-add falls back to the headword; a null value would pass through
				// unchanged.
				wordToAdd = ("".equals(wordToAdd))? currentQuestion.getHeadword() : wordToAdd;
				
				WordUnit wordunit = new WordUnit();
				wordunit.setHeadWord(wordToAdd);
				wordunit.setQuickDefinition(DictQueryClient.getInstance(QuestionsActivity.this).getQuickDefinition(wordToAdd));
				mWordlistProxy.AddWordToDefaultNotebook(wordunit);
				Toast.makeText(mContext, wordToAdd+"已加入生词本", Toast.LENGTH_SHORT).show();
			}
		});
		
		btnLike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Searching needs a connection, so with no network only an error toast is shown.
				if (NetworkUtility.getNetworkType(mContext) == NetworkUtil.NETWORK_NONE) {
					NotificationUtility
							.showShortToastNotification(getResources()
									.getString(R.string.NoNetworkError));
				} else {
					Question currentQuestion = proxy.mCurrentQuestionList.get(mCurrentPos);
					String WordToSearch = currentQuestion.getWordToSearch();
					WordToSearch = ("".equals(WordToSearch))? currentQuestion.getHeadword() : WordToSearch;
					
					SaUtility.DoSearch(WordToSearch, mContext);
				}
			}
		});
		
		btnUnlike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				proxy.sendUserFeedback(proxy.mCurrentQuestionList.get(mCurrentPos).Id);
				Toast.makeText(mContext, "您的反馈已发送，谢谢。", Toast.LENGTH_SHORT).show();
				// Disabled after one send; onPageSelected enables it again, allowing one feedback
				// per visit to a page.
				btnUnlike.setEnabled(false);
			}
		});
	}

	/**
	 * Builds one row per choice, labelled with letters starting at 65 ('A'); the third choice, for
	 * example, gets the label "C. " followed by its text.
	 */
	private void InitChoices(LinearLayout ll_question, Question question) {
		// add choices to UI
		LinearLayout ll_choices = (LinearLayout) ll_question
				.findViewById(R.id.ll_choices);
		LayoutInflater Inflater = getLayoutInflater();
		int letterChar = 65;
		for (Choice choice : question.Choices) {
			LinearLayout ll_choice = (LinearLayout) Inflater.inflate(
					R.layout.choice_item, null);
			TextView tv_choice = (TextView) ll_choice
					.findViewById(R.id.tv_choice);
			tv_choice.setText((char) (letterChar) + ". " + choice.Text);
			letterChar++;

			// 将选项对象放在TAG中，方便后续取出
			ll_choice.setTag(choice);

			// 选项点击时间监听，练习模式有效
			if (!proxy.ReviewMode)
				ll_choice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Choice choice = (Choice) ((LinearLayout) v).getTag();
						// Toggling means tapping the already selected choice deselects it, leaving
						// the question unanswered.
						choice.UserChecked = !choice.UserChecked;
						SetChoicesStyleAndValue((LinearLayout) v, choice);

						// //自动滑动到下一页
						if (choice.UserChecked
								&& mCurrentPos < mPageViews.size() - 1) {
							TimerTask LagencyViewPagerTimerTask = new TimerTask() {
								@Override
								public void run() {
									Message message = new Message();
									message.what = 2;
									handler.sendMessage(message);
								}
							};

							lagencyViewPagerTimer.schedule(
									LagencyViewPagerTimerTask, 200);
						}

						// The finished count is taken from the proxy each time, so deselecting a
						// choice lowers it again.
						mQuestionsFinished = proxy.getQuestionsFinishedCount();
						tv_questionfinishIndicator.setText(String
								.valueOf(mQuestionsFinished) + "/20 题");

						// Fires every time the count reaches the full list size, including after a
						// deselect and reselect.
						if (mQuestionsFinished == proxy.mCurrentQuestionList
								.size()) {
							Toast.makeText(mContext, "恭喜，答题已完成。点击提交按钮查看挑战结果",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

			// 是否检查模式
			if (proxy.ReviewMode) {
				// 设置正确的答案
				if (choice.RightAnswer) {
					ll_choice.getChildAt(0).setBackgroundDrawable(
							mContext.getResources().getDrawable(
									R.drawable.border_correct));
				}

				else {
					// 设置错误的答案,如果有的话
					if (choice.UserChecked) {
						ll_choice.getChildAt(0).setBackgroundDrawable(
								mContext.getResources().getDrawable(
										R.drawable.border_incorrect));
					}
				}
			}

			// 添加该选项选项UI
			ll_choices.addView(ll_choice);
		}
	}

	/**
	 * Enforces single selection: every sibling whose Id differs from the clicked choice is
	 * unchecked, then each row is restyled from its own UserChecked. The first child of each row
	 * carries the border.
	 */
	private void SetChoicesStyleAndValue(LinearLayout ll_choice,
			Choice SelectedChoice) {
		LinearLayout ll_choices = (LinearLayout) ll_choice.getParent();
		for (int i = 0; i < ll_choices.getChildCount(); i++) {
			LinearLayout ll_choice_tmp = (LinearLayout) ll_choices
					.getChildAt(i);
			Choice choice = (Choice) ll_choice_tmp.getTag();

			// check了新的就要把已经check的uncheck（单选情况）
			if (choice.Id != SelectedChoice.Id) {
				choice.UserChecked = false;
			}

			// 判断样式
			if (choice.UserChecked)
				ll_choice_tmp.getChildAt(0).setBackgroundDrawable(
						mContext.getResources().getDrawable(
								R.drawable.border_selected));
			else {
				ll_choice_tmp.getChildAt(0).setBackgroundDrawable(
						mContext.getResources().getDrawable(
								R.drawable.border));
			}
		}
	}

	private void InitMembers() {
		proxy = WordChallengeProxy.getInstance(this);
		mWordlistProxy = WordListProxy.getInstance(this);
		mPageViews = new ArrayList<View>();
		mContext = this;
		mTimeElipsed = 0;

		// 设置定时器
		Timer timer = new Timer(true);
		mTimeElipsedTimer = timer;
		// First tick comes one second after start, then one every second.
		timer.scheduleAtFixedRate(TimeElipsedTimerTask, 1000, 1000);

		mCurrentActivity = this;

		// 非重做时，已玩回合数+1
		if (!proxy.RedoMode) {
			proxy.mPlayQuota.addOneAlreadyPlayRound();
		} else {
			// 重做时，需要清空已选答案
			for (Question q : proxy.mCurrentQuestionList) {
				for (Choice c : q.Choices) {
					c.UserChecked = false;
				}
			}

			proxy.SuffleQuestionsList();
		}
		
		proxy.mRankingData.getRankingData(proxy.mCurrentQuestionPool.Name, proxy.getScore(), new RankingData.RankingDataCallback() {
			
			@Override
			public void getRankingDataCompleted(Rank rank) {
			}
		});
	}

	/**
	 * Shows the letter of the checked choice, or "-" when none is checked; the second choice
	 * checked shows "B". If several were checked, the last one wins. Green marks a right answer,
	 * the accent color a wrong one.
	 */
	private void ShowUsersChoice(int position) {
		if (proxy.ReviewMode) {
			Question q = questionList.get(position);
			int ch = 65;
			tv_youranswer.setText("-");
			for (Choice c : q.Choices) {
				if (c.UserChecked) {
					tv_youranswer.setText(String.valueOf((char) ch));
					if (c.RightAnswer) {
						tv_youranswer
								.setTextColor(getResources().getColor(R.color.DictGreenAccentColor));
					} else {
						tv_youranswer
								.setTextColor(getResources().getColor(R.color.DictAccentColor));
					}
				}
				ch++;
			}

		}
	}

	/**
	 * Shows a five-slot window of question numbers holding the current page. Start is the first
	 * number of the current block of five: for position 7, 7/5*5+1 = 6, so the slots read 6 to 10
	 * and the third slot (question 8) is highlighted. Clicking slot k jumps to page Start+k-2.
	 */
	public void SetIndicatorStyle(final int position) {

		TextView tv_indicator1 = (TextView) mIndicatorLayout.findViewById(
				R.id.tv_indicator1);
		TextView tv_indicator2 = (TextView) mIndicatorLayout.findViewById(
				R.id.tv_indicator2);
		TextView tv_indicator3 = (TextView) mIndicatorLayout.findViewById(
				R.id.tv_indicator3);
		TextView tv_indicator4 = (TextView) mIndicatorLayout.findViewById(
				R.id.tv_indicator4);
		TextView tv_indicator5 = (TextView) mIndicatorLayout.findViewById(
				R.id.tv_indicator5);
		ImageView iv_indicator1 = (ImageView) mIndicatorLayout
				.findViewById(R.id.iv_indicator1);
		ImageView iv_indicator2 = (ImageView) mIndicatorLayout
				.findViewById(R.id.iv_indicator2);
		ImageView iv_indicator3 = (ImageView) mIndicatorLayout
				.findViewById(R.id.iv_indicator3);
		ImageView iv_indicator4 = (ImageView) mIndicatorLayout
				.findViewById(R.id.iv_indicator4);
		ImageView iv_indicator5 = (ImageView) mIndicatorLayout
				.findViewById(R.id.iv_indicator5);

		final int Start = position / 5 * 5 + 1;
		ColorStateList csl = mContext.getResources().getColorStateList(
				R.color.navigation);
		ColorStateList cslnormal = mContext.getResources().getColorStateList(
				R.color.DictSubtleColor);

		// //////////////////////////////////先全部恢复为普通样式//////////////////////////////////////////
		tv_indicator1.setTextColor(cslnormal);
		tv_indicator2.setTextColor(cslnormal);
		tv_indicator3.setTextColor(cslnormal);
		tv_indicator4.setTextColor(cslnormal);
		tv_indicator5.setTextColor(cslnormal);

		iv_indicator1.setImageResource(R.drawable.level_selection_item_line);
		iv_indicator2.setImageResource(R.drawable.level_selection_item_line);
		iv_indicator3.setImageResource(R.drawable.level_selection_item_line);
		iv_indicator4.setImageResource(R.drawable.level_selection_item_line);
		iv_indicator5.setImageResource(R.drawable.level_selection_item_line);

		// //////////////////////////////////第一个////////////////////////////////////////////
		tv_indicator1.setText(String.valueOf(Start));
		if (position + 1 == Start) {
			tv_indicator1.setTextColor(csl);
			iv_indicator1
					.setImageResource(R.drawable.level_selection_item_line_nevigated);
		}

		tv_indicator1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPager.setCurrentItem(Start - 1, true);
			}
		});

		// //////////////////////////////////第二个////////////////////////////////////////////
		tv_indicator2.setText(String.valueOf(Start + 1));
		if (position + 1 == Start + 1) {
			tv_indicator2.setTextColor(csl);
			iv_indicator2
					.setImageResource(R.drawable.level_selection_item_line_nevigated);
		}

		tv_indicator2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPager.setCurrentItem(Start, true);
			}
		});

		// //////////////////////////////////第三个////////////////////////////////////////////
		tv_indicator3.setText(String.valueOf(Start + 2));
		if (position + 1 == Start + 2) {
			tv_indicator3.setTextColor(csl);
			iv_indicator3
					.setImageResource(R.drawable.level_selection_item_line_nevigated);
		}

		tv_indicator3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPager.setCurrentItem(Start + 1, true);
			}
		});

		// //////////////////////////////////第四个////////////////////////////////////////////
		tv_indicator4.setText(String.valueOf(Start + 3));
		if (position + 1 == Start + 3) {
			tv_indicator4.setTextColor(csl);
			iv_indicator4
					.setImageResource(R.drawable.level_selection_item_line_nevigated);
		}

		tv_indicator4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPager.setCurrentItem(Start + 2, true);
			}
		});

		// //////////////////////////////////第五个////////////////////////////////////////////
		tv_indicator5.setText(String.valueOf(Start + 4));
		if (position + 1 == Start + 4) {
			tv_indicator5.setTextColor(csl);
			iv_indicator5
					.setImageResource(R.drawable.level_selection_item_line_nevigated);
		}

		tv_indicator5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPager.setCurrentItem(Start + 3, true);
			}
		});

	}

	/**
	 * Runs on the timer thread and only posts a message, leaving the count and the text update to
	 * the Handler on the UI thread.
	 */
	private TimerTask TimeElipsedTimerTask = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Message 1 is a clock tick and message 2 a delayed advance to the page after
			// mCurrentPos.
			switch (msg.what) {
			case 1:
				mTimeElipsed++;
				SetTimeText();
				break;

			case 2:
				mPager.setCurrentItem(mCurrentPos + 1);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Formats the seconds as m:ss with a zero-padded seconds part; 65 becomes "1:05" and 600
	 * becomes "10:00".
	 */
	private void SetTimeText() {

		int min = mTimeElipsed / 60;
		int secs = mTimeElipsed % 60;

		if (secs < 10)
			tv_timer.setText(String.valueOf(min) + ":0" + String.valueOf(secs));
		else
			tv_timer.setText(String.valueOf(min) + ":" + String.valueOf(secs));

	}

	/**
	 * Asks before abandoning a round in practice mode; confirming only closes this screen, and
	 * cancelling just dismisses the dialog.
	 */
	private void showAlertDialog() {
		// 生成对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		// 对话框属性配置
		builder.setIcon(R.drawable.icon_gray);
		builder.setTitle("您确认放弃本回合？");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						QuestionsActivity.this.finish();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// 生成和显示
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// 左右滑动页面监听实现
	private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		/**
		 * Re-enables the feedback button, redraws the indicator, records the new index and
		 * refreshes the review answer, in that order.
		 */
		@Override
		public void onPageSelected(int position) {
			
			if(btnUnlike != null)
				btnUnlike.setEnabled(true);
			
			SetIndicatorStyle(position);
			mCurrentPos = position;
			ShowUsersChoice(position);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same rules as the top back button, and returning true
		// stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!proxy.ReviewMode)
				showAlertDialog();
			else {
				mCurrentActivity.finish();
				proxy.ReviewMode = false;
			}
			// 已自行处理返回键，不再交给默认处理
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
				
		// Returning false lets the touch continue to normal handling after the popup is closed.
		if(popup.isShowing())
			popup.dismiss();
		return false;
	}

	
}

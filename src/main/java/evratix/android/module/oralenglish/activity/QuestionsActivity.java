/*
 * Runs a timed oral-English round: questions from WordChallengeManager each become a ViewPager
 * page where the user holds a button to record, plays the take back, redoes it or submits it for
 * scoring. A submitted take is read from a WAV file, Base64-encoded and sent to evaluateSentence,
 * and the result colours each word of the sentence on that question's page. A daemon Timer posts
 * one message a second to a main-thread Handler that advances elapsedSeconds. That count is stored
 * as timeUsed when the round is submitted and is logged with the round's final status. initData
 * must run before initViews, as onCreate does.
 */
package evratix.android.module.oralenglish.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.activity.BaseActivity;
import evratix.android.activity.R;
import evratix.android.module.oralenglish.recorder.AudioFiles;
import evratix.android.module.oralenglish.recorder.AudioRecorder;
import evratix.android.module.personalization.LocaleHelper;
import evratix.android.module.wordchallenge.adapter.ChallengePagerAdapter;
import evratix.android.query.dictionary.AudioPlayer;
import evratix.android.widget.NotebookManager;
import evratix.android.module.wordchallenge.activity.QuickJumpPopup;
import evratix.android.module.wordchallenge.data.model.Attempt;
import evratix.android.module.wordchallenge.data.model.Rating;
import evratix.android.module.wordchallenge.data.model.Sentence2;
import evratix.android.module.wordchallenge.data.Choice;
import evratix.android.module.wordchallenge.data.QuestionItem;
import evratix.android.module.wordchallenge.data.WordChallengeManager;
import evratix.android.utility.ConfirmDialog;
import evratix.android.utility.DateUtil;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the shared click listener for the play, redo and submit controls of every page, and as
 * the touch listener for every page's record button.
 */
public class QuestionsActivity extends BaseActivity implements OnPageChangeListener, OnClickListener, OnTouchListener {
	
	/**
	 * Filled in initViews from the manager; its order matches pages, so questions.indexOf(q) finds
	 * the page of question q.
	 */
	private ArrayList<QuestionItem> questions;
	private WordChallengeManager challengeManager = null;
	private ViewPager pager = null;
	private ArrayList<View> pages = null;
	private Context context = null;
	private TableLayout indicatorTable = null;
    /**
     * Read only by the what == 2 branch of timerHandler, which moves the pager to currentPage + 1.
     */
    private int currentPage = 0;
	/**
	 * Count shown as "answered/total" in progressView; raised on each successful evaluation and
	 * lowered, never below zero, by a redo.
	 */
	private int answeredCount = 0;
	private LinearLayout submitLayout = null;
    /**
     * Whole seconds since initData started the ticker; updateTimer formats it, and the submit
     * paths and reportStatus read it.
     */
    private int elapsedSeconds = 0;
    /**
     * Built on the main thread with the activity, so handleMessage runs there and may touch views,
     * even though tickTask posts from the Timer's own thread.
     */
    private Handler timerHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // A tick from tickTask: count one second, then redraw the clock.
            case 1:
                elapsedSeconds++;
                updateTimer();
                break;
            // Moves the pager one page past currentPage.
            case 2:
                pager.setCurrentItem(currentPage + 1);
            }
            super.handleMessage(msg);
        }
    };
	/**
	 * Updated on every page change; no code in this class reads it back.
	 */
	private int selectedPage = 0;
	private TextView timerView = null;
    private TextView answerView = null;
	private TextView progressView = null;
	private Button quickJumpButton = null;
	private int spareIndex = 0;
    private Button skipButton = null;
    private ImageView naviBackView = null;
    /**
     * Daemon timer, so its thread does not keep the process alive; onDestroy cancels it.
     */
    private Timer ticker = new Timer(true);

	private LinearLayout reviewLayout = null;
	/**
	 * Points to this activity so anonymous listeners can call finish() on it.
	 */
	private Activity hostActivity = null;
	private QuickJumpPopup quickJumpDialog = null;
	private NotebookManager helper;

	private SoundPool soundPool;
	private ChallengePagerAdapter pagerAdapter;

	/**
	 * playSound passes these constants as SoundPool sample IDs; they line up with the order in
	 * which loadSounds loads the start and end sounds.
	 */
	private final int soundStartId = 1;
	private final int soundEndId = 2;
	private final int soundIdleId = 3;
	private int[] colors = new int[] { Color.YELLOW, Color.BLACK, Color.BLUE,
			Color.RED };

	private MediaPlayer player;

	private ProgressDialog progressDialog;

	/**
	 * Status values passed to reportStatus: a full submit, an abandoned round, and a submit with
	 * some questions left unanswered.
	 */
	private static String STATUS_FINISHED = "finished";
	private static String STATUS_DROPPED = "dropped";
	private static String STATUS_DROP_AND_SUBMIT = "drop&submit";

	private class PageScrollListener extends SimpleOnPageChangeListener {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sl_questions);

		LocaleHelper.applyLocale(this);

		// initData must run first: initViews reads challengeManager and fills pages. The first tick is
		// queued a second later and runs on the main thread only after onCreate returns, so
		// timerView exists by then.
		this.initData();
		this.initViews();

	}

	@Override
	protected void onResume() {
		// onStop dismisses the progress dialog and sets the field to null, so a fresh one is built
		// when the activity comes back.
		super.onResume();
		if (this.progressDialog == null) {
			createProgressDialog();
		}
	}
    
    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses both dialogs on stop so no dialog window outlives the activity being visible.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        if (this.quickJumpDialog != null) {
            this.quickJumpDialog.dismiss();
        }
        this.progressDialog = null;
    }

	private void createProgressDialog() {
		// Indeterminate spinner shown by submitRecording while an evaluation is in flight;
		// cancelable, so the user can close it before the result arrives.
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage("");
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progressDialog.setTitle("正在提交，请稍候...");
		this.progressDialog.setIndeterminate(true);
		this.progressDialog.setCancelable(true);
	}

	// ------------------------
	// actions
	// ------------------------
	private void initViews() {
		// setup views
        RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.actionbar_main);
        // The dialog is built here as well as in onResume, so submitRecording has one even before
        // onResume runs.
        this.createProgressDialog();
        TextView titleView = (TextView) actionbar.findViewById(R.id.tv_wordchallenge_title);
        // The round title is the alias that poolCache maps the current settings name to.
        titleView.setText(this.challengeManager.poolCache.lookupAlias(this.challengeManager.settings.name));

        timerView = (TextView) actionbar.findViewById(R.id.tv_sl_timer);
        timerView.setVisibility(View.VISIBLE);
		
        quickJumpButton = (Button) actionbar.findViewById(R.id.btn_sl_quickJump);
        // The button is hidden here, but its listener stays attached.
        quickJumpButton.setVisibility(View.GONE);
        quickJumpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the jump popup: a click while it shows closes it; otherwise a new popup
                // is built from the current questions and submitted flag, so it reflects the
                // latest state.
                if (quickJumpDialog == null) {
                    quickJumpDialog = new QuickJumpPopup(context,
                            questions, challengeManager.submitted);
                    quickJumpDialog.listener = new QuickJumpPopup.OnQuestionSelectedListener() {
                                @Override
                                public void onQuestionSelected(int qid) {
                                    quickJumpDialog.dismiss();
                                    // qid is 1-based, page indexes are 0-based, so question 3
                                    // opens page 2.
                                    pager.setCurrentItem(qid - 1);
                                }
                            };
                    quickJumpDialog.showAt(v);
                } else {
                    if (quickJumpDialog.isShowing()) {
                        quickJumpDialog.dismiss();
                    } else {
                        quickJumpDialog = new QuickJumpPopup(
                                context, questions, challengeManager.submitted);
                        quickJumpDialog.listener = new QuickJumpPopup.OnQuestionSelectedListener() {
                                    @Override
                                    public void onQuestionSelected(int qid) {
                                        quickJumpDialog.dismiss();
                                        pager.setCurrentItem(qid - 1);
                                    }
                                };
                        quickJumpDialog.showAt(v);
                    }
                }
            }
        });

        naviBackView = (ImageView) ViewUtils.findActivityView(this, R.id.iv_navi_back);
        naviBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before submission, the back arrow asks to confirm abandoning; after submission
                // it clears the flag and closes at once.
                if (!challengeManager.submitted) {
                    confirmAbandon();
                } else {
                    challengeManager.submitted = false;
                    hostActivity.finish();
                }
            }
        });

        progressView = (TextView) actionbar.findViewById(R.id.tv_sl_questionfinished_indicator);
        progressView.setVisibility(View.VISIBLE);

		// fill view data
		this.questions = this.challengeManager.getQuestions();
		// One page per question, in question order. Tags carry what the shared handlers need: the
		// record button holds its options row, submit and sample-play hold the question, and redo
		// holds the whole page.
		for (final QuestionItem q : questions) {
			View page = View.inflate(this, R.layout.question_sl_item, null);
			TextView statement = (TextView) page
					.findViewById(R.id.sl_statement);
			TextView headword = (TextView) page.findViewById(R.id.dict_wordText);
            Button recordButton = (Button) page.findViewById(R.id.rl_recordButton);
            final LinearLayout tl_sp_rec_options = (LinearLayout) page.findViewById(R.id.tl_sp_record_option);
            RelativeLayout playrecord = (RelativeLayout) page.findViewById(R.id.ll_playrecord);
            RelativeLayout redorecord = (RelativeLayout) page.findViewById(R.id.ll_redorecord);
            RelativeLayout submitrecord = (RelativeLayout) page.findViewById(R.id.ll_submitrecord);
            final ImageButton playsampleaudio = (ImageButton) page.findViewById(R.id.ib_playsampleaudio);
            recordButton.setTag(tl_sp_rec_options);
            submitrecord.setTag(q);
            redorecord.setTag(page);
            playsampleaudio.setTag(q);
            playsampleaudio.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					QuestionItem qu = (QuestionItem)playsampleaudio.getTag();
					// Plays the reference audio for this question by its questionId, then logs a
					// pronunciation event.
					AudioPlayer.getInstance(QuestionsActivity.this).playOralEnglish(qu.questionId);
                    UmengEvents.logEvent(null, context, UmengEvents.oralEnglishProns);
				}
			});
            playrecord.setOnClickListener(this);
            redorecord.setOnClickListener(this);
            submitrecord.setOnClickListener(this);
            recordButton.setVisibility(View.VISIBLE);
            // Every record button shares onTouch, which starts recording on press and checks the
            // duration on release.
            recordButton.setOnTouchListener(this);
			headword.setText(q.getHeadword());
			statement.setText(q.getText());
			pages.add(page);
		}

		// fill views into view pager
		this.pagerAdapter = new ChallengePagerAdapter(pages, this);
		this.pager = (ViewPager) this.findViewById(R.id.vp_sl_questions);
		// This listener is replaced two lines below, so the activity is the one that receives page
		// changes.
		this.pager.setOnPageChangeListener(new PageScrollListener());
		this.pager.setAdapter(this.pagerAdapter);
		this.pager.setOnPageChangeListener(this);

		// calculate indicators of questions
		indicatorTable = (TableLayout) this
				.findViewById(R.id.tl_sl_qIdIndicator);
		// Draws the indicator row for the first page before any page change has fired.
		this.updateIndicators(0);

		// submit layout to submit answer
		this.submitLayout = (LinearLayout) actionbar
				.findViewById(R.id.ll_sl_submit);
		this.submitLayout.setVisibility(View.VISIBLE);
		this.submitLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// warn if not all questions are answered yet
				if (challengeManager.countEvaluations() < challengeManager.questions.size()) {
					ConfirmDialog dialog = new ConfirmDialog();
					dialog.negativeCallback = new ConfirmDialog.NegativeCallback() {
						@Override
						public void onCallback() {
						}
					};

					dialog.positiveCallback = new ConfirmDialog.PositiveCallback() {
						@Override
						public void onCallback() {
							// Both submit paths store the elapsed time in the manager before
							// RoundFinishActivity starts, clear the submitted flag and close this
							// screen; only the reported status differs.
							challengeManager.timeUsed = elapsedSeconds;
                            Intent intent = new Intent(QuestionsActivity.this, RoundFinishActivity.class);
                            startActivity(intent);
                            challengeManager.submitted = false;
                            finish();
                            reportStatus(STATUS_DROP_AND_SUBMIT);
						}
					};

					dialog.show(
							"您尚有未完成的题目，确认提交吗？",
							"提交", "继续完成题目", QuestionsActivity.this);
				} else {
					challengeManager.timeUsed = elapsedSeconds;
					Intent intent = new Intent(QuestionsActivity.this, RoundFinishActivity.class);
					startActivity(intent);
					reportStatus(STATUS_FINISHED);
					challengeManager.submitted = false;
					finish();

                }
            }
		});

		this.reviewLayout = (LinearLayout) findViewById(R.id.tl_review);

		this.answerView = (TextView) findViewById(R.id.tv_youranswer);
	}

	@Override
	public void onClick(View v) {

		// The three id checks are independent, so each control runs only its own branch.
		if (v.getId() == R.id.ll_playrecord) {
            playRecording();
        }

		// Redo lowers the count and shows the record button again in place of the play, redo and
		// submit row, so the next take can be recorded.
		if (v.getId() == R.id.ll_redorecord) {
            answeredCount--;
            if (answeredCount < 0) {
                answeredCount = 0;
            }
            progressView.setText(answeredCount + "/"
                    + challengeManager.questions.size() + "题");
			View page = (View) v.getTag();
			LinearLayout tl_sp_rec_options = (LinearLayout) page.findViewById(R.id.tl_sp_record_option);
			Button recordButton = (Button) page.findViewById(R.id.rl_recordButton);
			tl_sp_rec_options.setVisibility(View.GONE);
			recordButton.setVisibility(View.VISIBLE);
        }

		if (v.getId() == R.id.ll_submitrecord) {
			// 1 is Wi-Fi and submits at once, 2 is mobile data and asks first, 3 is no or another
			// connection type and only shows a toast.
			int networkState = getNetWorkState();
			if (networkState == 2) {
				showMobileDataWarning(v);
			} else if (networkState == 1) {
				submitRecording(v);
			} else if (networkState == 3) {
				Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
			}
		}

	}

	private void playSound(int soundId) {
		// Full volume on both channels, lowest priority, no loop, normal playback rate.
		soundPool.play(soundId, 1, 1, 0, 0, 1);
	}

	/**
	 * Time of the last press on a record button, used on release to measure how long the take
	 * lasted.
	 */
	private long recordStartTime = 0;

	@Override
	public boolean onTouch(View v, final MotionEvent event) {
		// Press plays the start sound, notes the time and starts the shared recorder.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			playSound(soundStartId);
			recordStartTime = DateUtil.getCalendarTimeMillis();
			AudioRecorder.getInstance(getApplicationContext()).startRecording();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			long recordEndTime = DateUtil.getCalendarTimeMillis();
			playSound(soundEndId);
			// Takes of 1000 ms or less and of 15000 ms or more are stopped, deleted and rejected
			// with a toast; an 800 ms press is discarded, a 5 s press is kept.
			if (recordEndTime - recordStartTime <= 1000) {
                discardRecording();
                ToastUtil.showToast("录音时间过短(<1s)，请按住重新录音");
			    return false;
			}
            if (recordEndTime - recordStartTime >= 15000) {
                discardRecording();
                ToastUtil.showToast("录音时间过长(>15s)，请按住重新录音");
                return false;
            }
			// A kept take swaps the record button for its tagged row of play, redo and submit
			// controls.
			stopRecording();
            v.setVisibility(View.GONE);
			((LinearLayout) v.getTag()).setVisibility(View.VISIBLE);
		}
		// Returns false so the button's own touch handling still runs.
		return false;
	}

	// ------------------------
	// override
	// ------------------------
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // do nothing
    }

	@Override
	public void onPageSelected(int position) {
		// Records the new page and redraws the indicator group that contains it.
		this.selectedPage = position;
		this.updateIndicators(position);
	}

	@Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any playback of a recording or sample when the activity leaves the foreground.
		player.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the ticker stops further tick messages once the activity is gone.
		ticker.cancel();
		player.stop();
	}
	private void stopRecording() {
		AudioRecorder.getInstance(getApplicationContext()).stopRecording();
	}

	private void discardRecording() {
		this.stopRecording();
		// Deletes the raw recording file so a rejected take cannot be played back or submitted.
		String rawPath = AudioFiles.getRawFilePath(this);
		new File(rawPath).delete();
	}

	private void playRecording() {
		// Plays the WAV file in the app's external files directory, the same file submitRecording
		// sends.
		String wavfileName = this.getExternalFilesDir(null).getAbsolutePath()
				+ "/WavAudio.wav";
		File file = new File(wavfileName);
		try {
			FileInputStream fin = new FileInputStream(file);
			// reset returns the shared player to its idle state, so a new data source can be set
			// even after an earlier playback.
			player.reset();
			player.setDataSource(fin.getFD());
			player.prepare();
			player.start();
		} catch (FileNotFoundException e) {
			// A missing or unreadable file is only logged; nothing is played and the user gets no
			// message.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void submitRecording(View vq) {
		try {
			// The submit control's tag is the QuestionItem set in initViews.
			final QuestionItem question = (QuestionItem) vq.getTag();
			String wavfileName = this.getExternalFilesDir(null)
					.getAbsolutePath() + "/WavAudio.wav";
			File file = new File(wavfileName);
			FileInputStream fs = new FileInputStream(wavfileName);
			BufferedInputStream bs = new BufferedInputStream(fs);
			// Reads the whole WAV into one array sized by the file length, then Base64-encodes it
			// with the DEFAULT flags for the request.
			byte[] data = new byte[(int) file.length()];
			bs.read(data);
			bs.close();
			String output = Base64.encodeToString(data, android.util.Base64.DEFAULT);
			this.progressDialog.show();
			// The callback either fills this question's page with the scores or shows a toast;
			// both branches first dismiss the progress dialog.
			challengeManager.evaluateSentence(question.questionId, output,
					new WordChallengeManager.EvaluationCallback() {
						@Override
						public void onResult(Attempt att) {
							if (QuestionsActivity.this.progressDialog != null)
								QuestionsActivity.this.progressDialog.dismiss();
							// A missing attempt, passage or item list counts as a failed
							// evaluation and changes nothing on the page.
							if (att == null || att.passage == null
									|| att.passage.items == null) {
								Toast.makeText(QuestionsActivity.this, "出错了-_-，请尝试重新录音或提交",
										Toast.LENGTH_SHORT).show();
								return;
							}

                            Resources r = getResources();
                            String text = question.getText();
                            SpannableString sp = new SpannableString(text);
                            // Question words and scored items are walked in step, up to the
                            // shorter of the two lists.
                            String[] words = text.split("\\s+");
                            int startIndex = 0;
                            for (int i = 0; i < words.length && i < att.passage.items.length; ++i) {
                                Sentence2 s = att.passage.items[i];
                                // The score is cut to an int before it is mapped to a rating;
                                // items with text of two characters or fewer are always shown as
                                // Perfect.
                                int score = (int) s.score;
                                Rating level = challengeManager.levelForScore(score);
                                if (s.text.length() <= 2)
                                    level = Rating.Perfect;
                                switch (level) {
                                    case Perfect:
                                        sp.setSpan(new ForegroundColorSpan(r
                                                        .getColor(evratix.android.utility.R.color.oeperfect)),
                                                startIndex, startIndex + words[i].length(),
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        break;
                                    case Good:
                                        sp.setSpan(new ForegroundColorSpan(r
                                                        .getColor(evratix.android.utility.R.color.oegood)),
                                                startIndex, startIndex + words[i].length(),
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        break;
                                    case Bad:
                                        sp.setSpan(new ForegroundColorSpan(r
                                                        .getColor(evratix.android.utility.R.color.oebad)),
                                                startIndex, startIndex + words[i].length(),
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        break;
                                }
                                startIndex += words[i].length() + 1;
                                // Each scored word is also stored in the manager, lower-cased,
                                // with its int score.
                                challengeManager.recordWordScore(s.text.toLowerCase(), (int) s.score);

                            }

                            // The colored text and score go into the page of the evaluated
                            // question.
                            View page = pages.get(questions.indexOf(question));
							// The statement shows the coloured sentence and the score view shows
							// the passage score, cut to an int; the colour legend is shown as
							// well.
							TextView statement = (TextView) page
									.findViewById(R.id.sl_statement);
							TextView scorepoint = (TextView) page
									.findViewById(R.id.tv_sentencescore);
							LinearLayout colordes = (LinearLayout) page
									.findViewById(R.id.ll_colordescription);
							colordes.setVisibility(View.VISIBLE);
							scorepoint.setText(String
									.valueOf((int) att.passage.score));
							statement.setText(sp);
							pagerAdapter.notifyDataSetChanged();
							// The count goes up on every successful result, including a resubmit
							// of the same question.
							++answeredCount;
							progressView.setText(answeredCount + "/"
									+ challengeManager.questions.size() + "题");
							// Keeps one stored attempt per questionId, the latest; the submit
							// button compares countEvaluations with the question count.
							if (challengeManager.evaluationResults
									.containsKey(question.questionId)) {
								challengeManager.evaluationResults
										.remove(question.questionId);
							}
							challengeManager.evaluationResults.put(question.questionId,
									att);
							// Shows the completion toast when the count reaches the number of
							// questions.
							if (answeredCount == challengeManager.questions.size())
								Toast.makeText(QuestionsActivity.this,
										"恭喜，答题已完成。点击提交按钮查看挑战结果",
										Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(String error) {
							if (QuestionsActivity.this.progressDialog != null)
								QuestionsActivity.this.progressDialog.dismiss();
							Toast.makeText(QuestionsActivity.this, error,
									Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			Toast.makeText(this, "未检测到有效外部存储器", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
			e.printStackTrace();
		}

	}

	private int getNetWorkState() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network, or a type other than Wi-Fi or mobile, gives 3.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return 1;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return 2;
			}
		}
		return 3;
	}

	private void showMobileDataWarning(final View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Asks before using mobile data; confirming runs the same submitRecording as the Wi-Fi
		// path, and cancelling does nothing.
		builder.setMessage("您当前正在使用手机连接网络,提交录音会消耗一些流量,是否确认提交");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				submitRecording(v);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.create().show();
	}

	private void setupWordListButton() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_sl_addtowordlist);
	}

	private void initData() {
		// Sets up the manager, page list and player that initViews and the handlers use, then
		// starts the clock and loads sounds.
		this.challengeManager = WordChallengeManager.getInstance(this);

		this.pages = new ArrayList<View>();

		this.player = new MediaPlayer();

		this.hostActivity = this;

        // First tick after one second, then one per second at a fixed rate.
        ticker.scheduleAtFixedRate(tickTask, 1000, 1000);
        loadSounds();
	}

	private TimerTask tickTask = new TimerTask() {

        @Override
        public void run() {
            // Runs on the Timer thread, so it only posts a what == 1 message and the handler does
            // the counting and view work.
            Message msg = new Message();
            msg.what = 1;
            timerHandler.sendMessage(msg);
        }
    };

	private void loadSounds() {
		// Up to 10 streams at once on the system audio stream.
		this.soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
		soundPool.load(this, R.raw.recording_start, 1);
		soundPool.load(this, R.raw.recording_end, 1);
	}

	private void attachPageHelper(final LinearLayout mainLayout,
			final Choice c) {
	}

	private void attachQuestionView(final LinearLayout layout,
			final QuestionItem i) {
	}

    private void updateIndicators(final int page) {
        TextView tv1 = (TextView) indicatorTable
                .findViewById(R.id.tv_sl_indicator1);
        TextView tv2 = (TextView) indicatorTable
                .findViewById(R.id.tv_sl_indicator2);
        TextView tv3 = (TextView) indicatorTable
                .findViewById(R.id.tv_sl_indicator3);
        TextView tv4 = (TextView) indicatorTable
                .findViewById(R.id.tv_sl_indicator4);
        TextView tv5 = (TextView) indicatorTable
                .findViewById(R.id.tv_sl_indicator5);

        ImageView iv1 = (ImageView) indicatorTable
                .findViewById(R.id.iv_sl_indicator1);
        ImageView iv2 = (ImageView) indicatorTable
                .findViewById(R.id.iv_sl_indicator2);
        ImageView iv3 = (ImageView) indicatorTable
                .findViewById(R.id.iv_sl_indicator3);
        ImageView iv4 = (ImageView) indicatorTable
                .findViewById(R.id.iv_sl_indicator4);
        ImageView iv5 = (ImageView) indicatorTable
                .findViewById(R.id.iv_sl_indicator5);

        // Indicators come in groups of five: page 7 gives startIndex 5, labels 6 to 10, and
        // highlights the third label because page + 1 equals startIndex + 3.
        final int startIndex = (page / 5) * 5;
        ColorStateList blueClr = getResources().getColorStateList(
                evratix.android.utility.R.color.navigation);
        ColorStateList greyClr = getResources().getColorStateList(
                evratix.android.utility.R.color.DictSubtleColor);
        // All five labels and lines are reset to grey first, so only the current page's pair ends
        // up highlighted.
        tv1.setTextColor(greyClr);
        tv2.setTextColor(greyClr);
        tv3.setTextColor(greyClr);
        tv4.setTextColor(greyClr);
        tv5.setTextColor(greyClr);

        iv1.setImageResource(evratix.android.utility.R.drawable.level_selection_item_line);
        iv2.setImageResource(evratix.android.utility.R.drawable.level_selection_item_line);
        iv3.setImageResource(evratix.android.utility.R.drawable.level_selection_item_line);
        iv4.setImageResource(evratix.android.utility.R.drawable.level_selection_item_line);
        iv5.setImageResource(evratix.android.utility.R.drawable.level_selection_item_line);

        tv1.setText(String.valueOf(startIndex + 1));
        if (page + 1 == startIndex + 1) {
            tv1.setTextColor(blueClr);
            iv1.setImageResource(evratix.android.utility.R.drawable.level_selection_item_line_nevigated);
        }
        tv1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each label jumps to its own page in the group, with a smooth scroll; the first
                // label goes to startIndex, the fifth to startIndex + 4.
                pager.setCurrentItem(startIndex + 0, true);
            }
        });
        tv2.setText(String.valueOf(startIndex + 2));
        if (page + 1 == startIndex + 2) {
            tv2.setTextColor(blueClr);
            iv2.setImageResource(evratix.android.utility.R.drawable.level_selection_item_line_nevigated);
        }
        tv2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(startIndex + 1, true);
            }
        });
        tv3.setText(String.valueOf(startIndex + 3));
        if (page + 1 == startIndex + 3) {
            tv3.setTextColor(blueClr);
            iv3.setImageResource(evratix.android.utility.R.drawable.level_selection_item_line_nevigated);
        }
        tv3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(startIndex + 2, true);
            }
        });
        tv4.setText(String.valueOf(startIndex + 4));
        if (page + 1 == startIndex + 4) {
            tv4.setTextColor(blueClr);
            iv4.setImageResource(evratix.android.utility.R.drawable.level_selection_item_line_nevigated);
        }
        tv4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(startIndex + 3, true);
            }
        });
        tv5.setText(String.valueOf(startIndex + 5));
        if (page + 1 == startIndex + 5) {
            tv5.setTextColor(blueClr);
            iv5.setImageResource(evratix.android.utility.R.drawable.level_selection_item_line_nevigated);
        }
        tv5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pager.setCurrentItem(startIndex + 4, true);
            }
        });

	}

	private void resetPageIndicator(final int page) {
	}

	private void updateTimer() {
        // Formats as minutes:seconds with a two-digit seconds part; 125 seconds shows as 2:05 and
        // 600 as 10:00.
        int minutes = elapsedSeconds / 60;
        int seconds = elapsedSeconds % 60;
        if (seconds < 10) {
            this.timerView.setText(minutes + ":0" + seconds);
        } else {
            this.timerView.setText(minutes + ":" + seconds);
        }
    }

	private void confirmAbandon() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon_gray);
		builder.setTitle("您确认放弃本回合？");
		// Confirming closes the screen and reports the round as dropped; cancelling leaves the
		// round running.
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
                QuestionsActivity.this.finish();
				reportStatus(STATUS_DROPPED);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		builder.create().show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes through the abandon dialog and is not passed on, so the key alone never
		// closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmAbandon();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void reportStatus(final String status) {
		// Logs the status under the key "status", with the elapsed seconds as the event's value.
		HashMap<String, String> kvs = new HashMap<String, String>();
		kvs.put("status", status);
		UmengEvents.logEventValue(this, UmengEvents.oralChallengeApplyTime, kvs,
                this.elapsedSeconds);
	}
}

/*
 * Drives the word challenge home screen, which shows either a description panel or a list of past
 * challenge records, along with a summary line. The summary gives the practice streak, the number
 * of correct answers and the accuracy, all read from the challenge manager's data store. On
 * creation it first rolls the daily streak and round counters forward, then finds its views and
 * wires the buttons. Each resume rebuilds the record list and the summary, so they reflect rounds
 * played in between. Starting a round is gated by the data store's round check, both share actions
 * raise the round quota, and the data store is saved on pause and again on destroy.
 */
package evratix.android.module.wordchallenge.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.BaseActivity;
import evratix.android.activity.R;
import evratix.android.module.personalization.LocaleHelper;
import evratix.android.module.wordchallenge.adapter.RecordAdapter;
import evratix.android.module.wordchallenge.data.ChallengeHistoryItem;
import evratix.android.module.wordchallenge.data.PoolEntry;
import evratix.android.module.wordchallenge.data.QuestionsParser;
import evratix.android.module.wordchallenge.data.WordChallengeManager;
import evratix.android.utility.DateUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ShareHelper;

import valnevia.android.analytics.AnalyticsEvent;
import valnevia.android.analytics.StatsManager;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class WordChallengeHomeActivity extends BaseActivity
{

	/**
	 * 挑战开始按钮
	 */
	private Button btnStart = null;
	/**
	 * 活动描述按钮
	 */
	private Button btnDescription = null;
	/**
	 * 挑战记录按钮
	 */
	private Button btnRecord = null;
	/**
	 * 活动描述布局
	 */
	private LinearLayout llDescription = null;
	/**
	 * 挑战记录布局
	 */
	private LinearLayout llRecord = null;
	/**
	 * 挑战记录列表ListView
	 */
	private ListView lvHistory = null;
	/**
	 * 活动描述TextView
	 */
	private TextView tvDescription = null;
	/**
	 * 单词挑战管理类
	 */
	private WordChallengeManager challengeManager = null;
	/**
	 * 当前界面的Context
	 */
	private Context context = null;
	/**
	 * 分享成绩按钮
	 */
	private Button btnShareScore = null;
	/**
	 * 挑战日志TextView
	 */
	private TextView tvRoundDescription = null;
	/**
	 * 资源
	 */
	private Resources resources = null;
	private ImageButton imageButton = null;
	private PopupWindow popupWindow = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout must be set before any findViewById call in initViews or
		// updateRoundDescription can find its views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wc_welcome);

		// The manager is fetched before getStatisticInfo, which reads and writes its data store.
		challengeManager = WordChallengeManager.getInstance(this);
		context = this;
		resources = this.getResources();
		LocaleHelper.applyLocale(this);

		// Runs only once per activity creation, so an instance that stays alive past midnight does
		// not roll its streak or daily round until it is recreated.
		getStatisticInfo();

		initViews();
		bindClickListeners();

		StatsManager.getInstance(this).logClick(AnalyticsEvent.wordChallengeFragment);
	}

	@Override
	public void onResume()
	{
		// Rebuilding the history also picks the visible tab, so a tab the user chose before
		// leaving is replaced on return by the tab that matches whether any records exist.
		refreshHistory();
		updateRoundDescription();
		super.onResume();

		MobclickAgent.onPageStart("WordchallengeHomeActivity"); // 统计页面
		MobclickAgent.onResume(WordChallengeHomeActivity.this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("WordchallengeHomeActivity");
		MobclickAgent.onPause(WordChallengeHomeActivity.this);
		// Persists any counters changed by getStatisticInfo or by the share actions while the
		// screen was shown.
		challengeManager.dataStore.save();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化View
	 */
	private void initViews()
	{
		btnStart = (Button) findViewById(R.id.btn_start);
		btnShareScore = (Button) findViewById(R.id.btn_shareScore);
		btnDescription = (Button) findViewById(R.id.btn_description);
		btnRecord = (Button) findViewById(R.id.btn_record);
		llRecord = (LinearLayout) findViewById(R.id.ll_record);
		llDescription = (LinearLayout) findViewById(R.id.ll_description);
		lvHistory = (ListView) findViewById(R.id.lv_history);
		RelativeLayout actionBarLayout = (RelativeLayout) findViewById(R.id.actionbar_main);
		// The back frame is searched inside the action bar layout rather than the whole window.
		RelativeLayout backFrame = (RelativeLayout) actionBarLayout.findViewById(R.id.main_topBarBackFrame);

		// 设置描述中的超链接
		tvDescription = (TextView) findViewById(R.id.tv_description);
		setupDescriptionLink(tvDescription);

		TextView shareButton = (TextView) actionBarLayout.findViewById(R.id.btn_share);
		// The share entry in the action bar is made visible here; a tap shares the app text, which
		// also raises the round quota.
		shareButton.setVisibility(View.VISIBLE);

		shareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				shareApp();
			}
		});

		backFrame.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				WordChallengeHomeActivity.this.finish();
			}
		});
	}

	/**
	 * 设置描述中的超链接指定部分
	 */
	private void setupDescriptionLink(TextView descriptionView)
	{
		String description = "想尽快提高英语词汇量吗？真的记住了耳熟能详的单词了吗？来试试史上最强的单词挑战软件吧。同时您还可以和全国的单词达人们同场竞技，一较高下。必应单词挑战让您开心背单词，快乐学英语。还等什么，快叫上朋友们一起来吧！更多详情请戳这里。";
		// 为最后的“这里”设置超链接
		SpannableString linkedDescription = new SpannableString(description);
		URLSpan span = new URLSpan("http://dictionary.example/dict/android");
		// The target word appears once, at the end of the text, so both indexOf calls return its
		// start and the span covers just those two characters; SPAN_EXCLUSIVE_EXCLUSIVE stops the
		// span from growing over text inserted at its edges.
		linkedDescription.setSpan(span, description.indexOf("这里"), description.indexOf("这里") + "这里".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		descriptionView.setText(linkedDescription);
		// Without LinkMovementMethod the URLSpan is drawn but taps on it are not handled.
		descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 更新挑战日志描述
	 */
	private void updateRoundDescription()
	{
		// The view is looked up again on each call and stored in the field before its text is set.
		tvRoundDescription = (TextView) findViewById(R.id.tv_roundDescription);
		// Integer percentage, where zero answered gives 0% instead of dividing by zero. For
		// example, 9 correct of 10 answered gives 900 / 10 = 90%.
		tvRoundDescription.setText("已连续" + challengeManager.dataStore.getContinuousDays() + "天练习单词挑战 , 共做对题目" + challengeManager.dataStore.getTotalCorrectQuestions() + "道 , 正确率"
				+ (challengeManager.dataStore.getTotalQuestions() == 0 ? 0 : challengeManager.dataStore.getTotalCorrectQuestions() * 100 / challengeManager.dataStore.getTotalQuestions()) + "%。");
	}

	private void bindClickListeners()
	{
		btnStart.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startChallenge();
			}
		});

		btnDescription.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDescriptionTab();
			}
		});

		btnRecord.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showRecordTab();
			}
		});

		btnShareScore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				shareTotalScore();
			}
		});
	}

	/**
	 * 开始挑战
	 */
	protected void startChallenge()
	{
		// Only when the data store allows another round is the level selection screen opened by
		// its implicit action and the start event logged; otherwise the out-of-rounds dialog
		// appears.
		if (challengeManager.dataStore.canPlayRound())
		{
			Intent intent = new Intent("valnevia.android.action.WordChallenge.levelselection");
			startActivity(intent);
			UmengEvents.logEvent("start", this, UmengEvents.wordChallengeLevel);
		}
		else
			showNoMoreChallengeDialog();
	}

	/**
	 * 开始答题
	 */
	private void startQuestions(String name)
	{
		// The progress bar is shown before the round check and hidden on every path: the refusal
		// branch and each outcome of the question callback.
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_home_refresh);
		progressBar.setVisibility(View.VISIBLE);
		if (challengeManager.dataStore.canPlayRound())
		{
			final WordChallengeManager manager = WordChallengeManager.getInstance(context);
			final PoolEntry poolEntry = new PoolEntry();
			poolEntry.name = name;
			// The callback handles three cases: a null parser only hides the bar, an empty
			// question list reports an error through the manager, and any non-empty list opens the
			// questions screen with FLAG_ACTIVITY_NEW_TASK set on the intent.
			manager.loadQuestions(new WordChallengeManager.QuestionsCallback()
			{
				@Override
				public void onQuestions(QuestionsParser parser)
				{
					progressBar.setVisibility(View.GONE);
					if (parser == null)
						return;
					if (parser.questions.size() == 0)
					{
						// 失败
						manager.showError("get questions error.");
					}
					else
					{
						// 成功
						progressBar.setVisibility(View.GONE);
						Intent intent = new Intent("valnevia.android.action.WordChallenge.questions");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			}, poolEntry);
		}
		else
		{
			progressBar.setVisibility(View.GONE);
			showNoMoreChallengeDialog();
		}
	}

	/** 显示挑战记录 */
	private void refreshHistory()
	{
		// A non-empty record list opens the record tab and an empty one opens the description tab;
		// the adapter is rebuilt each time from the freshly read list.
		ArrayList<ChallengeHistoryItem> history = challengeManager.storage.getUserRecords();
		if (history.size() > 0)
			showRecordTab();
		else
			showDescriptionTab();

		RecordAdapter recordAdapter = new RecordAdapter(this, history);
		lvHistory.setAdapter(recordAdapter);
		lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The level is read from the label text in the tapped row, not from the adapter
				// data, so it must match one of the labels known to convertLevelName.
				TextView tvLevelItem = (TextView) view.findViewById(R.id.tv_level);
				String level = (String) tvLevelItem.getText();
				String name = convertLevelName(level);
				showStartNewChallengeDialog(name);
			}
		});
	}

	/**
	 * 显示描述信息界面
	 */
	private void showDescriptionTab()
	{
		// Both tab methods swap the same four colours: the chosen tab gets the item background and
		// foreground text colour, the other gets the subtle pair, and only the chosen panel stays
		// visible.
		btnDescription.setBackgroundColor(resources.getColor(evratix.android.utility.R.color.ItemBackgroundColor));
		btnDescription.setTextColor(resources.getColor(evratix.android.utility.R.color.DictForegroundColor));
		btnRecord.setBackgroundColor(resources.getColor(evratix.android.utility.R.color.back2));
		btnRecord.setTextColor(resources.getColor(evratix.android.utility.R.color.DictSubtleDarkColor));
		llRecord.setVisibility(View.GONE);
		llDescription.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示记录界面
	 */
	private void showRecordTab()
	{
		btnRecord.setBackgroundColor(resources.getColor(evratix.android.utility.R.color.ItemBackgroundColor));
		btnRecord.setTextColor(resources.getColor(evratix.android.utility.R.color.DictForegroundColor));
		btnDescription.setBackgroundColor(resources.getColor(evratix.android.utility.R.color.back2));
		btnDescription.setTextColor(resources.getColor(evratix.android.utility.R.color.DictSubtleDarkColor));
		llRecord.setVisibility(View.VISIBLE);
		llDescription.setVisibility(View.GONE);
	}

	/** 判断连续练习天数 */
	private void getStatisticInfo()
	{
		// Nothing changes on a second visit the same day. For example, if the last play date is
		// yesterday, a streak of 4 becomes 5; if it is two or more days ago, the streak is reset.
		if (!DateUtil.getCurrentDate().equals(challengeManager.dataStore.getLastPlayDate()))
		{
			if (DateUtil.getYesterdayDate().equals(challengeManager.dataStore.getLastPlayDate()))
				challengeManager.dataStore.incrementContinuousDays();
			else
				challengeManager.dataStore.resetContinuousDays(); // 连续练习天数中断
			// Storing today's date makes later calls on the same day skip the whole block, so the
			// daily round reset below happens once per day.
			challengeManager.dataStore.setLastPlayDate(DateUtil.getCurrentDate());
			challengeManager.dataStore.resetDailyRound();
		}
	}

	/**
	 * 分享总成绩
	 */
	private void shareTotalScore()
	{
		ShareHelper.shareText(this, getShareTotalScoreReady());
		// The quota is raised right after shareText is called, without any result from the share
		// step.
		challengeManager.dataStore.increaseRoundQuota();
	}

	/**
	 * 分享APP
	 */
	private void shareApp()
	{
		ShareHelper.shareText(this, resources.getString(R.string.ShareAppTextWC));
		challengeManager.dataStore.increaseRoundQuota();
	}

	/**
	 * 分享总成绩的文本
	 */
	private String getShareTotalScoreReady()
	{
		// Uses the same integer accuracy formula as the summary line, so 0 answered shows 0% and
		// the shared figure matches the screen.
		return "一望二三里，烟村四五家，做题六七套，全国排第八。我连续" + challengeManager.dataStore.getContinuousDays() + "天练习@必应词典 #单词挑战#，共做对题目" + challengeManager.dataStore.getTotalCorrectQuestions() + "道，正确率"
				+ (challengeManager.dataStore.getTotalQuestions() == 0 ? 0 : challengeManager.dataStore.getTotalCorrectQuestions() * 100 / challengeManager.dataStore.getTotalQuestions()) + "%。你能比得过我么？";
	}

	/**
	 * 提示今日挑战机会用完
	 */
	private void showNoMoreChallengeDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("获得更多挑战机会");
		builder.setIcon(R.drawable.icon_gray);
		builder.setMessage("您今天的挑战机会已经用完，请明天继续努力！(小窍门：多使用分享功能可以增加挑战机会哦^_^)");
		builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
			}
		});
		// The negative button shares the app, which raises the round quota through shareApp.
		builder.setNegativeButton("现在分享", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				shareApp();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * 提示是否开始新的挑战
	 */
	private void showStartNewChallengeDialog(final String name)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.icon_gray);
		builder.setTitle("开始新挑战？");
		builder.setPositiveButton("立即开始", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				// A null name, which convertLevelName returns for an unknown label, falls back to
				// the level selection flow instead of loading a question pool directly.
				if (name != null)
				{
					startQuestions(name);
				}
				else
				{
					startChallenge();
				}
			}
		});
		builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// 释放统计管理类
		challengeManager.dataStore.save();
	}

	/**
	 * 将挑战记录中的等级转换成词库等级
	 */
	private String convertLevelName(String level)
	{
		// The two arrays are parallel: the label at index i in levelItem maps to the pool name at
		// the same index in levelTypes, so 四级词汇 at index 2 gives CET4. A label matching no entry
		// returns null.
		String[] levelTypes = { "英语达人", "考研", "CET4", "CET6", "高考" };
		String[] levelItem = { "英语达人", "考研词汇", "四级词汇", "六级词汇", "高考" };
		for (int i = 0; i < levelTypes.length; i++)
		{
			if (levelItem[i].equals(level))
			{
				return levelTypes[i];
			}
		}
		return null;
	}
}

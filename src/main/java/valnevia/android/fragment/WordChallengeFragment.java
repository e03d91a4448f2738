/*
 * Runs the home screen of the word challenge. When its view is built, it first updates the daily
 * streak and quota on the shared proxy, then looks up its views and sets their click handlers.
 * Each resume reloads the play history, picks the records or description tab, and redraws the
 * streak and accuracy line. Starting a challenge checks the quota and either opens level selection
 * or offers sharing, and every share adds one play. The quota object is changed in memory and
 * saved in onPause and onDestroy.
 */
package valnevia.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;

import evratix.android.utility.TimeUtility;
import valnevia.android.wordchallenge.adapter.RecordListAdapter;
import valnevia.android.wordchallenge.data.Record;
import valnevia.android.wordchallenge.data.WordChallengeProxy;
import evratix.android.utility.SharingUtil;
import valnevia.android.wordchallenge.util.TextResources;

import java.util.ArrayList;

public class WordChallengeFragment extends Fragment
{

	/**
	 * Root of the inflated layout; every findViewById in this class searches it, so nothing that
	 * looks up views may run before onCreateView assigns it.
	 */
	private View mParentView = null;
	private Button StartButton = null;
	private Button btnDescription = null;
	private Button btnRecord = null;
	private LinearLayout ll_description = null;
	private LinearLayout ll_record = null;

	// view associated with records list
	private ListView mRecordsListView = null;
	// view associated with description detail
	private TextView tv_description = null;

	/**
	 * Shared proxy: mPlayQuota holds the streak, daily quota and answer totals, and mPlayHistory
	 * holds the records. It is assigned before getStatisticInfo, which reads it.
	 */
	private WordChallengeProxy mProxy = null;
	/**
	 * The hosting activity, used as the context for both alert dialogs.
	 */
	private Context mContext = null;
	private Button btnShareTotalScore = null;
	private TextView mRoundDescription = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 设置Fragment重新创建时，不会重新加载
		this.setRetainInstance(true); 
	}
	
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		
		mParentView = inflater.inflate(R.layout.fragment_wc_welcome, null);
		mProxy = WordChallengeProxy.getInstance(this.getActivity());
		mContext = this.getActivity();
		// Runs before the first onResume, so the streak and quota are already rolled over to today
		// when initStatusInfo draws them.
		getStatisticInfo();
		InitView();
		InitEvents();
		return mParentView;


	}

	@Override
	public void onResume()
	{
		// Reloaded on every resume so a record added by a finished challenge shows up when the
		// user comes back to this screen.
		refreshRecords();
		initStatusInfo();
		super.onResume();
	}

	private void InitView()
	{ 
		StartButton = (Button) mParentView.findViewById(R.id.btn_start);
		btnShareTotalScore =  (Button) mParentView.findViewById(R.id.btn_shareScore);
		btnDescription = (Button) mParentView.findViewById(R.id.btn_description);
		btnRecord = (Button) mParentView.findViewById(R.id.btn_record);

		ll_record = (LinearLayout)
				mParentView.findViewById(R.id.ll_record);
		ll_description = (LinearLayout)
				mParentView.findViewById(R.id.ll_description);

		mRecordsListView = (ListView) mParentView.findViewById(R.id.lv_history);

		// action bar view (customized view)

		RelativeLayout actionbar = (RelativeLayout)
				mParentView.findViewById(R.id.actionbar_main);
		// The home button calls Toggle on the static MainActivity instance, so that instance must
		// be set before any click.
		Button btnActionbarMain = (Button)
				actionbar.findViewById(R.id.main_homePageBtn);

		tv_description = (TextView) mParentView.findViewById(R.id.tv_description);
		setDescriptionText(tv_description);

		ImageView iv_share = (ImageView) actionbar.findViewById(R.id.iv_share);
		iv_share.setVisibility(View.VISIBLE);
		iv_share.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{		
				doGeneralShare();
			}
		});
		
		
		btnActionbarMain.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainActivity.activityInstance.Toggle();
			}
		});


	}

	private void setDescriptionText(TextView tv)
	{
		// 添加点击事件
		String text = "想尽快提高英语词汇量吗？真的记住了耳熟能详的单词了吗？来试试史上最强的单词挑战软件吧。同时您还可以和全国的单词达人们同场竞技，一较高下。必应单词挑战让您开心背单词，快乐学英语。还等什么，快叫上朋友们一起来吧！更多详情请戳这里。";
		// The link span covers only the two characters of the final phrase, found with indexOf. If
		// an edit removed that phrase, indexOf would return -1 and setSpan would reject the
		// negative range.
		SpannableString ss = new SpannableString(text);
		// 设置文字的单击事件
		ss.setSpan(new URLSpan("http://bing.msn.cn/dict/android"),
				text.indexOf("这里"), text.indexOf("这里") + "这里".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


		tv.setText(ss);
		// 设置TextView可点击
		tv.setMovementMethod(LinkMovementMethod.getInstance());

	}

	private void initStatusInfo()
	{
		// Looked up again on each resume because a retained fragment gets a fresh view tree each
		// time onCreateView runs.
		mRoundDescription = (TextView) mParentView.findViewById(R.id.tv_roundDescription);
		// Accuracy uses integer division, where a zero total gives 0% instead of dividing by
		// zero. For example, 9 correct out of 9 gives 900 / 9 = 100%.
		mRoundDescription.setText("已连续"
				+ mProxy.mPlayQuota.getContinouslyPlayDay() + "天练习单词挑战，" 
				+ "共做对题目"
				+ mProxy.mPlayQuota.getTotalCorrectQuestions()
				+ "道，正确率"
				+ (mProxy.mPlayQuota.getTotalQuestions() == 0 ? 0 : mProxy.mPlayQuota.getTotalCorrectQuestions() * 100
				/ mProxy.mPlayQuota.getTotalQuestions()) + "%。");
	}

	private void InitEvents()
	{
		StartButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				startNewChallenge();
			}
		});
		

		btnDescription.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				ActiveDescriptionStyle();
			}
		});

		btnRecord.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				ActiveRecordStyle();
			}
		});

		btnShareTotalScore.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				
				doShare();
			}
		});
	}

	
	protected void startNewChallenge()
	{
		// The quota decides between opening level selection and the out-of-quota dialog. The
		// intent is resolved by its action string alone, so a matching activity must declare that
		// action.
		if(mProxy.mPlayQuota.checkPlayable())
		{
			Intent intent = new Intent("valnevia.android.action.WordChallenge.levelselection");
			startActivity(intent);
		}
		else
		{
			showAlertDialog();
		}			
	}
	
	private void refreshRecords()
	{
		ArrayList<Record> recordlist = mProxy.mPlayHistory.getRecordList();
		// Example: a history with 3 records opens the records tab, and an empty history shows the
		// description instead.
		if(recordlist.size() > 0)
		{
			ActiveRecordStyle();
		}
		else
		{
			ActiveDescriptionStyle();
		}
		
		// A new adapter is built on each resume. The click handler ignores the row position, so
		// any row only offers to start a new challenge.
		RecordListAdapter adapter = new RecordListAdapter(getActivity(), recordlist);
		mRecordsListView.setAdapter(adapter);
		mRecordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{	
				showStartAlertDialog();	
			}
		});
	}
	
	/**
	 * Mirror image of ActiveRecordStyle: the chosen tab gets ItemBackgroundColor and
	 * DictForegroundColor, the other gets back2 and DictSubtleDarkColor, and only its panel is
	 * visible.
	 */
	private void ActiveDescriptionStyle()
	{

		btnDescription.setBackgroundColor(MainActivity.activityInstance
				.getResources().getColor(R.color.ItemBackgroundColor));
		btnDescription.setTextColor(MainActivity.activityInstance
				.getResources().getColor(R.color.DictForegroundColor));
		btnRecord.setBackgroundColor(MainActivity.activityInstance
				.getResources().getColor(R.color.back2));
		btnRecord.setTextColor(MainActivity.activityInstance.getResources()
				.getColor(R.color.DictSubtleDarkColor));
		ll_record.setVisibility(View.GONE);
		ll_description.setVisibility(View.VISIBLE);
	}

	private void ActiveRecordStyle()
	{
		btnRecord.setBackgroundColor(MainActivity.activityInstance
				.getResources().getColor(R.color.ItemBackgroundColor));
		btnRecord.setTextColor(MainActivity.activityInstance.getResources()
				.getColor(R.color.DictForegroundColor));
		btnDescription.setBackgroundColor(MainActivity.activityInstance
				.getResources().getColor(R.color.back2));
		btnDescription.setTextColor(MainActivity.activityInstance
				.getResources().getColor(R.color.DictSubtleDarkColor));
		ll_record.setVisibility(View.VISIBLE);
		ll_description.setVisibility(View.GONE);
	}
	
	/**
	 * Both parameters are unused; any call swaps this fragment in the activity_blank container for
	 * a new MainFragment tagged "main".
	 */
	public void onKeyDown(int keyCode, KeyEvent event)
	{
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.activity_blank, new MainFragment(),"main");
		fragmentTransaction.commit();
	}
	
	/**
	 * Acts only on the first open of a new day. Example: last play date was yesterday, so the
	 * streak grows by one; two days ago, so it resets. Then today's date is stored and the daily
	 * quota is reset. The dates are compared with equals, so TimeUtility must format them the same
	 * way as the stored date.
	 */
	private void getStatisticInfo()
	{
		if(!TimeUtility.getCurDate().equals(mProxy.mPlayQuota.getLastPlayDate()))
		{
			if(TimeUtility.getLastDate().equals(mProxy.mPlayQuota.getLastPlayDate()))
			{
				mProxy.mPlayQuota.addOneContinuouslyPlayDay();
			}
			else
			{
				mProxy.mPlayQuota.resetContinouslyPlayDay();
			}
			mProxy.mPlayQuota.setLastPlayDate(TimeUtility.getCurDate());
			mProxy.mPlayQuota.resetPlayQuota();
		}
	}

	private void doShare()
	{
		// Uses the same accuracy formula as the status line.
		String shareText = getShareTotalScoreReady();
		SharingUtil.doShare(MainActivity.activityInstance, shareText);
		// One extra play is granted as soon as SharingUtil.doShare returns, whether or not the
		// user finishes sharing.
		mProxy.mPlayQuota.addOnePlayQuota();
	}

	private void doGeneralShare()
	{
		String shareText = TextResources.ShareAppText;
		SharingUtil.doShare(MainActivity.activityInstance, shareText);
		mProxy.mPlayQuota.addOnePlayQuota();
	}

	private String getShareTotalScoreReady()
	{
		String OverallRecordShareText =
				"一望二三里，烟村四五家，做题六七套，全国排第八。"
						+ "我连续" + mProxy.mPlayQuota.getContinouslyPlayDay() + "天练习@必应词典 #单词挑战#，"
						+ "共做对题目"
						+ mProxy.mPlayQuota.getTotalCorrectQuestions()
						+ "道，正确率"
						+ (mProxy.mPlayQuota.getTotalQuestions() == 0 ? 0 : mProxy.mPlayQuota.getTotalCorrectQuestions() * 100
						/ mProxy.mPlayQuota.getTotalQuestions())
						+ "%。你能比得过我么？";

		return OverallRecordShareText;
	}

	private void showAlertDialog()
	{
		// Shown when checkPlayable fails. The positive button only dismisses the dialog, while the
		// negative one shares the app text, which adds a play.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("获得更多挑战机会");
		builder.setIcon(R.drawable.icon);
		builder
				.setMessage("您今天的挑战机会已经用完，请明天继续努力！(小窍门：多使用分享功能可以增加挑战机会哦^_^)");
		
		builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});

		builder.setNegativeButton("现在分享",
				new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				doGeneralShare();
			}
		});

		// create and show the alert dialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showStartAlertDialog()
	{
		// Opened from a record row. Confirming goes through startNewChallenge, so the quota is
		// checked again there.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(R.drawable.icon);
		builder.setTitle("开始新挑战？");
		
		builder.setPositiveButton("立即开始", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				startNewChallenge();

			}
		});

		builder.setNegativeButton("稍后再说",
				new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});

		// create and show the alert dialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Saving here keeps quota and streak changes if the process is killed while in the
		// background.
		mProxy.mPlayQuota.saveData();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Quota and streak changes are kept in memory and saved here and in onPause. The fragment
		// is retained, so a configuration change does not reach this method.
		mProxy.mPlayQuota.saveData();
	}

}

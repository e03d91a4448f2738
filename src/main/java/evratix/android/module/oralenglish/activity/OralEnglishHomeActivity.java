/*
 * Runs the oral English practice home screen: a practice-streak line, a description tab, a tab of
 * past challenge records, and buttons to start a round, share and open a more menu. onCreate
 * updates the daily streak, builds the views, wires the click listeners and builds the popup menu,
 * in that order, since each later step uses fields set by an earlier one. Every resume reloads the
 * history and the streak text from WordChallengeManager's stores, and the data store is saved on
 * pause and on destroy. Starting a round is gated by the data store's round check, and sharing
 * raises the round quota. The small listener classes below hold the activity and call its
 * package-visible members, so those members cannot become private.
 */
package evratix.android.module.oralenglish.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import evratix.android.activity.BaseActivity;
import evratix.android.activity.BingDictionaryApplication;
import evratix.android.activity.R;
import evratix.android.assist.HomeMenu;
import evratix.android.utility.DateUtil;
import evratix.android.util.ShareUtils;
import evratix.android.module.personalization.LocaleHelper;
import evratix.android.module.wordchallenge.adapter.RecordAdapter;
import evratix.android.module.wordchallenge.data.ChallengeHistoryItem;
import evratix.android.module.wordchallenge.data.PoolEntry;
import evratix.android.module.wordchallenge.data.WordChallengeManager;
import valnevia.android.analytics.StatsManager;
import valnevia.android.analytics.AnalyticsEvent;
import valnevia.android.instrumentation.LoggerWithQuasar;

import java.util.ArrayList;
import android.content.DialogInterface;
import android.widget.AdapterView;
import evratix.android.module.wordchallenge.data.QuestionsParser;

public class OralEnglishHomeActivity extends BaseActivity{
	

	
	private Button startButton = null;
	private Button descriptionButton = null;
	private Button recordButton = null;
	private LinearLayout descriptionLayout = null;
	private LinearLayout recordLayout = null;
	
	private ListView historyList = null;
	
	private TextView descriptionText = null;
	
	
	/**
	 * Source of the round quota, streak days, last play date and history records; set in onCreate
	 * before anything reads it.
	 */
	private WordChallengeManager challengeManager = null;
    
    Context context = null;
    
    private Button shareScoreButton = null;
    
	private TextView roundText = null;
	private Resources resources = null;

	
	/**
	 * Created in initMenu; onKeyDown and MenuKeyListener read it, so it stays null until initMenu
	 * has run.
	 */
	PopupWindow moreMenuWindow = null;

	private ImageButton moreButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_sl_welcome);
		
		// Fetched before syncLanguage, which reads and writes its data store.
		challengeManager = WordChallengeManager.getInstance(this);

		context = this;
		resources = getResources();
		
		LocaleHelper.applyLocale(this);
		syncLanguage();
		initViews();
		
		bindClicks();

		initMenu();
		
		super.initCommon(this);

		StatsManager.getInstance(this).logClick(AnalyticsEvent.oralEnglishFragment);
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        LoggerWithQuasar.getInstance().onStart(this);
        LoggerWithQuasar.getInstance().addClickEvent(AnalyticsEvent.oralEnglishFragment);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        LoggerWithQuasar.getInstance().onStop();
    }

	@Override
	protected void onResume() {
		
		// Rebuilt on every resume, so the list and the chosen tab follow the store's current
		// records each time the screen comes back.
		refreshHistory();
		showRoundDescription();
		super.onResume();
		MobclickAgent.onPageStart("OralEnglishHomeActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OralEnglishHomeActivity");
		MobclickAgent.onPause(this);
		// Saves the data store whenever the screen leaves the foreground; onDestroy saves it
		// again.
		challengeManager.dataStore.save();
	}
	
	 @Override
		public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		 	// Starts as true, so the branch that opens the menu reports the key as handled.
		 	boolean consumed= true;
			if(keyCode == KeyEvent.KEYCODE_MENU){
				 // The menu key toggles: with the popup already showing, default handling runs;
				 // otherwise the popup opens under the more button.
				 if(moreMenuWindow.isShowing())
						consumed = super.onKeyDown(keyCode, event);
					else
						moreMenu.showPopUpWindow(moreButton);
			}else
				consumed = super.onKeyDown(keyCode, event);
		    return consumed;
	    }
	
	private void initViews() {
		HomeMenu.currentChoose = 4;

		startButton = (Button) findViewById(R.id.btn_sl_start);
		shareScoreButton = (Button) findViewById(R.id.btn_sl_shareScore);
		descriptionButton = (Button) findViewById(R.id.btn_sl_description);
		recordButton = (Button) findViewById(R.id.btn_sl_record);
		
		recordLayout = (LinearLayout) findViewById(R.id.ll_sl_record);
		descriptionLayout = (LinearLayout) findViewById(R.id.ll_sl_description);
		
		historyList = (ListView) findViewById(R.id.lv_sl_history);
		
		descriptionText = (TextView) findViewById(R.id.tv_sl_description);
		
		RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.actionbar_sl_main);

		LinearLayout backFrame = (LinearLayout) toolbar.findViewById(R.id.main_sl_topBarBackFrame);
		
    	ImageButton shareButton = (ImageButton) toolbar.findViewById(R.id.btn_sl_share);
    	
    	shareButton.setVisibility(View.VISIBLE);
    	
    	shareButton.setOnClickListener(new ShareClickListener(this));
		backFrame.setOnClickListener(new HomeFrameClickListener(this));
		


        									
	}
	
	private void showRoundDescription() {
		roundText = (TextView) findViewById(R.id.tv_sl_roundDescription);
		// The day count is spliced into fixed text, so 3 continuous days gives a line beginning
		// "已连续3天".
		int round = challengeManager.dataStore.getContinuousDays();
	    String roundDescription = "已连续" + round + "天练习口语 . 坚持不懈的练习是通往成功的阶梯 .";
	    roundText.setText(roundDescription);
	}
	
	private void bindClicks() {
		
		startButton.setOnClickListener(new StartClickListener(this));
		
		descriptionButton.setOnClickListener(new DescriptionClickListener(this));
		
		recordButton.setOnClickListener(new RecordClickListener(this));
		
		shareScoreButton.setOnClickListener(new ShareScoreClickListener(this));

	}
	
	protected void startChallenge() {
		
			
		// With no round left, the level selection does not open and the no-more-chances dialog
		// shows instead.
		if (challengeManager.dataStore.canPlayRound()) {
				
			// An implicit intent by action string; the system resolves which screen answers it.
			Intent intent = new Intent("valnevia.android.action.spockenlanguage.levelselection");
				
			startActivity(intent);
				
			} else {
				
				showNoMoreChallenges();
			}
		
	}
	
	final void startLevel(String level) {
		// Made visible here, then hidden either in the else branch below or by ChallengeCallback
		// once the load answers.
		final ProgressBar refreshBar = (ProgressBar) findViewById(R.id.pb_sl_home_refresh);
		refreshBar.setVisibility(View.VISIBLE);
		
		if (challengeManager.dataStore.canPlayRound()) {
			WordChallengeManager cm = WordChallengeManager.getInstance(context);
    			
			// Requests the level's question pool; the pool type is fixed to "QPT_OralEnglish" and
			// the name is the level key from getLevelKey.
			PoolEntry request = new PoolEntry();
			request.name = level;
			request.poolType = "QPT_OralEnglish";
    			
    		cm.loadQuestions(new ChallengeCallback(this, cm, refreshBar), request);
				
    	} else {
				
    		refreshBar.setVisibility(View.GONE);
    		showNoMoreChallenges();
    	}
	}
	
	private void refreshHistory() {
		ArrayList<ChallengeHistoryItem> records = challengeManager.storage.getOeRecords();

		// Any record selects the history tab; none selects the description tab.
		if (records.size() > 0) {

			showHistory();
		} else {
			showEmptyHistory();
		}
		

        // The adapter is set even when there are no records.
        RecordAdapter adapter = new RecordAdapter(this, records);

        historyList.setAdapter(adapter);

        historyList.setOnItemClickListener(new HistoryItemClickListener(this));

	}
	
	/**
	 * Also serves as the description tab button's handler: the description tab gets the selected
	 * colors (ItemBackgroundColor, DictForegroundColor), the record tab gets back2 and
	 * DictSubtleDarkColor, and only the description layout stays visible.
	 */
	final void showEmptyHistory() {

			descriptionButton.setBackgroundColor(getResources().getColor(R.color.ItemBackgroundColor));
			descriptionButton.setTextColor(resources.getColor(R.color.DictForegroundColor));
			recordButton.setBackgroundColor(resources.getColor(R.color.back2));
			recordButton.setTextColor(resources.getColor(R.color.DictSubtleDarkColor));
			recordLayout.setVisibility(View.GONE);
			descriptionLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Mirrors showEmptyHistory with the two tabs swapped; it also serves as the record tab
	 * button's handler.
	 */
	final void showHistory() {
		recordButton.setBackgroundColor(resources.getColor(R.color.ItemBackgroundColor));
		recordButton.setTextColor(resources.getColor(R.color.DictForegroundColor));
		descriptionButton.setBackgroundColor(resources.getColor(R.color.back2));
		descriptionButton.setTextColor(resources.getColor(R.color.DictSubtleDarkColor));
		recordLayout.setVisibility(View.VISIBLE);
		descriptionLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Updates the streak at most once a day. If the last play date is today nothing happens; if it
	 * was yesterday the count rises by one (4 becomes 5); if it is older or absent the count is
	 * reset. Today is then stored and saved, so a second opening on the same day changes nothing.
	 */
	private void syncLanguage() {
		if (!DateUtil.today().equals(challengeManager.dataStore.getLastPlayDate())) {
			
			if (DateUtil.yesterday().equals(challengeManager.dataStore.getLastPlayDate())) {
				challengeManager.dataStore.incrementContinuousDays();
			} else {
				challengeManager.dataStore.resetContinuousDays();
			}
			
			challengeManager.dataStore.setLastPlayDate(DateUtil.today());
			challengeManager.dataStore.save();
		}
		
	}
	

	/**
	 * Used by the title bar share button and the no-more-chances dialog; the quota goes up as soon
	 * as ShareUtils.share returns, and nothing from the share is checked first.
	 */
	final void shareApp() {
		String text = resources.getString(R.string.ShareAppTextSL);
		
		ShareUtils.share(((BingDictionaryApplication)this.getApplication()).getShareApi(), this, text);

		challengeManager.dataStore.increaseRoundQuota();
	}
	
	/**
	 * Same steps as shareApp, reached from the share-score button.
	 */
	final void shareAppFromButton() {
		String text = resources.getString(R.string.ShareAppTextSL);

		ShareUtils.share(((BingDictionaryApplication)this.getApplication()).getShareApi(), this, text);

		challengeManager.dataStore.increaseRoundQuota();
	}
	
	
	
	/**
	 * Shown when canPlayRound is false, from startChallenge or startLevel; the positive button
	 * only closes it, and the negative one shares for another chance.
	 */
	private void showNoMoreChallenges() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("获得更多挑战机会");
		builder.setIcon(R.drawable.icon_gray);
		builder.setMessage("您今天的挑战机会已经用完，请明天继续努力！(小窍门：多使用分享功能可以增加挑战机会哦^_^)");
		builder.setPositiveButton("我知道了", new NoMoreChallengesListener(this));
		builder.setNegativeButton("现在分享", new ShareNegativeListener(this));
    	builder.create().show();
	}
	
	/**
	 * level is null when the history row's name is not in getLevelKey's table; the confirm
	 * listener then falls back to the level selection.
	 */
	final void confirmNewChallenge(final String level) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.icon_gray);
		builder.setTitle("开始新挑战？");

		builder.setPositiveButton("立即开始", new NewChallengeConfirmListener(this, level));
		
		builder.setNegativeButton("稍后再说", new CancelChallengeListener(this));

		AlertDialog ad = builder.create();
		ad.show();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		challengeManager.dataStore.save();
	}
	private void initMenu() {
		// Inflated without a parent, so its size comes from the popup: the fixed menu width and
		// the content height.
		LinearLayout view = (LinearLayout) View.inflate(this, R.layout.menu_home, null);

		int menu_Width = (int) getResources().getDimension(R.dimen.homepage_menu_width);
		moreMenuWindow = new PopupWindow(view, menu_Width, ViewGroup.LayoutParams.WRAP_CONTENT);
		moreMenuWindow.setOutsideTouchable(true);
		moreMenuWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// Opaque black background (ARGB 0xFF000000).
		ColorDrawable dw = new ColorDrawable(0xFF000000);
		moreMenuWindow.setBackgroundDrawable(dw);
		moreMenuWindow.update();
		// Lets the popup take focus, so the menu view, made focusable in touch mode below,
		// receives key events and MenuKeyListener can close it with the menu key.
		moreMenuWindow.setTouchable(true);
		moreMenuWindow.setFocusable(true);

		view.setFocusableInTouchMode(true);
		
		view.setOnKeyListener(new MenuKeyListener(this));
		
		moreMenu =
        		new HomeMenu(this, view, moreMenuWindow);
		
    	moreButton = (ImageButton) findViewById(R.id.oral_btn_more);
    	moreButton.setVisibility(View.VISIBLE);
    	moreButton.setOnClickListener(new MoreButtonClickListener(this));

	}
	/**
	 * Assigned only in initMenu; onKeyDown and MoreButtonClickListener call it.
	 */
	HomeMenu moreMenu = null;
	
	/**
	 * Maps a level's display name to its key by matching positions in two parallel arrays: "大学口语"
	 * gives "大学" and "绕口令" gives "TongueTwister", while a name not in the list gives null. Both
	 * arrays must keep the same length and order.
	 */
	final String getLevelKey(String levelName) {
		String[] levelKeys = new String[] {
				"小学", "中学", "大学", "达人", "情感", "TongueTwister"
		};
		String[] levelNames = new String[] {
				"小学口语", "中学口语", "大学口语", "英语达人", "情感专区", "绕口令"
		};
		for (int i = 0; i < levelNames.length; i++) {
			if (levelNames[i].equals(levelName)) {
				return levelKeys[i];
			}
		}
		return null;
	}
}

/**
 * The share button of the title bar: shares the app, which earns a challenge chance.
 */
final class ShareClickListener implements View.OnClickListener {
	private final OralEnglishHomeActivity activity;

	ShareClickListener(OralEnglishHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.shareApp();
	}
}

/**
 * The back frame of the title bar: closes the oral English home.
 */
final class HomeFrameClickListener implements View.OnClickListener {
	private final OralEnglishHomeActivity activity;

	HomeFrameClickListener(OralEnglishHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}

/**
 * The start button: opens the level selection while chances remain.
 */
final class StartClickListener implements View.OnClickListener {
	private final OralEnglishHomeActivity activity;

	StartClickListener(OralEnglishHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startChallenge();
	}
}

/**
 * The description tab button: shows the description.
 */
final class DescriptionClickListener implements View.OnClickListener {
	private final OralEnglishHomeActivity activity;

	DescriptionClickListener(OralEnglishHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showEmptyHistory();
	}
}

/**
 * The record tab button: shows the challenge history.
 */
final class RecordClickListener implements View.OnClickListener {
	private final OralEnglishHomeActivity activity;

	RecordClickListener(OralEnglishHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showHistory();
	}
}

/**
 * The share-score button: shares the app, which earns a challenge chance.
 */
final class ShareScoreClickListener implements View.OnClickListener {
	private final OralEnglishHomeActivity activity;

	ShareScoreClickListener(OralEnglishHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.shareAppFromButton();
	}
}

/**
 * Receives the questions of a round started from a history row.
 */
final class ChallengeCallback implements WordChallengeManager.QuestionsCallback {
	private final OralEnglishHomeActivity activity;
	/**
	 * The manager that loaded the questions; it is used only to report an empty round.
	 */
	private final WordChallengeManager manager;
	/**
	 * The bar that startLevel made visible; it is hidden on every callback.
	 */
	private final ProgressBar refreshBar;

	ChallengeCallback(OralEnglishHomeActivity activity, WordChallengeManager manager, ProgressBar refreshBar) {
		this.activity = activity;
		this.manager = manager;
		this.refreshBar = refreshBar;
	}

	/**
	 * The bar is hidden first. Nothing arrived: nothing more happens. An empty round is reported
	 * through the manager; otherwise the questions open.
	 */
	@Override
	public void onQuestions(QuestionsParser parser) {
		refreshBar.setVisibility(View.GONE);
		if (parser == null) {
			return;
		}
		if (parser.questions.size() == 0) {
			manager.showError("get questions error.");
			return;
		}
		Intent intent = new Intent("valnevia.android.action.spockenlanguage.questions");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}

/**
 * A history row: offers a new round at that row's level.
 */
final class HistoryItemClickListener implements AdapterView.OnItemClickListener {
	private final OralEnglishHomeActivity activity;

	HistoryItemClickListener(OralEnglishHomeActivity activity) {
		this.activity = activity;
	}

	/**
	 * The row shows the level's display name, which is mapped back to its key before asking.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView level = (TextView) view.findViewById(R.id.tv_level);
		// The row's level text is mapped back to a key; a name not in the table passes null on to
		// the dialog.
		activity.confirmNewChallenge(activity.getLevelKey(level.getText().toString()));
	}
}

/**
 * The acknowledge button of the no-more-chances dialog: only closes it.
 */
final class NoMoreChallengesListener implements DialogInterface.OnClickListener {
	private final OralEnglishHomeActivity activity;

	NoMoreChallengesListener(OralEnglishHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}

/**
 * The share-now button of the no-more-chances dialog: shares the app for one more chance.
 */
final class ShareNegativeListener implements DialogInterface.OnClickListener {
	private final OralEnglishHomeActivity activity;

	ShareNegativeListener(OralEnglishHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.shareApp();
	}
}

/**
 * The start-now button of the new-challenge dialog.
 */
final class NewChallengeConfirmListener implements DialogInterface.OnClickListener {
	private final OralEnglishHomeActivity activity;
	private final String level;

	NewChallengeConfirmListener(OralEnglishHomeActivity activity, String level) {
		this.activity = activity;
		this.level = level;
	}

	/**
	 * A known level starts its round at once; an unknown one (null) goes through the level
	 * selection.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (level != null) {
			activity.startLevel(level);
		} else {
			activity.startChallenge();
		}
	}
}

/**
 * The later button of the new-challenge dialog: only closes it.
 */
final class CancelChallengeListener implements DialogInterface.OnClickListener {
	private final OralEnglishHomeActivity activity;

	CancelChallengeListener(OralEnglishHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}

/**
 * Keys inside the more-menu popup.
 */
final class MenuKeyListener implements View.OnKeyListener {
	private final OralEnglishHomeActivity activity;

	MenuKeyListener(OralEnglishHomeActivity activity) {
		this.activity = activity;
	}

	/**
	 * The menu key pressed while the popup has focus closes it.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the menu key's key-up is handled, so the matching key-down returns false and passes
		// on.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP
				&& activity.moreMenuWindow.isShowing()) {
			activity.moreMenuWindow.dismiss();
			return true;
		}
		return false;
	}
}

/**
 * The more button: opens the more menu under it.
 */
final class MoreButtonClickListener implements View.OnClickListener {
	private final OralEnglishHomeActivity activity;

	MoreButtonClickListener(OralEnglishHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Opens the menu anchored to the tapped button itself.
		activity.moreMenu.showPopUpWindow(v);
	}
}

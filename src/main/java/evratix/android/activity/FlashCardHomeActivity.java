/*
 * Lists the notebooks a user can study in two sections, user and built-in, each backed by a
 * NotebookAdapter over a list this activity owns. On every resume, WordListManager.sync runs, and
 * its callback refills both lists from NotebookUnit and notifies the adapters. Tapping an entry
 * opens FlashCardStartActivity for that notebook and closes this screen. A popup menu driven by
 * MenuController opens from the more button or the menu key and closes again on the menu key.
 * onResume and onPause also report page events to the analytics libraries and flush queued stats.
 */
package evratix.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.adapter.AdapterMode;
import evratix.android.adapter.NotebookAdapter;
import evratix.android.menu.MenuController;
import evratix.android.module.personalization.PersonalizationHelper;
import evratix.android.view.MyListView;
import evratix.android.wordlist.WordListManager;
import evratix.android.wordlist.WordListProvider;

import valnevia.android.analytics.StatsManager;
import valnevia.android.analytics.AnalyticsEvent;
import valnevia.android.analytics.EventType;
import valnevia.android.instrumentation.LoggerWithQuasar;
import valnevia.android.wordlist.obj.NotebookUnit;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FlashCardHomeActivity extends BaseActivity {

	NotebookAdapter myListAdapter;
	NotebookAdapter buildInAdapter;
	MyListView myListView;
	MyListView buildInListView;
	PopupWindow menuWindow;
	private ImageButton moreButton;
	/**
	 * The adapters hold these same list objects, so the lists are cleared and refilled in place,
	 * never replaced.
	 */
	List<NotebookUnit> myWordLists = null;
	List<NotebookUnit> buildInWordLists = null;
	ProgressBar syncProgress = null;
	TextView syncLabel = null;
	StatsManager dataManager = null;
	MenuController menuController = null;
	private WordListProvider wordListProvider = null;
	Handler handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		PersonalizationHelper.apply(this); // 动态个性化
		setContentView(R.layout.activity_flashcard_home);
		
		this.dataManager = StatsManager.getInstance(this);
		// Any message handled by this handler posts a reload of the user notebook list.
		this.handler = new WExtension();
		initViews();
		initMenu();
		super.setupActivity(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LoggerWithQuasar.getInstance().onStart(this);
	}
    
	@Override
	protected void onStop() {
		super.onStop();
		LoggerWithQuasar.getInstance().onStop();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens the popup only when it is closed. While the popup is open it has
		// focus, and its own key listener closes it instead.
		if (keyCode == KeyEvent.KEYCODE_MENU && !menuWindow.isShowing()) {
			menuController.showMenu(moreButton);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void initViews() {
		// Static switch read by MenuController; it is set here, before initMenu creates the
		// controller.
		MenuController.menuType = 1;
		RelativeLayout topBar = (RelativeLayout) findViewById(R.id.wordlist_homebar);
		TextView titleText = (TextView) topBar.findViewById(R.id.wordlist_title);
		titleText.setText("背单词");
		
		LinearLayout simpleWordListHolder = (LinearLayout) findViewById(R.id.wordlist_mylist);
		TextView titleTextView = (TextView) simpleWordListHolder.findViewById(R.id.mywordlist_title);
		titleTextView.setText("用户生词本");
		myListView = (MyListView)simpleWordListHolder.findViewById(R.id.mywordlist_list);
		
		LinearLayout buildInListHolder = (LinearLayout) findViewById(R.id.wordlist_buildinlist);
		TextView buildInWordListsTitleTextView = (TextView) buildInListHolder.findViewById(R.id.mywordlist_title);
		buildInWordListsTitleTextView.setText("系统生词本");
		buildInListView = (MyListView)buildInListHolder.findViewById(R.id.mywordlist_list);
		
		LinearLayout backLayout = (LinearLayout)topBar.findViewById(R.id.ll_btnback);
		syncLabel = (TextView) topBar.findViewById(R.id.wordlist_sync_label);
		syncProgress = (ProgressBar) topBar.findViewById(R.id.wordlist_progress);

		this.myWordLists = new ArrayList<NotebookUnit>();
		this.buildInWordLists = new ArrayList<NotebookUnit>();
		myListAdapter = new NotebookAdapter(myWordLists,this, AdapterMode.WORDRECITE, this.getResources());
		buildInAdapter = new NotebookAdapter(buildInWordLists,this, AdapterMode.WORDRECITE, this.getResources());
		
	    myListView.setAdapter(myListAdapter);
	    buildInListView.setAdapter(buildInAdapter);
	    myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> lisetView, View itemView, int postion, long arg3) {
				// The notebook at the tapped row is taken from that list's adapter, and its id is
				// passed as the WordListId extra.
				NotebookUnit selectedWordList = (NotebookUnit)myListAdapter.getItem(postion);
		    	Intent intent = new Intent(FlashCardHomeActivity.this,FlashCardStartActivity.class);
		    	intent.putExtra("WordListId", selectedWordList.getId());
				FlashCardHomeActivity.this.startActivity(intent);
				FlashCardHomeActivity.this.finish();
			}
		});
	    buildInListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> lisetView, View itemView, int postion, long arg3) {
				NotebookUnit selectedWordList = (NotebookUnit)buildInAdapter.getItem(postion);
		    	Intent intent = new Intent(FlashCardHomeActivity.this,FlashCardStartActivity.class);
		    	intent.putExtra("WordListId", selectedWordList.getId());
				FlashCardHomeActivity.this.startActivity(intent);
				FlashCardHomeActivity.this.finish();
			}
		});
	    
	    backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	    
        ImageButton searchWord = (ImageButton)findViewById(R.id.btnWordlist);
	    searchWord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens another instance of this same activity without finishing the current one.
				Intent intent = new Intent(FlashCardHomeActivity.this, FlashCardHomeActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Syncing on each resume means that returning from a session reloads both lists.
		this.syncWordLists();
		LoggerWithQuasar.getInstance().addClickEvent(AnalyticsEvent.flashCardStart);
		MobclickAgent.onPageStart("FlashCardHomeActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override	
	public void onPause() {
	  super.onPause();
	  // Any exception from the stats flush is caught and dropped, so the pause continues to the
	  // analytics calls below.
	  try {
		  this.dataManager.flushIfAllowed(EventType.AnyNetwork);
	  }catch(Exception e){
		 //Ignore 
	  }
	  MobclickAgent.onPageEnd("FlashCardHomeActivity");
	  MobclickAgent.onPause(this);
	}
	
	
	// 同步列表并读取显示
	public void syncWordLists() {
		WordListManager.sync(this, new Runnable() {
			@Override
			public void run() {
				// Both lists are rebuilt once sync completes. The second argument picks user
				// notebooks when true and built-in ones when false, matching the section titles
				// set in initViews.
				myWordLists.clear();
				myWordLists.addAll(NotebookUnit.getAllNotebookUnit(FlashCardHomeActivity.this, true, false));
				myListAdapter.notifyDataSetChanged();
				
				buildInWordLists.clear();
				buildInWordLists.addAll(NotebookUnit.getAllNotebookUnit(FlashCardHomeActivity.this, false, false));
				buildInAdapter.notifyDataSetChanged();
			}
		});
	}
	
	// 下拉更多菜单
	private void initMenu() {
		LinearLayout menuHolder = (LinearLayout) View.inflate(this,R.layout.menu_home, null);
		menuWindow = new PopupWindow( menuHolder, (int) getResources().getDimension(
				R.dimen.homepage_menu_width), ViewGroup.LayoutParams.WRAP_CONTENT);
		menuWindow.setOutsideTouchable(true);
		menuWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// 需要设置一个背景颜色才有边框
		ColorDrawable drawable = new ColorDrawable(Color.BLACK);
		menuWindow.setBackgroundDrawable(drawable);
		menuWindow.update();
		menuWindow.setTouchable(true);
		// Focus lets the popup receive key events, which the key listener below needs in order to
		// catch the menu key.
		menuWindow.setFocusable(true);
		// 增加键盘事件的监听
		menuHolder.setFocusableInTouchMode(true);
		menuHolder.setOnKeyListener(new View.OnKeyListener() {
			// 捕获菜单事件
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU && menuWindow.isShowing()) {
					menuWindow.dismiss();// 关闭PopupWindow
					return true;
				} else {
					return false;
				}
			}
		});
		menuController = new MenuController(this, menuHolder,menuWindow);
		moreButton = (ImageButton) findViewById(R.id.flashcard_btn_more);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuController.showMenu( moreButton);
			}
		});
	}
	
	
	private class WExtension extends Handler 
	{
		@Override
		public void handleMessage(Message msg) {
		// A new Handler posts the reload to the thread handling the message, and only the user
		// notebook list is refreshed.
		Handler handler = new Handler();
		handler.post(new Runnable(){
				@Override
				public void run() {
					myWordLists.clear();
					myWordLists.addAll(NotebookUnit.getAllNotebookUnit(FlashCardHomeActivity.this, true, false));
					myListAdapter.notifyDataSetChanged();
				}
			});	
		}
	}
}

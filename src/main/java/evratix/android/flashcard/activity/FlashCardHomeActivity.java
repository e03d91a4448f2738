/*
 * Shows the user's notebooks and the built-in notebooks in two lists, and opens the flashcard
 * start screen for a tapped notebook. onCreate builds the views and the popup menu. onResume
 * refills both backing lists from WordListProxy through a callback, then tells both adapters to
 * redraw. A tapped row is loaded on a worker thread into FlashCardProxy, and an empty notebook is
 * reported to loadFlashCardHandler, which shows a toast. The menu key and the more button open the
 * same PopupWindow through HomeMenu.
 */
package evratix.android.flashcard.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.assist.HomeMenu;
import evratix.android.flashcard.data.FlashCardProxy;
import evratix.android.module.personalization.LocaleHelper;
import evratix.android.wordlist.WordListProxy;
import evratix.android.wordlist.WordListStorage;
import evratix.android.activity.WordlistHomepageActivity;
import evratix.android.wordlist.adapter.HomeWordListAdapter;
import evratix.android.wordlist.parser.NotebookParser;
import evratix.android.wordlist.sync.SyncProxy;
import evratix.android.view.MyListView;
import evratix.wordlist.R;

import valnevia.android.analytics.AnalyticsEvent;
import zendezo.android.instrumentation.InstrumentationLogger;
import valnevia.android.instrumentation.LoggerWithQuasar;
import zendezo.android.instrumentation.SendingCondition;
import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.WordUnit;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlashCardHomeActivity extends Activity {

	/**
	 * myList shows userbook through adapter1, and buildinList shows buildinbook through adapter2.
	 */
	MyListView myList;
	MyListView buildinList;
	HomeWordListAdapter adapter1;
	HomeWordListAdapter adapter2;

	private ImageButton btn_More;
	private PopupWindow mPopupWindow;
	/**
	 * The adapters keep these same list objects, so getNotebooksLoaded changes their contents in
	 * place and never reassigns the fields.
	 */
	List<NotebookUnit> userbook = null;
	List<NotebookUnit> buildinbook = null;
	ProgressBar wordlistProgress = null;
	TextView labelSync = null;
	private InstrumentationLogger mLogger = null;
	private ProgressDialog progress;
	private HomeMenu homeMenu= null;
	private SyncProxy mSyncProxy=null;
	/**
	 * The worker threads send messages here when the chosen notebook has no words.
	 */
	private Handler loadFlashCardHandler = null;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView inflates the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LocaleHelper.applyLocale(this);
		
		setContentView(R.layout.activity_flashcard_home);
		mLogger = InstrumentationLogger.getInstance(this);
		
		// shows a toast when the selected notebook is empty
		loadFlashCardHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				// This code must match the value the worker threads put in msg.what, or the
				// empty-notebook toast never appears.
				if(msg.what == 0x1234){
					Toast.makeText(FlashCardHomeActivity.this, "亲！该生词本是空的哦！", Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// initMenu sets mPopupWindow and homeMenu, which onKeyDown and the more button use, so it
		// must run before any key or click reaches them.
		initView();
		initMenu();
		InstrumentationLogger.getInstance(this).addClickEvent(AnalyticsEvent.flashCardStart);
		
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The menu key opens the popup only while it is hidden. While the popup is showing, the
		// key is left to super and to the popup's own key listener, which closes it.
		boolean isShowMenu = false;
		
		//display menu
		if (keyCode == KeyEvent.KEYCODE_MENU && !mPopupWindow.isShowing()) {
			homeMenu.showPopUpWindow(btn_More);
			isShowMenu = true;
		}else{
			isShowMenu = super.onKeyDown(keyCode, event);
		}
		
		return isShowMenu;
	}

	public void initView() {
		// setup default flag for main page menu
		HomeMenu.currentChoose = 1;
		
		RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.wordlist_homebar);
		TextView titleView = (TextView) actionBar.findViewById(R.id.wordlist_title);
		titleView.setText("背单词");
		
		LinearLayout mylistLinearLayout = (LinearLayout) findViewById(R.id.wordlist_mylist);
		// Both sections reuse the same child ids, so each lookup is scoped to its own
		// LinearLayout. A plain findViewById on the activity would return the first match for
		// both.
		TextView mylistTitleView = (TextView) mylistLinearLayout.findViewById(R.id.mywordlist_title);
		mylistTitleView.setText("用户生词本");
		myList = (MyListView) mylistLinearLayout.findViewById(R.id.mywordlist_list);

		LinearLayout buildinlistLinearLayout = (LinearLayout) findViewById(R.id.wordlist_buildinlist);
		TextView buildinlistTitle = (TextView) buildinlistLinearLayout.findViewById(R.id.mywordlist_title);
		buildinlistTitle.setText("系统生词本");
		buildinList = (MyListView) buildinlistLinearLayout.findViewById(R.id.mywordlist_list);
		
		LinearLayout backBtn = (LinearLayout) actionBar.findViewById(R.id.ll_btnback);
		labelSync = (TextView) actionBar.findViewById(R.id.wordlist_sync_label);
		wordlistProgress = (ProgressBar) actionBar.findViewById(R.id.wordlist_progress);
		
		userbook = new ArrayList<NotebookUnit>();
		buildinbook = new ArrayList<NotebookUnit>();
		adapter1 = new HomeWordListAdapter(userbook, this,true);
		adapter2 = new HomeWordListAdapter(buildinbook, this,true);
		
		myList.setAdapter(adapter1);
		buildinList.setAdapter(adapter2);
		
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				mLogger.addClickEvent("myWordList_click");
				LoggerWithQuasar.getInstance().addClickEvent("myWordList_click");

				// The dialog is shown on the UI thread before the worker starts and cannot be
				// cancelled by the user.
				final ProgressDialog progress = ProgressDialog.show(FlashCardHomeActivity.this, "加载中",
		                  "生词本加载中", true);
				
				// load flashcard data upon the selected notebook
				new Thread(new Runnable() {
					
					public void run() {
						WordListProxy wordListInstance = WordListProxy
								.getInstance(FlashCardHomeActivity.this);
						// position indexes the proxy's user collection directly. This relies on
						// the rows being in the same order, because getNotebooksLoaded filled
						// userbook from that same collection.
						NotebookUnit notebook = wordListInstance
								.getUserNotebookCollection().get(position);
						// The chosen notebook is stored on the shared proxy instance.
						wordListInstance.lastnotebook = notebook;

						// load flashcard data from current notebook
						FlashCardProxy flashCardProxy = FlashCardProxy
								.getInstance(notebook, FlashCardHomeActivity.this);
						// The dialog is dismissed before the empty check, so it closes whether or
						// not the flashcard screen opens.
						progress.dismiss();

						// A null notebook, a null word list or a count of zero or less all end the
						// same way: the toast message is sent and the start screen is not opened.
						if (notebook == null || notebook.Words == null || notebook.getWordCount() <= 0) {
							Message msg = new Message();
							msg.what = 0x1234;
							loadFlashCardHandler.sendMessage(msg);
							return;
						}

						// The learnt-new-word counter is reset to 0 on every open, before the
						// start screen reads the proxy.
						flashCardProxy.setLearntNewWordNum(0);

						// go to flashcard main screen.
						Intent intent = new Intent(FlashCardHomeActivity.this, FlashCardStartActivity.class);
						startActivity(intent);

					}
				}).start();

			}

		});
		
		buildinList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				final ProgressDialog progress = ProgressDialog.show(FlashCardHomeActivity.this, "加载中",
		                  "生词本加载中", true);
				LoggerWithQuasar.getInstance().addClickEvent("builtinWordList_click");
				mLogger.addClickEvent("builtinWordList_click");
				
				// load flashcard data upon the selected notebook
				new Thread(new Runnable() {
					
					public void run() {
						WordListProxy wordListInstance = WordListProxy
								.getInstance(FlashCardHomeActivity.this);
						// The built-in entry gives only the GUID. The full notebook is cached on
						// the proxy as buildinbook.
						NotebookUnit notebook = wordListInstance.getBuildinNotebookCollection().get(position);		
						String guid = notebook.getGUID();
						// The cached copy is reused when its GUID matches, ignoring case.
						// Otherwise the notebook is parsed from XML and its words are shuffled
						// once. For example, tapping the same built-in notebook twice keeps the
						// first order, while tapping a different one reloads and reshuffles.
						if(wordListInstance.buildinbook == null
								|| !wordListInstance.buildinbook.getGUID().equalsIgnoreCase(guid)){
							wordListInstance.buildinbook = WordListStorage.getBuildinNotebookFromXML(guid, FlashCardHomeActivity.this);
							Collections.shuffle(wordListInstance.buildinbook.Words);
						}	
						// lastnotebook points to the cached, shuffled copy, not to the entry in
						// the collection.
						wordListInstance.lastnotebook = wordListInstance.buildinbook;

						// load flashcard data from current notebook
						FlashCardProxy flashCardProxy = FlashCardProxy.getInstance(
								wordListInstance.buildinbook, FlashCardHomeActivity.this);
						progress.dismiss();

						// If the notebook is empty, the flashcard activity is not opened
						// and a toast is shown instead
						if (wordListInstance.buildinbook == null || wordListInstance.buildinbook.Words == null 
								|| wordListInstance.buildinbook.Words.size() <= 0) {
							Message msg = new Message();
							msg.what = 0x1234;
							loadFlashCardHandler.sendMessage(msg);
							return;
						}

						// trigger the new wordbook to display new words first time
						flashCardProxy.setLearntNewWordNum(0);
						
						// go to flashcard main screen.
						Intent intent = new Intent(FlashCardHomeActivity.this,
								FlashCardStartActivity.class);
						startActivity(intent);
					}
				}).start();

			}

		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back control closes this screen, so no notebook is opened.
				finish();
			}
		});
		
		ImageButton btnWordlist = (ImageButton) findViewById(R.id.btnWordlist);
		btnWordlist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the word list home page without closing this screen.
				Intent intent = new Intent(FlashCardHomeActivity.this,WordlistHomepageActivity.class);
				startActivity(intent);
			}
		});
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// The lists are reloaded on every resume, so changes made on other screens show up when
		// the user returns.
		getNotebooksLoaded();
		LoggerWithQuasar.getInstance().addClickEvent(AnalyticsEvent.flashCardStart);
			
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try{
			// Pending logs are sent on any network when the screen pauses. An exception from the
			// submit is caught so onPause still returns normally.
			mLogger.SubmitPendingLogs(SendingCondition.AnyNetwork);

		}catch(Exception ex){
		}
	}

	public void getNotebooksLoaded() {

		WordListProxy.getInstance(FlashCardHomeActivity.this,
				new WordListProxy.WordlistCallback() {
					@Override
					public void getInstanceCompleted(
							WordListProxy wordListInstance) {
						// Clearing and refilling the lists, instead of replacing them, keeps the
						// instances both adapters hold. The two notify calls then redraw both
						// lists.
						userbook.clear();
						buildinbook.clear();
						userbook.addAll(wordListInstance.getUserNotebookCollection());
						buildinbook.addAll(wordListInstance.getBuildinNotebookCollection());

						adapter1.notifyDataSetChanged();
						adapter2.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Builds a map with two keys. "buildin" holds every notebook parsed from the assets folder
	 * "wordlist" that is not flagged deleted. "userbook" holds one new empty default notebook. For
	 * example, with three asset files and one of them flagged deleted, "buildin" has two entries.
	 */
	public Map<String, List<NotebookUnit>> getNotebooks() {

		Map<String, List<NotebookUnit>> map = new HashMap<String, List<NotebookUnit>>();

		List<NotebookUnit> buildinNote = new ArrayList<NotebookUnit>();

		try {
			AssetManager mngr = getAssets();
			String buildinXml[] = mngr.list("wordlist");
			for (String xml : buildinXml) {
				InputStream stream = mngr.open("wordlist/" + xml);
				NotebookUnit notebook = NotebookParser.getNotebook(stream);
				if (!notebook.isDeletedFlag()) {
					buildinNote.add(notebook);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		map.put("buildin", buildinNote);
		List<NotebookUnit> userNote = new ArrayList<NotebookUnit>();

		// The default notebook is writable and not deleted. Its two timestamps come from separate
		// clock reads, so they can differ by a millisecond.
		NotebookUnit usernotebook = new NotebookUnit();
		usernotebook.setIsDefault(true);
		usernotebook.setDisplayName("我的生词本");
		usernotebook.setLastModifiedTime(System.currentTimeMillis());
		usernotebook.setCreateTime(System.currentTimeMillis());
		usernotebook.setDeletedFlag(false);
		usernotebook.setIsReadOnly(false);

		List<WordUnit> list = new ArrayList<WordUnit>();
		
		usernotebook.setWords(list);
		userNote.add(usernotebook);
		map.put("userbook", userNote);

		return map;
	}

	 /**
	 * init menu information and data
	 */
	private void initMenu() {
		LinearLayout menu_home= (LinearLayout) View.inflate(this, R.layout.menu_home, null);
			
		// The width comes from a dimension resource, converted to int, and the height wraps the
		// menu content.
		mPopupWindow= new PopupWindow(menu_home,(int) getResources().getDimension(R.dimen.homepage_menu_width)
				,LayoutParams.WRAP_CONTENT);
		
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		
		
		// The fully transparent background lets only the menu layout's own drawing show.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.update(); 
		mPopupWindow.setTouchable(true);
		// Focus lets the popup receive key events, which the key listener below depends on.
		mPopupWindow.setFocusable(true);
	

		menu_home.setFocusableInTouchMode(true);
		
		menu_home.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				boolean result = false;
				// Only the down action of the menu or back key is handled. It closes a showing
				// popup and returns true so the key is consumed; anything else returns false.
				if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)) {
					if(mPopupWindow.isShowing()){
						mPopupWindow.dismiss();
						result = true;
					}
				}
				
				return result;
			}
		});
		
		
		// HomeMenu receives the inflated layout and the popup, and both onKeyDown and the more
		// button show the menu through it.
		homeMenu = new HomeMenu(this,menu_home,mPopupWindow); 
		
		btn_More = (ImageButton) findViewById(R.id.flashcard_btn_more);
		btn_More.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The more button toggles the popup: it closes the popup if showing, and otherwise
				// shows it anchored to the button.
				if(mPopupWindow.isShowing()){
					mPopupWindow.dismiss();
				}
				else{					
					homeMenu.showPopUpWindow(v);		
				}
			}
		});
	
		
	}

}

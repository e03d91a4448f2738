/*
 * Shows the words of one notebook as a list, and lets the user sort them, show or hide
 * definitions, and open a word in the main lookup screen; a long press starts selecting words to
 * delete or edit. The notebook comes from a constructor, or, when none was given, from the
 * word-list proxy's last opened notebook in onCreateView. Per-notebook state is kept in the extra
 * settings under the notebook GUID with the suffixes -firstItem and -showExp, while the sort order
 * is one shared key, wordlistorder. onCreate builds the sort menu, onCreateView inflates the views
 * and loads the data, onResume restores scroll and expansion, onPause saves them, and onStop
 * commits word-list changes when an edit marked them dirty. Selection mode is tracked by
 * inLongClick, the adapter's checkedMap, checkedIndex and deleteNum, which the handlers reset
 * together.
 */
package valnevia.android.wordlist.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zendezo.android.instrumentation.InstrumentationLogger;
import zendezo.android.instrumentation.SendingCondition;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;

import valnevia.android.component.SortMenu;
import valnevia.android.fragment.MainFragment;
import valnevia.android.util.ExtraSettingUtil;
import valnevia.android.util.SortUtil;
import evratix.android.utility.TimeUtility;
import evratix.android.wordlist.adapter.WordListDetailAdapter;
import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.WordUnit;
import evratix.android.wordlist.WordListProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment") public class WordlistPage extends Fragment {

	/**
	 * Rows shown by the adapter; this same list object is handed to the adapter, so it is cleared
	 * and refilled in place rather than replaced.
	 */
	private List<WordUnit> wordlist = new ArrayList<WordUnit>();
	private NotebookUnit notebook = null;
	/**
	 * Built-in notebooks get only the two alphabetical sort options and ignore long press, so
	 * their words cannot be selected, deleted or edited.
	 */
	private boolean isBuildin = false;
	/**
	 * True while the selection header and footer are shown; item clicks then toggle selection
	 * instead of opening the word.
	 */
	private boolean inLongClick = false;
	/**
	 * Count of selected rows, shown in delnum; reaching zero closes selection mode, and exactly
	 * one shows the edit button.
	 */
	private int deleteNum = 0;
	private String NotebookTitle = "";
	public int position = 0;					// 列表首个可见词条的位置

	private RelativeLayout actionBar;
	private RelativeLayout delheader;
	private TextView delnum;
	private LinearLayout footerLayout;
	private TextView delfooter;
	private TextView editfooter;
	private ListView list;
	private TextView toggleExp;
	private TextView barTitle;
	/**
	 * Set only by a saved edit; onStop commits the proxy's word lists when it is true.
	 */
	boolean isWordListDirty = false;
	private WordListDetailAdapter listAdapter;
	WordListProxy mWordListProxy = null;
	private InstrumentationLogger mLogger = null;

	private AlertDialog editDialog;
	private TextView editWord_headword;
	private TextView editWord_def;
	private TextView editWord_note;
	
	private TextView emptyPrompt;

	private SortMenu menu;
	
	private ExtraSettingUtil mSettingUtil;
	/**
	 * Selected headwords mapped to their row position; the edit dialog reads a single entry, so
	 * editing is allowed only when exactly one entry is held.
	 */
	private Map<String, Integer> checkedIndex = new HashMap<String, Integer>();
	
	/**
	 * Prefix of the per-notebook setting keys; for a GUID G, the scroll position is stored under
	 * G-firstItem.
	 */
	private String guid = null;
	
	/**
	 * Leaves notebook and guid null; onCreateView then takes the proxy's last opened notebook.
	 */
	public WordlistPage() { }
	
	/**
	 * 建立一个特定notebook的页面
	 * @param n
	 * @param isBuildin
	 */
	public WordlistPage(NotebookUnit n, boolean isBuildin){
		// The notebook passed in must be non-null, since its GUID is read here to key the
		// settings.
		this.isBuildin = isBuildin;
		this.notebook = n;
		guid = n.getGUID();
	}
	
	/**
	 * 建立一个特定notebook的页面，并指明到达的位置
	 * @param n
	 * @param isBuildin
	 * @param p
	 */
	public WordlistPage(NotebookUnit n, boolean isBuildin, int p){
		this.isBuildin = isBuildin;
		this.notebook = n;
		// Seeds the starting row; initPage scrolls there, but onResume then replaces it with the
		// stored -firstItem value.
		position = p;
		guid = n.getGUID();
	}
	
	/**
	 * 建立一个我的生词本的页面
	 * @param isBuildin
	 */
	public WordlistPage(boolean isBuildin){
		// Leaves notebook null, so onCreateView falls back to the proxy's last opened notebook.
		this.isBuildin = isBuildin;
	}
	
	@Override public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState){
		//取页面
		RelativeLayout page = initPage(inflator, container);	
		
		// 实例化一个wordlist工具类
		mWordListProxy = WordListProxy.getInstance(MainActivity.activityInstance);
		// A page built without a notebook shows the one last opened, which every opener sets.
		if (notebook == null) {
			notebook = mWordListProxy.lastnotebook;
			guid = notebook.getGUID();
		}
		
		// 实例化一个编辑用的dialog
		buildEditDialog();
		
		//初始化mSettingUtil
		mSettingUtil = new ExtraSettingUtil(MainActivity.activityInstance);
		
		// Must run after initPage and after the settings helper exists, since it writes to
		// barTitle and listAdapter and seeds the setting keys that onResume parses.
		initListData();
		return page;
	}
	
	@Override	
	public void onCreate(Bundle onSaved) {
		// init logger
		super.onCreate(onSaved);
		mLogger = InstrumentationLogger.getInstance(getActivity());
		// The sort menu is built here, before onCreateView; its listener touches mSettingUtil and
		// listAdapter only when an item is picked, by which time both exist.
		initSortMenu();
	}

	@Override
	public void onResume() {					//get
		// Both keys exist because initListData seeds them with 0 and true on the first view; a
		// stored -firstItem of 12, for example, scrolls row 12 to the top.
		position = Integer.parseInt(mSettingUtil.getSettingValue(guid+"-firstItem"));
		list.setSelection(position);
		
		// Boolean.parseBoolean treats any string other than true (case-insensitive) as false,
		// which hides definitions.
		listAdapter.toggleExp = Boolean.parseBoolean(mSettingUtil.getSettingValue(guid+"-showExp"));
		if (listAdapter.toggleExp) {
			toggleExp.setText("隐藏释义");
		} else {
				toggleExp.setText("显示释义");
		}
		
		super.onResume();
	}

	@Override
	public void onPause() {						//put
		// Saves the first visible row so onResume can return to it when the page comes back.
		int firstItemIndex = list.getFirstVisiblePosition();
		mSettingUtil.putSettingValue(guid+"-firstItem", String.valueOf(firstItemIndex));
		System.err.println("onPause:  " + firstItemIndex + "   " + mSettingUtil.putSettingValue(guid+"-firstItem", String.valueOf(firstItemIndex)));
		mSettingUtil.putSettingValue(guid+"-showExp", String.valueOf(listAdapter.toggleExp));
		// Flushes queued click events from the logger whenever any network is available.
		mLogger.SubmitPendingLogs(SendingCondition.AnyNetwork);
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Deletions go through MarkWordsDeleteByMap and do not set this flag, so only edits
		// trigger the commit here.
		if (isWordListDirty) {
			WordListProxy.getInstance(getActivity()).CommitWordListsChanges();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	private void initListData(){
		
		//如果没有相关保存记录
		if(!mSettingUtil.checkSettingExistence(guid+"-firstItem")){
			mSettingUtil.putSettingValue(guid+"-firstItem", "0");		//put row
		}
		if(!mSettingUtil.checkSettingExistence(guid+"-showExp")){
			mSettingUtil.putSettingValue(guid+"-showExp", "true");		//put row
		}
		
		// Only words without the deleted flag are shown; flagged ones stay in the notebook itself.
		wordlist.clear();
		wordlist.addAll(getCleanWordList(notebook.getWords()));
		NotebookTitle = notebook.getDisplayName();
		barTitle.setText(NotebookTitle);
		
		//读取默认排序
		int order = 0;
		// The order key is shared by all notebooks and has no GUID prefix, so an order chosen in
		// one notebook applies to the next one opened.
		if(!mSettingUtil.checkSettingExistence("wordlistorder")){		// put
			mSettingUtil.putSettingValue("wordlistorder", String.valueOf(order));
		}else{															// get
			order = Integer.parseInt(mSettingUtil.getSettingValue("wordlistorder"));
		}
		// sort the wordlist according to the order
		initOrder(order);
		// notify the data set change and show or hide empty
		onWordlistChanaged();	
		listAdapter.initMap();
	}
	
	private void initSortMenu() {	//菜单初始化
		
		List<String> itemlist = new ArrayList<String>();
		itemlist.add("由A-Z排序");
		itemlist.add("由Z-A排序");
		itemlist.add("由新到旧");
		itemlist.add("由旧到新");
		
		//用于判断是内置还是外置的生词本，排序模式不同
		if(isBuildin){
			// subList keeps the first two entries, so menu positions 0 and 1 map to the same
			// alphabetical cases for both kinds of notebook.
			itemlist = itemlist.subList(0,  2);
		}
		
		SortMenu.OnItemClickListener listener = new SortMenu.OnItemClickListener() {
			@Override public void onItemClick(int pos) {
				
				// The picked position is stored before sorting, so initListData restores the same
				// order next time.
				mSettingUtil.putSettingValue("wordlistorder", String.valueOf(pos));
				
				switch (pos) {
				case 0:
					SortUtil.SortListByChar(wordlist, true);
					break;
				case 1:
					SortUtil.SortListByChar(wordlist, false);
					break;
				case 2:
					SortUtil.SortListByDate(wordlist, true);
					break;
				case 3:
					SortUtil.SortListByDate(wordlist, false);
					break;
				default:
					break;
				}

				//刷新页面
				onWordlistChanaged();
				if(!isBuildin){
					 listAdapter.initMap();
					 }			//初始化
			}
		};
		menu = new SortMenu(getActivity(), itemlist, listener);
	}

	//用于初始化排序模式
	private void initOrder(int orderKey) {
		// Uses the same position mapping as the menu listener, with 0 to 3 following the menu
		// labels in order; any other value leaves the notebook's own order.
		switch (orderKey) {
		case 0:
			SortUtil.SortListByChar(wordlist, true);
			break;
		case 1:
			SortUtil.SortListByChar(wordlist, false);
			break;
		case 2:
			SortUtil.SortListByDate(wordlist, true);
			break;
		case 3:
			SortUtil.SortListByDate(wordlist, false);
			break;
		default:
			break;
		}
	}

	
	//初始化页面
	private RelativeLayout initPage(LayoutInflater inflator, ViewGroup container) {
		
		RelativeLayout page = (RelativeLayout)inflator.inflate(R.layout.wordlist_detail, container, false);
		actionBar = (RelativeLayout)page.findViewById(R.id.wordlist_detailbar);
		list = (ListView)page.findViewById(R.id.wordlist_detaillist);
		
		toggleExp = (TextView)page.findViewById(R.id.toggle_exp);
		
		barTitle = (TextView)actionBar.findViewById(R.id.wordlist_title);
		// NotebookTitle is still empty on first creation; initListData sets the real title once
		// the notebook is known.
		barTitle.setText(NotebookTitle);
		
		Button syncBtn = (Button)actionBar.findViewById(R.id.wordlist_sync);
		syncBtn.setVisibility(View.GONE);
		
		TextView syncLabel = (TextView) actionBar.findViewById(R.id.wordlist_sync_label);
		syncLabel.setVisibility(View.GONE);
		
		Button moreBtn = (Button)actionBar.findViewById(R.id.wordlist_morebtn);		//sort button
		moreBtn.setVisibility(View.VISIBLE);
		
		Button backBtn = (Button)actionBar.findViewById(R.id.wordlist_backbtn);		//back button
		backBtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.logo_back_level_icon));
		
		delheader = (RelativeLayout)page.findViewById(R.id.wordlist_delheader);
		footerLayout = (LinearLayout)page.findViewById(R.id.wordlist_footer);
		delfooter = (TextView)page.findViewById(R.id.wordlist_footer_del);
		editfooter = (TextView)page.findViewById(R.id.wordlist_footer_edit);
		ImageButton delback = (ImageButton)page.findViewById(R.id.delheader_back);
		delnum = (TextView)page.findViewById(R.id.delheader_num);
		// The adapter wraps the wordlist field itself, so later in-place changes reach it through
		// notifyDataSetChanged.
		listAdapter = new WordListDetailAdapter(wordlist, this.getActivity());
		list.setAdapter(listAdapter);

		// Only a row past the first needs scrolling, since row 0 is already at the top.
		if (position > 0) {							//接着上次的进度
			list.setSelectionFromTop(position, 0);
		}

		emptyPrompt = (TextView) page.findViewById(R.id.wordlist_nowordprompt);
		
		// ** listeners **
		
		delback.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				toggleContextMenu(false);
				listAdapter.initMap();
				// Leaving selection mode also empties the selected-index map, so a later edit
				// cannot read a stale row.
				checkedIndex.clear();
				onWordlistChanaged();
			}
		});

		delfooter.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  
			    builder.setIcon(R.drawable.icon);  
			    // The title shows deleteNum, so after three rows are selected it asks about
			    // deleting 3 words.
			    builder.setTitle("删除" + deleteNum + "个单词？");

			    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			        @Override public void onClick(DialogInterface dialog, int whichButton) {  
			            dialog.cancel();  
			        }  
			    });  
			    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
			        public void onClick(DialogInterface dialog, int whichButton) {  
			        	deleteWords();
			        }  
			    });  
			    builder.show();  
			}
		});
		
		editfooter.setOnClickListener(new View.OnClickListener() {			//编辑按钮
			public void onClick(View v) {								//单击事件
				//弹出对话框
				if(checkedIndex.size() != 1)
					return;
				//add action log
				mLogger.addClickEvent("showEditDialog");
				// Reached only when exactly one word is selected, which showEditDialog relies on
				// to read a single entry.
				showEditDialog();
			}
		});
		
		
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {  //长按删除
			@Override public boolean onItemLongClick(AdapterView<?> adapterView, View view,int position, long id) { 
				// Returning true consumes the long press, so no normal click follows it; a second
				// long press while selecting is ignored.
				if (isBuildin || inLongClick) return true;							//如果已经长按了，直接结束
				
				// Counting restarts at zero, then performItemClick selects the pressed row, which
				// makes the count 1 and shows the edit button.
				deleteNum = 0;
				delnum.setText(deleteNum+"");
				
				toggleContextMenu(true);
				performItemClick(adapterView, view, position, id);
				
				return true; 
			}
		});
		
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {	//简洁单击事件
			@Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				performItemClick(adapterView, view, position, id);
			}
		});

		
		
		toggleExp.setOnClickListener(new View.OnClickListener() {			//是否展开全部词条
			@Override public void onClick(View v) {
				// Flips expansion for all rows at once and redraws; onPause persists the new value
				// under -showExp.
				listAdapter.toggleExp = !listAdapter.toggleExp;	

				onWordlistChanaged();

				if (listAdapter.toggleExp) {
					toggleExp.setText("隐藏释义");
				} else {
						toggleExp.setText("显示释义");
				}
			}
		});


		backBtn.setOnClickListener(new View.OnClickListener() {					//后退按钮
			@Override public void onClick(View v) {
				//动画
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				// Replaces this page with the notebook home page, sliding it in from the left.
				ft.replace(R.id.activity_blank, WordlistHomePage.getInstance(), "wordlist").commit();
			}
		});


		moreBtn.setOnClickListener(new View.OnClickListener() {					//排序按钮
			@Override public void onClick(View v) {
				menu.showAsDropDown(v);
			}
		});


		// Raw Y grows downward, so a finger moving up gives a negative delta: down at 500 and
		// moving to 450 gives -50 and hides the toggle, and moving back below 500 shows it again.
		// Returning false lets the list scroll and the click handlers still run.
		list.setOnTouchListener(new View.OnTouchListener() {				//监听上下滑事件		
			int curY = 0;
			int downY = 0;
			int delta = 0;
			@Override public boolean onTouch(View v, MotionEvent event) {
				
				if(inLongClick){		//长按时不允许其产生动画
					return false;
				}
				
				curY = (int) event.getRawY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = curY;
					break;
				case MotionEvent.ACTION_MOVE:
					delta = curY - downY;
					
					if (delta < 0) {
						toggleExp.setVisibility(View.GONE);
					} else {
						toggleExp.setVisibility(View.VISIBLE);
					}
					
					break;
				}
				return false;
			}
		});
		
		
		return page;
	}
	
	@SuppressWarnings("unchecked") private void showEditDialog(){
		// Takes the first entry, which the caller's size check makes the only one; its value is
		// the row position used to index wordlist.
		Iterator it = checkedIndex.entrySet().iterator();
		Map.Entry<String, Integer> lastEntry = (Map.Entry<String, Integer>)it.next();
		WordUnit wu = wordlist.get(lastEntry.getValue());
		editWord_headword.setText(wu.getHeadWord());
		editWord_def.setText(wu.getQuickDefinition());
		editWord_note.setText(wu.getUserNote());
		editDialog.show();
	}

	/********************** Edit words **********************/
	/**
	 * Build the edit dialog
	 */
	private void buildEditDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);
		// Created once per view; showEditDialog refills the same dialog and text fields each time
		// it opens.
		editDialog = builder.create();
		
		//初始化edit dialog
		View root = getActivity().getLayoutInflater().inflate(R.layout.wordlist_item_edit, null);
		editWord_headword = (TextView)root.findViewById(R.id.wordlist_headword_text);
		editWord_def = (TextView)root.findViewById(R.id.wordlist_def_text);
		editWord_note = (TextView)root.findViewById(R.id.wordlist_note_text);
		Button ok = (Button)root.findViewById(R.id.wordlist_action_ok);
		// 单击确认封装
		ok.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked") @Override public void onClick(View v) {
				// The dialog is shown only with one selection, so this reads the same row the
				// fields were filled from.
				int index = checkedIndex.entrySet().iterator().next().getValue();
				WordUnit wu = wordlist.get(index);
				// The headword field is not written back; only the trimmed definition and note are
				// stored.
				wu.setQuickDefinition(editWord_def.getText().toString().trim());
				wu.setUserNote(editWord_note.getText().toString().trim());
				
				// 标记从用户界面修改过
				wu.setLastModefiedTime(TimeUtility.getLocalTimestamp());
				
				toggleContextMenu(false);
				listAdapter.initMap();
				listAdapter.notifyDataSetChanged();
				checkedIndex.clear();
				
				// Copies the change into the default notebook when that notebook holds the same
				// headword, then marks this page dirty so onStop commits.
				updateNotebook(wu);
				isWordListDirty = true;
				// hide keeps the dialog instance for reuse instead of dismissing it.
				editDialog.hide();
				//add action log
				mLogger.addClickEvent("editDone");
			}
		});
		
		Button cancel = (Button)root.findViewById(R.id.wordlist_action_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				editDialog.hide();
			}
		});

		editDialog.setView(root, 0, 0, 0, 0);
	}
	
	/**
	 * 把WordUnit中的修改保存到缓存
	 * @param wu
	 */
	private void updateNotebook(WordUnit wu){		//只在默认生词本中找到该单词时更新缓存
		if(null == wu)
			return;
		NotebookUnit defaultNotebook = mWordListProxy.getNotebookUnitByGUIDFromMemory(mWordListProxy.getDefaultNotebookGUID());
		boolean fFind = false;
		// Headwords match ignoring case, so Apple matches apple; only the first match is replaced.
		for(int i = 0;i < defaultNotebook.Words.size(); i++)
		{
			WordUnit wp = defaultNotebook.Words.get(i);
			if(wp.getHeadWord().equalsIgnoreCase(wu.getHeadWord()))
			{
				// Removing and then appending moves the edited word to the end of the default
				// notebook's list.
				defaultNotebook.Words.remove(i);
				defaultNotebook.Words.add(wu);
				fFind = true;
				break;
			}
		}
		if(fFind)
			mWordListProxy.setDirty(true);
	}
	/********************** Edit words END **********************/
	
	
	//back键事件处理
	public void onKeyDown(int keyCode, KeyEvent ev){
		// In selection mode, back only leaves selection mode; otherwise it returns to the notebook
		// home page, like the back button.
		if(inLongClick){
			toggleContextMenu(false);
			listAdapter.initMap();
			listAdapter.notifyDataSetChanged();
			checkedIndex.clear();
		}else{
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			ft.replace(R.id.activity_blank, WordlistHomePage.getInstance(), "wordlist").commit();
		}
	}
	
	
	//toggle:标志是否打开
	private void toggleContextMenu(boolean toggle){
		if(toggle){
			delheader.setVisibility(View.VISIBLE);
			footerLayout.setVisibility(View.VISIBLE);
			toggleExp.setVisibility(View.INVISIBLE);
			actionBar.setVisibility(View.INVISIBLE);
			// Only this method sets inLongClick, so showing the selection bars and entering
			// selection mode happen together.
			inLongClick = true;
		}else{
			delheader.setVisibility(View.INVISIBLE);
			footerLayout.setVisibility(View.INVISIBLE);	
			toggleExp.setVisibility(View.VISIBLE);
			actionBar.setVisibility(View.VISIBLE);	
			inLongClick = false;
		}
	}
	
	
	private void deleteWords(){
		// The proxy is obtained through a callback, so the list is refreshed only once the
		// instance is ready.
		WordListProxy.getInstance(this.getActivity(), new WordListProxy.WordlistCallback() {
			
			@Override
			public void getInstanceCompleted(WordListProxy instance) {
				// The refresh below rebuilds the rows from the notebook through getCleanWordList,
				// so words now flagged as deleted drop out of the list.
				instance.MarkWordsDeleteByMap(listAdapter.checkedMap, notebook);
				//获得更新后的notebook
				wordlist.clear();
				wordlist.addAll(getCleanWordList(notebook.getWords()));
				listAdapter.initMap();
				checkedIndex.clear();
				onWordlistChanaged();
				toggleContextMenu(false);
			}
		});
	}
	
	private void performItemClick(AdapterView<?> adapterView, View view, int position, long id){
		
		// toggle the layout state if in long click
		if(inLongClick){			//关掉底部菜单键就要修改一系列按钮的状态
			
			ListView listView = (ListView)adapterView;
			WordUnit wordunit = (WordUnit) listView.getItemAtPosition(position);
			String headWord = wordunit.getHeadWord();
			// Unboxing this entry requires checkedMap to hold every headword shown; selecting
			// stores the row position in checkedIndex, and deselecting removes it.
			if (listAdapter.checkedMap.get(headWord)){
				//当该项被选中时
				listAdapter.checkedMap.put(headWord, false);
				checkedIndex.remove(headWord);
				view.setBackgroundColor(this.getActivity().getResources().getColor(R.color.transparent));
				deleteNum--;
			}else{
				listAdapter.checkedMap.put(headWord, true);
				checkedIndex.put(headWord, position);				//不存在就添加
				//更改list的背景色
				view.setBackgroundColor(this.getActivity().getResources().getColor(R.color.setting_selected));
				deleteNum++;
			}
			//设置删除叉号上的数字
			delnum.setText(deleteNum+"");
			
			//如果刚才执行完deleteNum = 0了，长按状态应该关闭。
			if(deleteNum == 0){
				// Deselecting the last selected row closes selection mode: select one row, tap it
				// again, and the count goes from 1 to 0.
				toggleContextMenu(false);
				listAdapter.initMap();
			}
			//如果刚才关闭了，但delterNum = 1，还要把编辑按钮打开
			else if(deleteNum == 1){
				editfooter.setVisibility(View.VISIBLE);
			}else{
				editfooter.setVisibility(View.INVISIBLE);
			}
			
		} else {					//进入查词界面
			
			ListView listView = (ListView)adapterView;
			WordUnit wordunit = (WordUnit) listView.getItemAtPosition(position);
			//如果没有进入长按，这里显示该单词的详细释义
			
			//set JumpFromWordlist signal
			MainFragment.JumpFromWordlist = true;
			MainFragment.UserNote = wordunit.getUserNote();
			String headWord = wordunit.getHeadWord();
			MainFragment mainfrag = new MainFragment();
			mainfrag.searchWord = headWord;
			mainfrag.position = position;
			//带数据返回MainFragment
			getFragmentManager().beginTransaction().replace(R.id.activity_blank, mainfrag, "main").commit();
		}
	}
	
	private List<WordUnit> getCleanWordList(List<WordUnit> list){			//过滤掉已标记删除的单词
		// Returns a new list and leaves the notebook's own list untouched; an empty input gives an
		// empty list.
		List<WordUnit> resList = new ArrayList<WordUnit>();
		for (WordUnit word : list){
			if (!word.isDeletedFlag())
				resList.add(word);
		}
		return resList;
	}
	
	private void onWordlistChanaged() {
		// Redraws the rows and shows the empty prompt when no words remain, such as after the last
		// one is deleted.
		listAdapter.notifyDataSetChanged();
		
		// in case of empty wordlist
		if (wordlist.size() == 0)
			emptyPrompt.setVisibility(View.VISIBLE);
		else
			emptyPrompt.setVisibility(View.GONE);
	}
	
}

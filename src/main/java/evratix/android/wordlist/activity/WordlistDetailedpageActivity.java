/*
 * Shows the words of one notebook as a list, with sorting, a definition toggle, and a long-press
 * selection mode for deleting or editing words. onCreate takes the notebook from WordListProxy,
 * then builds the edit dialog, the views, the list data and the sort menu. The wordlist field is
 * the same list instance the adapter renders, so every change is made in place and followed by
 * onWordlistChanaged. Scroll position and the definition toggle are saved per notebook GUID in
 * ExtraSettingUtil across onPause and onResume. Edits mark the list dirty, and onStop commits the
 * changes through the proxy.
 */
package evratix.android.wordlist.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.module.personalization.LocaleHelper;
import evratix.android.utility.ComponentCommunicationUtility;
import valnevia.android.util.ExtraSettingUtil;
import evratix.android.wordlist.WordListProxy;
import evratix.android.wordlist.adapter.WordListDetailAdapter;
import valnevia.android.util.SortUtil;
import evratix.android.utility.TimeUtility;
import valnevia.android.component.SortMenu;
import evratix.wordlist.R;

import zendezo.android.instrumentation.InstrumentationLogger;
import valnevia.android.instrumentation.LoggerWithQuasar;
import zendezo.android.instrumentation.SendingCondition;
import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.WordUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class WordlistDetailedpageActivity extends Activity 
{
	
	/** List Data */
	private List<WordUnit> wordlist = new ArrayList<WordUnit>();
	private NotebookUnit notebook = null ; 
	/**
	 * True for a built-in notebook: long-press selection is disabled and the sort menu offers only
	 * the two alphabetical orders.
	 */
	private boolean isBuildin = false; 
	
	/** Layout and View */
	private WordListDetailAdapter listAdapter;
	private ListView list;
	
	private RelativeLayout actionBar;
	private TextView barTitle;
	private TextView toggleExp;
	
	private RelativeLayout delheader;
	private TextView deleteWordNum;
	private LinearLayout footerLayout;
	private TextView delfooter;
	private TextView editfooter;
	private TextView emptyPrompt;
	private SortMenu menu;
	//Edit Dialog View 
	private AlertDialog editDialog; 
	private TextView editWord_headword;
	private TextView editWord_def;
	private TextView editWord_note;
	

	/** Temp Object */
	private boolean inLongClick = false;
	/**
	 * Number of words currently selected in selection mode; it is shown in the header and sets
	 * whether the edit footer appears.
	 */
	private int deleteNum = 0 ; 
	private String NotebookTitle = ""; 
	private ExtraSettingUtil mSettingUtil = null;
	
	/**
	 * First visible row, restored from the "-firstItem" setting in onResume.
	 */
	public int position = 0 ;  

	boolean isWordListDirty = false;
	
	WordListProxy mWordListProxy = null;
	private InstrumentationLogger mLogger = null;
	/**
	 * Maps the headword of each selected word to its row position; showEditDialog and the OK
	 * button read the first entry as the word to edit.
	 */
	private Map<String,Integer> checkedIndex = new HashMap<String,Integer>();
	private String guid = null;

	/** LifeCycle */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LocaleHelper.applyLocale(this);
		setContentView(R.layout.wordlist_detail);
		mLogger = InstrumentationLogger.getInstance(this);
		
		// The proxy's lastnotebook must already be set before this activity starts, because the
		// notebook is taken from it rather than from the intent.
		mWordListProxy = WordListProxy.getInstance(this) ; 
		
		// The intent must carry extras, since getBoolean is called on them directly.
		Bundle data = getIntent().getExtras() ; 
		boolean isBuiltIn = data.getBoolean("IsBuiltIn");
		this.isBuildin = isBuiltIn;
		
		notebook = mWordListProxy.lastnotebook;
		guid = notebook.getGUID();
		
		mSettingUtil = new ExtraSettingUtil(this); 
		// initView must run before initListData, which writes to barTitle and calls the adapter
		// and emptyPrompt that initView creates.
		buildEditDialog();
		initView();
		initListData();
		initSortMenu();
	}

	@Override
	protected void onStart() 
	{
		super.onStart(); 
		LoggerWithQuasar.getInstance().onStart(this);
	}
	
	@Override
	public void onResume() 
	{
		
		// Parsing works because initListData has already seeded "-firstItem" with "0" and
		// "-showExp" with "true" for this GUID.
		this.position = Integer.parseInt(mSettingUtil.getSettingValue(guid+"-firstItem"));
		this.list.setSelection(position);
	    
		// The saved toggle state is restored into the adapter, and the label is set to match it.
		this.listAdapter.toggleExp = Boolean.parseBoolean(this.mSettingUtil.getSettingValue(guid+"-showExp")) ; 
		if(listAdapter.toggleExp)
		{
			this.toggleExp.setText("隐藏释义");
		}
		else 
		{
			this.toggleExp.setText("显示释义");
		}
		
		super.onResume();
	}

	@Override
	public void onPause() 
	{
		// Saves the scroll position and the toggle state under this notebook's GUID so onResume
		// can restore them.
		int firstItemIndex = this.list.getFirstVisiblePosition();
		this.mSettingUtil.putSettingValue(guid+"-firstItem",String.valueOf(firstItemIndex));
		System.err.println("onPause:  "+firstItemIndex+ "   "+this.mSettingUtil.putSettingValue(guid+"-firstItem",String.valueOf(firstItemIndex)));
		this.mSettingUtil.putSettingValue(guid+"-showExp", String.valueOf(this.listAdapter.toggleExp));
		mLogger.SubmitPendingLogs(SendingCondition.AnyNetwork);
		super.onPause();
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		LoggerWithQuasar.getInstance().onStop();
		// Only the edit dialog's OK button sets this flag, so a visit with no edits commits
		// nothing here.
		if(this.isWordListDirty)
		{
			WordListProxy.getInstance(this).CommitWordListsChanges();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
	}


	/** Data operation */
	private void initListData()
	{
		
		// Seeds defaults on first visit to this notebook, so the Integer and Boolean parsing in
		// onResume never sees a missing value.
		if(!this.mSettingUtil.checkSettingExistence(guid+"-firstItem"))
		{
			this.mSettingUtil.putSettingValue(guid+"-firstItem", "0");
		}
		if(!this.mSettingUtil.checkSettingExistence(guid+"-showExp"))
		{
			this.mSettingUtil.putSettingValue(guid+"-showExp", "true");
		}
		
		wordlist.clear();
		// Copies only words not flagged as deleted; the notebook's own list keeps every entry.
		wordlist.addAll(getCleanWordList(notebook.getWords()));
		this.NotebookTitle = notebook.getDisplayName();
		
		this.barTitle.setText(NotebookTitle);
		
		int order = 0 ; 
		// The sort order is stored under one key for all notebooks, unlike the per-GUID keys
		// above, and defaults to 0 (A to Z).
		if(!this.mSettingUtil.checkSettingExistence("wordlistorder"))
		{
			this.mSettingUtil.putSettingValue("wordlistorder", String.valueOf(order));
		}
		else 
		{
			order = Integer.parseInt(this.mSettingUtil.getSettingValue("wordlistorder"));
		}
		initOrder(order);
		
		onWordlistChanaged();
		
		this.listAdapter.initMap();
	}
	

	/**
	 * Menu indices line up with initOrder and the listener's switch: 0 and 1 are alphabetical, 2
	 * and 3 are by date.
	 */
	private void initSortMenu()
	{
		List<String> itemlist = new ArrayList<String>();
		itemlist.add("由A-Z排序");
		itemlist.add("由Z-A排序");
		itemlist.add("由新到旧");
		itemlist.add("由旧到新");
		// Built-in notebooks have no dates, so only the alphabetical orders apply
		if(isBuildin)
		{
			// With only indices 0 and 1 shown, a built-in notebook can never pick a date order
			// from this menu.
			itemlist = itemlist.subList(0, 2);
		}
		
		SortMenu.OnItemClickListener listener = new SortMenu.OnItemClickListener()
		{
			@Override
			public void onItemClick(int index) 
			{
				// The index is saved before sorting, so the next opening of any notebook uses this
				// order.
				mSettingUtil.putSettingValue("wordlistorder",String.valueOf(index));
				switch(index)
				{
					case 0:
						SortUtil.SortListByChar(wordlist, true) ;
						break ;
						
					case 1:
						SortUtil.SortListByChar(wordlist, false) ;
						break ;
					case 2:
						SortUtil.SortListByDate(wordlist, true) ;
						break ;
						
					case 3:
						SortUtil.SortListByDate(wordlist, false) ;
						break ;
				}
				onWordlistChanaged();
				// initMap is skipped for built-in notebooks, which never enter selection mode.
				if(!isBuildin)
					listAdapter.initMap();
			}
		};
		menu = new SortMenu(this,itemlist,listener);
	}
	
	/**
	 * Sorts wordlist in place by the stored index; any value outside 0 to 3 matches no case and
	 * leaves the order unchanged.
	 */
	private void initOrder(int index)
	{
		switch(index)
		{
			case 0:
				SortUtil.SortListByChar(wordlist, true) ;
				break ;
				
			case 1:
				SortUtil.SortListByChar(wordlist, false) ;
				break ;
			case 2:
				SortUtil.SortListByDate(wordlist, true) ;
				break ;
				
			case 3:
				SortUtil.SortListByDate(wordlist, false) ;
				break ;
		}
	}

	
	
	/** Control */
	private void initView()
	{
		//OutSide 
		actionBar = (RelativeLayout)findViewById(R.id.wordlist_detailbar);
		list = (ListView)findViewById(R.id.wordlist_detaillist) ; 
		toggleExp = (TextView)findViewById(R.id.toggle_exp);

		//In ActionBar
		barTitle = (TextView)actionBar.findViewById(R.id.wordlist_title);
		barTitle.setText(NotebookTitle);
		ImageButton moreBtn = (ImageButton)actionBar.findViewById(R.id.btn_sort);
		moreBtn.setVisibility(View.VISIBLE);
		LinearLayout backBtn = (LinearLayout)actionBar.findViewById(R.id.ll_btnback);

		
		//In-LongClick then AppearView
		delheader = (RelativeLayout)findViewById(R.id.wordlist_delheader);
		footerLayout = (LinearLayout)findViewById(R.id.wordlist_footer);
		delfooter = (TextView)findViewById(R.id.wordlist_footer_del);
		editfooter = (TextView)findViewById(R.id.wordlist_footer_edit);
		//In-LongClick
		ImageButton delback = (ImageButton)findViewById(R.id.delheader_back);
		deleteWordNum = (TextView)findViewById(R.id.delheader_num);
		
		// The adapter gets the wordlist field itself, which is why later code refills it in place.
		listAdapter = new WordListDetailAdapter(wordlist, this) ; 
		list.setAdapter(listAdapter);
		

		if(this.position>0)
		{
			list.setSelectionFromTop(this.position, 0);
		}
		
		emptyPrompt = (TextView)findViewById(R.id.wordlist_nowordprompt);
		
		
		//Setlistener
		delback.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				toggleContextMenu(false);
				listAdapter.initMap();
				checkedIndex.clear();
				onWordlistChanaged();
			}
		});
		
		delfooter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				final android.app.AlertDialog.Builder builder;
                
                builder = new AlertDialog.Builder(WordlistDetailedpageActivity.this);
                builder.setIcon(R.drawable.icon_gray);
                // The title includes deleteNum, the current selection count.
                builder.setTitle("删除"+deleteNum+"个单词？");
                
                builder.setNegativeButton("取消", 
                        new DialogInterface.OnClickListener() {  
                            @Override  
                            public void onClick(DialogInterface dialog, int whichButton) {  
                                dialog.cancel();  
                            }  
                        });  
                
                builder.setPositiveButton("确认", 
                        new DialogInterface.OnClickListener() {  
                            @Override  
                            public void onClick(DialogInterface dialog, int whichButton) {  
                               // Deletion only happens on confirmation; cancelling leaves the
                               // selection and the mode as they are.
                               deleteWords();
                            }  
                        });  
                
                builder.show();
			}
		});
		
		editfooter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Editing needs exactly one selected word; with zero or several selected, the
				// click does nothing.
				if(checkedIndex.size()==1)
                {
					mLogger.addClickEvent("showEditDialog");
					LoggerWithQuasar.getInstance().addClickEvent("showEditDialog");
                	showEditDialog();
                }
			}
		});
		
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) 
			{
				// Built-in lists ignore long presses, and a long press while already selecting
				// does nothing extra.
				if((!isBuildin)&&(!inLongClick))
				{
					// The counter is reset before the pressed row is processed, so the first
					// selection brings it to 1.
					deleteNum = 0 ; 
					deleteWordNum.setText("" + deleteNum);
			
					//Toggle View
					toggleContextMenu(true);
					//Process this ItemClick Event.
					performItemClick(adapterView, view, position, id) ; 
				}
				// Returning true marks the long press as handled.
				return true;
			}
		});
		

		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
			{
				performItemClick(adapterView, view, position, id) ;
			}
		});
		
		
		toggleExp.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				listAdapter.toggleExp = !listAdapter.toggleExp;
				onWordlistChanaged();
				if(listAdapter.toggleExp)
				{
					toggleExp.setText("隐藏释义");
				}
				else 
				{
					toggleExp.setText("显示释义");
				}
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				 ((Activity)WordlistDetailedpageActivity.this).finish();
			}
		});
		
		moreBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				menu.showAsDropDown(v);
			}
		});
		
		// Hide the toggle button while scrolling down the list, show it again when scrolling up
		list.setOnTouchListener(new View.OnTouchListener()
		{
			// Example: pressing at raw Y 500 and moving to 450 gives delta -50, so the button is
			// hidden; moving back to 520 gives +20 and shows it.
			int curY = 0 ;
			int downY = 0 ;
			int delta = 0 ;
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(!inLongClick)
				{
					curY = (int)event.getRawY();
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							downY = curY ;
							break ;
						case MotionEvent.ACTION_MOVE:
							delta = curY-downY ;
							if(delta<0) 
							{
								toggleExp.setVisibility(View.GONE);
							}
							else 
							{
								toggleExp.setVisibility(View.VISIBLE);
							}
							break ;
						default:
							break ;
					}
					
				}
				// Returning false leaves the touch to the list, so it still scrolls and reacts to
				// clicks.
				return false;
			}
		});
	}
	
	
	

	private void showEditDialog()
	{
		// Precondition: checkedIndex holds exactly one entry, which the edit footer's handler
		// checks.
		WordUnit wu = wordlist.get(checkedIndex.entrySet().iterator().next().getValue());
		editWord_headword.setText(wu.getHeadWord());
		editWord_def.setText(wu.getQuickDefinition());
		editWord_note.setText(wu.getUserNote());
		
		editDialog.show();
		
	}
	


	private void buildEditDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true) ; 
		editDialog = builder.create();
		
		// The layout is inflated once and reused; showEditDialog only refills its text fields
		// before each show.
		View root = getLayoutInflater().inflate(R.layout.wordlist_item_edit, null);
		editWord_headword = (TextView)root.findViewById(R.id.wordlist_headword_text);
		editWord_def = (TextView)root.findViewById(R.id.wordlist_def_text);
		editWord_note = (TextView)root.findViewById(R.id.wordlist_note_text);
		Button ok = (Button)root.findViewById(R.id.wordlist_action_ok);
		
		ok.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Save the edited word, refresh the view and clear the checked map and index.
				int index = checkedIndex.entrySet().iterator().next().getValue();
				// The stored position indexes wordlist, so it must not have been re-sorted or
				// refilled since the word was selected.
				WordUnit wu =wordlist.get(index); 
				// Only the definition and the note are written back; the headword field is shown
				// but never saved.
				wu.setQuickDefinition(editWord_def.getText().toString().trim());
				wu.setUserNote(editWord_note.getText().toString().trim());
				wu.setLastModefiedTime(TimeUtility.getLocalTimestamp());
				
				
				toggleContextMenu(false);
				listAdapter.initMap();
				listAdapter.notifyDataSetChanged();
				checkedIndex.clear();
				
				updateNotebook(wu);
				// Makes onStop commit the word list changes through the proxy.
				isWordListDirty=true;
				editDialog.hide();
				mLogger.addClickEvent("editDone");
				LoggerWithQuasar.getInstance().addClickEvent("editDone");
			}
		});
		
		
		Button cancel = (Button)root.findViewById(R.id.wordlist_action_cancel);
		cancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				editDialog.hide();
			}
		});
		
		editDialog.setView(root,0,0,0,0);
	}

	
	
	
	//更新数据模型
	private void updateNotebook(WordUnit wu)
	{
		if(wu==null)
			return;
		// Only the default notebook is updated here, whatever notebook this page shows.
		NotebookUnit defaultNotebook = (mWordListProxy.getNotebookUnitByGUIDFromMemory(mWordListProxy.getDefaultNotebookGUID()));
		
		for(int i = 0 ; i < defaultNotebook.Words.size() ; i++)
		{
			// Headwords are compared case-insensitively; the first match is replaced by the edited
			// unit, which moves it to the end of the list.
			if(defaultNotebook.Words.get(i).getHeadWord().equalsIgnoreCase(wu.getHeadWord()))
			{
				defaultNotebook.Words.remove(i);
				defaultNotebook.Words.add(wu);
				// The proxy is marked dirty only on a match; if no entry shares the headword,
				// nothing changes.
				mWordListProxy.setDirty(true);
				
				return; 
			}
		}
		
	}
	
	
	
	
	/** Control When In LongClick */

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	 {
		 boolean consumed = false ; 
		 
		 // In selection mode any key leaves the mode and is not passed to the default handling, so
		 // Back does not close the page.
		 if(inLongClick)
		 {
			 toggleContextMenu(false);
			 listAdapter.initMap();
			 listAdapter.notifyDataSetChanged();
			 checkedIndex.clear();
		 }
		 else 
		 {
			 consumed = super.onKeyDown(keyCode, event); 
		 }
		 return consumed ; 
	 }

	 /**
	  * inLongClick is set here, and only here, so every path into or out of selection mode must
	  * pass through this method.
	  */
	 private void toggleContextMenu(boolean show)
	 {
		 if(show)
		 {
			 delheader.setVisibility(View.VISIBLE);
			 footerLayout.setVisibility(View.VISIBLE);
			 toggleExp.setVisibility(View.INVISIBLE);
			 actionBar.setVisibility(View.INVISIBLE);
			 inLongClick = true ;
		 }
		 else 
		 {
			 delheader.setVisibility(View.INVISIBLE);
			 footerLayout.setVisibility(View.INVISIBLE);
			 toggleExp.setVisibility(View.VISIBLE);
			 actionBar.setVisibility(View.VISIBLE);
			 inLongClick = false ;
		 }
	 }
	 
	//Delete Words 
	private void deleteWords()
	{
		// The callback form of getInstance is used; the list is rebuilt only after the proxy
		// instance is delivered.
		WordListProxy.getInstance(this,new WordListProxy.WordlistCallback() {
			
			@Override
			public void getInstanceCompleted(WordListProxy instance) {
				// Words checked in the adapter's map are marked as deleted in the notebook rather
				// than removed, so the filtered refill below drops them.
				instance.MarkWordsDeleteByMap(listAdapter.checkedMap,notebook); 
				
				wordlist.clear();
				wordlist.addAll(getCleanWordList(notebook.getWords()));
				listAdapter.initMap();
				checkedIndex.clear();
				onWordlistChanaged();
				toggleContextMenu(false);
			}
		});
	}
	
	private void performItemClick(AdapterView<?> adapterView, View view,
			int position, long id) 
	{
		if(inLongClick)
        {
            // Modify the count.
			ListView listView = (ListView) adapterView;
			WordUnit wordunit = (WordUnit)listView.getItemAtPosition(position);

			//Check The Selected Item.
			String headWord = wordunit.getHeadWord();
			// Assumes initMap has put an entry for every headword; a click flips the entry and
			// updates checkedIndex and the counter to match.
			if(listAdapter.checkedMap.get(headWord).booleanValue())
			{
			  listAdapter.checkedMap.put(headWord, false);
			  checkedIndex.remove(headWord);
			  view.setBackgroundColor(getResources().getColor(R.color.transparent));
			  deleteNum-- ;
			}
			else 
			{
				listAdapter.checkedMap.put(headWord, true);
				checkedIndex.put(headWord,position);
				view.setBackgroundColor(getResources().getColor(R.color.setting_selected));
				deleteNum++ ;
			}
			deleteWordNum.setText("" + deleteNum);
			// Example: selecting two words gives 2 and hides the edit footer; deselecting one
			// gives 1 and shows it again; deselecting the last gives 0 and leaves selection mode.
			if((deleteNum==0))
			{
				toggleContextMenu(false);
				listAdapter.initMap();
			}
			else if(deleteNum==1)
			{
				editfooter.setVisibility(View.VISIBLE);
			}
			else 
			{
				editfooter.setVisibility(View.INVISIBLE);
			}
        }
        else 
        {
        	ListView listView = (ListView) adapterView;
    		WordUnit wordunit = (WordUnit)listView.getItemAtPosition(position);

    		//In Activity Jump
    		ComponentCommunicationUtility componentCommunicationUtility = ComponentCommunicationUtility.getInstance();
    		
    		// Outside selection mode a tap only passes the headword to the registered launch
    		// listener; if none is set, nothing happens.
    		if ( componentCommunicationUtility.onActivityLaunch != null )
    		{
    			componentCommunicationUtility.onActivityLaunch.ActivityLaunchEvent(wordunit.getHeadWord());
    		}
		}
	}
	
	/**
	 * Returns a new list, so clearing wordlist afterwards never touches the notebook's own word
	 * list.
	 */
	private List<WordUnit> getCleanWordList(List<WordUnit> list)
	{
		List<WordUnit> resList = new ArrayList<WordUnit>();
		for(WordUnit word : list)
		{
			if(!word.isDeletedFlag())
			{
				resList.add(word);
			}
		}
		return resList;
	}
	
	/**
	 * Must be called after each change to wordlist so the adapter redraws and the empty-list
	 * prompt shows only when no words are left.
	 */
	private void onWordlistChanaged()
	{
		this.listAdapter.notifyDataSetChanged();
		if(this.wordlist.size()==0)
		{
			emptyPrompt.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyPrompt.setVisibility(View.GONE);
		}
			
	}
}

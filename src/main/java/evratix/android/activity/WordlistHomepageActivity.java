/*
 * Shows the user's word notebooks, daily-sentence and sample-sentence collections and the built-in
 * word lists, choosing which sections appear from the NB_Type intent extra. Each section is a
 * MyListView whose adapter wraps an ArrayList owned by this activity; getNotebooksLoaded refills
 * those lists in place from NotebookManager and SentenceBookManager, on resume and after deletes
 * or syncs. A tap loads the chosen book on a worker thread into the manager's lastNotebook or
 * lastBook field and then opens a detail activity. A long press offers set-default, rename and
 * delete. startSync checks the network and login, saves dirty data and calls sync, whose callbacks
 * clear the syncing flag, reload the data and switch between the progress bar and the sync button.
 */
package evratix.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.adapter.WordListAdapter;
import evratix.android.adapter.WordOpenSource;
import evratix.android.widget.SyncController;
import evratix.android.widget.NotebookSyncManager;
import evratix.android.widget.NotebookManager;
import evratix.android.widget.CloudSync;
import evratix.android.module.login.activity.loginActivity;
import evratix.android.module.login.model.LoginManager;
import evratix.android.module.personalization.LocaleHelper;
import evratix.android.module.sentence.SentenceBook;
import evratix.android.module.sentence.SentenceBookListAdapter;
import evratix.android.module.sentence.SentenceBookManager;
import evratix.android.module.sentence.SentenceSync;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.DateUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;
import evratix.android.utility.NotebookStorage;
import evratix.android.view.MyListView;

import valnevia.android.analytics.AnalyticsEvent;
import valnevia.android.analytics.StatsManager;
import valnevia.android.analytics.GuidGenerator;
import valnevia.android.wordlist.obj.NotebookUnit;

import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WordlistHomepageActivity extends BaseActivity
{
	/**
	 * Live SDK client and session, held only so the accessors at the end of the class can return
	 * what was set through them.
	 */
	private LiveAuthClient authClient;
	private LiveConnectClient connectClient;
	private LiveConnectSession session;
	
	//my word list 
	WordListAdapter notebookAdapter;
	//built in word list
	WordListAdapter builtInAdapter;
	
	// daily sentence
	SentenceBookListAdapter dailySentenceAdapter;
	// sample sentence
	SentenceBookListAdapter sampleSentenceAdapter;
	
	//my word list layout
	MyListView notebookListView;
	
	//built in word list layout	
	MyListView builtInListView;

	// my daily sentence list
	MyListView dailySentenceListView;

	// sample sentence list
	MyListView sampleSentenceListView;

	LinearLayout unusedLayout;
	LinearLayout unusedLayout2;
	
	ImageView headerImage;
	LinearLayout unusedLayout3;

	TextView headerTitle;
	TextView notebookTitle;
	TextView builtInTitle;

	// my daily sentence tittle
    TextView dailySentenceTitle;
	
    //sample sentence title
    TextView sampleSentenceTitle;
    
	//my word list
	List<NotebookUnit> notebooks = null;
	// daily and sample sentence collections
	List<SentenceBook> dailySentences = null;
	/**
	 * Like the other backing lists, this stays null unless its setup method runs.
	 * getNotebooksLoaded skips null lists, so sections not built for the current listType are
	 * never filled.
	 */
	List<SentenceBook> sampleSentences = null;
	//built in word list
	List<NotebookUnit> builtInNotebooks = null;

	/**
	 * The progress bar and the sync button layout are shown in turn: the bar while a sync runs,
	 * the button otherwise. startSync, the sync callbacks, initViews and onResume all set both
	 * together.
	 */
	ProgressBar syncProgressBar = null;
	TextView syncLabel = null;
	LinearLayout syncLayout = null;
	
	private ProgressDialog progressDialog;
	private PopupWindow popupWindow;
	private ImageButton menuButton;

	private StatsManager preferences = null;
	/**
	 * Set true by startSync just before sync(). Every sync callback sets it back to false.
	 * initViews and onResume read it to decide which of the bar and the button to show.
	 */
	private boolean syncing = false;
	/**
	 * Reset to 0 at the start of each sync(). The notebook onSuccess and the sentence onSynced
	 * callbacks each add one. The completion toast for a user-started sync shows only when this
	 * count equals 3.
	 */
	private int syncCount;
	/**
	 * Timestamps taken just before each cloud sync starts. trackNotebookSync and trackSentenceSync
	 * subtract them to log how long the sync took.
	 */
	private long notebookSyncStart;
	private long sentenceSyncStart;

	private LoginManager loginManager;

	/**
	 * Parameter key and values attached to the sync dwell-time events.
	 */
	private static String STATUS_KEY = "status";
	private static String SUCCEED = "succeed";
	private static String FAIL = "fail";

	SyncController syncHelper = null;

	/**
	 * Any value other than 1 or 2 takes the default branch in initViews and onResume.
	 */
	private  int listType = 0; //0 = default; 1 = my collection; 2 = built in 

	/**
	 * Built on the main thread while the activity is constructed, so handleMessage runs on that
	 * thread. The item-click worker threads send it an empty message when the chosen book is null,
	 * so the error toast is shown from the UI thread.
	 */
	private Handler errorHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Toast.makeText(WordlistHomepageActivity.this, "数据解析失败,请退出重新再试",
					Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		// The locale is applied before setContentView so the inflated layout and the strings read
		// in initViews use it.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LocaleHelper.applyLocale(this);
		setContentView(R.layout.wordlist_home);

		NotebookSyncManager.getInstance(this);
		preferences = StatsManager.getInstance(this);
		
        //get user collection and built-in wordlist
        listType = getIntent().getIntExtra("NB_Type", 0);
        
		loginManager = LoginManager.getInstance(this);
		// Any login status change starts a quiet sync (user=false), so no completion toast
		// appears. The add-book dialogs below call notifyListener(1) on this same LoginManager
		// instance.
		loginManager.listener = new LoginManager.LoginListener()
		{
			@Override
			public void onStatusChanged(int status)
			{
				sync(false);
			}

			@Override
			public void onSignOut()
			{
			}
		};
		
		// The views must exist before the sync check below, because startSync shows and hides
		// syncProgressBar and syncLayout.
		initViews();
		String sync = getIntent().getStringExtra("sync");
		// Only a case-insensitive "true" starts a sync. A missing extra or any other text skips
		// it.
		if (sync != null && sync.equalsIgnoreCase("true"))
		{
			startSync(false);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Builds the user's notebook section inside the given container. It sets the title, wires the
	 * add button to a name dialog, attaches an adapter to an empty list that getNotebooksLoaded
	 * fills later, and installs the tap and long-press handlers.
	 */
	private void setupNotebookList(LinearLayout wordlist)
	{
		notebookTitle = (TextView) wordlist.findViewById(R.id.mywordlist_title);
		notebookTitle.setText(NotebookManager.getInstance(this).getWordLabel());
		notebookListView = (MyListView) wordlist.findViewById(R.id.mywordlist_list);
		
		// Every section container uses the same child ids, so each lookup is scoped to the
		// container passed in rather than to the whole activity.
		LinearLayout addNoteBook = (LinearLayout) wordlist.findViewById(R.id.btn_addNotebook);
		addNoteBook.setVisibility(View.VISIBLE);
		addNoteBook.getChildAt(0).setBackgroundResource(R.drawable.btn_add);
		addNoteBook.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final EditText editText = new EditText(WordlistHomepageActivity.this);
				editText.setSingleLine();
				editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				// After 500 ms, gaining focus toggles the soft keyboard on and losing focus hides
				// it from the dialog's window. The delay gives the dialog time to attach the field
				// to a window first.
				editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
				{
					@Override
					public void onFocusChange(View v, boolean hasFocus)
					{
						// 0.5s延迟显示或隐藏键盘
						new Handler().postDelayed(new Runnable()
						{
							public void run()
							{
								InputMethodManager imm = (InputMethodManager) editText
										.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);
								if (hasFocus == true)
								{
									imm.toggleSoftInput(0,
											InputMethodManager.HIDE_NOT_ALWAYS);
								}
								else
								{
									imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
								}
							}

						}, 500);
					}
				});
				new AlertDialog.Builder(WordlistHomepageActivity.this).setTitle("新建单词收藏").setView(editText).setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						String name = editText.getText().toString();
						Log.i("WordList", name);
						// toString never returns null, so only empty input is rejected. The dialog
						// still closes without creating anything.
						if(name!=null && !name.isEmpty())
						{
							// The new notebook gets a fresh GUID. It is stored through
							// NotebookManager and also appended to the local list, so it appears
							// right away without waiting for a reload.
							String GUID = GuidGenerator.generateGuid();
							NotebookUnit newNotebook = new NotebookUnit(GUID,editText.getText().toString(),false,false,false,0);
							NotebookManager.getInstance(WordlistHomepageActivity.this).addNotebook(newNotebook);
							notebooks.add(newNotebook);
							notebookAdapter.notifyDataSetChanged();
							LoginManager.getInstance(WordlistHomepageActivity.this).notifyListener(1);
							UmengEvents.logEvent(null, WordlistHomepageActivity.this, UmengEvents.addUserList);
						}
					}
				}).show();
			}
		});

		// The adapter keeps a reference to this list. getNotebooksLoaded clears and refills the
		// same object rather than replacing it, so that reference stays valid.
		notebooks = new ArrayList<NotebookUnit>();
		notebookAdapter = new WordListAdapter(notebooks, this,
				WordOpenSource.WORDLISTHOMEPAGE, this.getResources());
		notebookListView.setAdapter(notebookAdapter);
		notebookListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int position, final long id)
			{
				// The spinner covers the load on a worker thread. The thread looks the notebook up
				// by the tapped position in the manager's own list, which assumes the same order
				// as the local list; getNotebooksLoaded copies it in that order.
				final ProgressDialog dialog = ProgressDialog.show(WordlistHomepageActivity.this,
						"加载中", "生词本加载中", true);
				new Thread(new Runnable()
				{
					public void run()
					{
						NotebookManager mgr = NotebookManager
								.getInstance(WordlistHomepageActivity.this);
						// The notebook is passed to the detail page through the manager's
						// lastNotebook field, not through the intent. The intent carries only
						// IsBuiltIn=false.
						mgr.lastNotebook = mgr.getNotebooks().get(position);
						dialog.dismiss();

						// A null entry shows the error toast through errorHandler instead of
						// opening the detail page.
						if (mgr.lastNotebook == null)
						{
							errorHandler.sendEmptyMessage(0);
						}
						else
						{
							Intent intent = new Intent(WordlistHomepageActivity.this,
									WordlistDetailedpageActivity.class);
							intent.putExtra("IsBuiltIn", false);

							UmengEvents.logEvent(null, WordlistHomepageActivity.this, UmengEvents.myListClick);
							startActivity(intent);
						}
					}
				}).start();

				// This runs on the UI thread while the worker thread loads. It logs the number of
				// user lists and the total word count. For example, three notebooks holding 10, 0
				// and 5 words log myListCount "3" and wordCount "15".
				StatsManager.getInstance(WordlistHomepageActivity.this).logClick(AnalyticsEvent.myListClick);

				NotebookManager mgr = NotebookManager
						.getInstance(WordlistHomepageActivity.this);
				int listCount = mgr.getNotebooks().size();
				int wordCount = 0;
				for (int i = 0; i < listCount; i++)
				{
					wordCount+= mgr.getNotebooks().get(i).getWordCount();
				}
				StatsManager.getInstance(WordlistHomepageActivity.this).logRawLog("myListCount",
						String.valueOf(listCount));
				StatsManager.getInstance(WordlistHomepageActivity.this).logRawLog("wordCount",
						String.valueOf(wordCount));
			}
		});
		
		// The menu depends on two tests: whether the entry's GUID is "1000" and whether it is the
		// default. "1000" as default gives no menu. "1000" not default gives only set-default.
		// Another default gives rename and delete. Any other gives all three. The handler returns
		// true so the long press is consumed and no tap follows.
		notebookListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				final NotebookManager mgr = NotebookManager
						.getInstance(WordlistHomepageActivity.this);
				// The notebook comes from the manager's list, while the "1000" test below reads
				// the local list at the same position. Both follow the same order after
				// getNotebooksLoaded.
				final NotebookUnit notebook = mgr.getNotebooks().get(position);
				final String defaultGUID = mgr.getDefaultGuid();
				if (notebook == null)
					return true;
					
				final String[] what;

				// 1000号生词本不能重命名或删除
				if (notebooks.get(position).getGUID()
						.equals("1000")
						&& notebook.getGUID().equals(defaultGUID))
				{
					what = new String[]
					{};
				}
				else if (notebooks.get(position).getGUID()
						.equals("1000")
						&& !notebook.getGUID().equals(defaultGUID))
				{
					what = new String[]
					{ "设为默认生词本" };
				}
				else if (notebook.getGUID().equals(defaultGUID))
				{
				
					what = new String[]
					{ "重命名", "删除" };
				}
				else
				{
					what = new String[]
					{ "设为默认生词本", "重命名", "删除" };
				}

				// An empty option array, the default "1000" notebook, opens no dialog at all.
				if (what != null && what.length > 0)
				{
					final int size = what.length;
					new AlertDialog.Builder(WordlistHomepageActivity.this).setItems(what,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int selector)
								{
									// If only two items, the first one means
									// "rename"
									if (size == 2)
										selector++;
									switch (selector)
									{
									case 0: // setas default
									{
										// The notebook is flagged, its GUID is stored as the
										// manager's default, and the adapter is told the GUID so
										// it can mark that row.
										notebook.setIsDefault(true);
										mgr.setDefaultGuid(notebook.getGUID());
										
										notebookAdapter.setCurrentGuid(notebook.getGUID());
										notebookAdapter.notifyDataSetChanged();
										break;
									}
									case 1: // rename
									{
										// A rename dialog
										final EditText editText = new EditText(WordlistHomepageActivity.this);
										editText.setText(notebook.getDisplayName());
										editText.setSingleLine();
										editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
										// The current name is selected, so typing replaces it
										// instead of appending.
										editText.setSelectAllOnFocus(true);
										editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
										{
											@Override
											public void onFocusChange(View v,
													boolean hasFocus)
											{
												// 0.5s延迟显示或隐藏键盘
												new Handler().postDelayed(
														new Runnable()
														{
															public void run()
															{
																InputMethodManager imm = (InputMethodManager) editText
																		.getContext()
																		.getSystemService(
																				Context.INPUT_METHOD_SERVICE);
																if (hasFocus == true)
																{
																	imm.toggleSoftInput(
																			0,
																			InputMethodManager.HIDE_NOT_ALWAYS);
																}
																else
																{
																	imm.hideSoftInputFromWindow(
																			editText.getWindowToken(),
																			0);
																}
															}

														}, 500);
											}
										});
										AlertDialog aDialog = new AlertDialog.Builder(WordlistHomepageActivity.this).setTitle("输入新的名字：").setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog,
													int which)
											{
												String newString = editText.getText()
														.toString();
												// Empty input or an unchanged name returns without
												// calling the manager, so nothing is renamed or
												// redrawn.
												if (newString == null
														|| newString.isEmpty()
														|| newString.equals(notebook.getDisplayName()))
													return;
												mgr.renameNotebook(notebook, newString);
												notebookAdapter.notifyDataSetChanged();
											}
										}).setNegativeButton("取消",null)
												.create();

										aDialog.show();
										break;
									}
									case 2: // remove
									{
										new AlertDialog.Builder(WordlistHomepageActivity.this).setTitle("提示").setMessage("生词本和相关词汇将会永久丢失，确定删除？").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("确定", new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog,
													int which)
											{
												// The notebook is removed from the manager and from
												// the local list. If it was the default, notebook
												// "1000" is loaded, flagged and made the new
												// default, so a default always remains.
												mgr.deleteNotebook(notebook);
												notebooks.remove(notebook);
												// 如果删除的是默认notebook，改用1000号生词本做默认值
												if (notebook.isIsDefault())
												{
													mgr.loadNotebook("1000").setIsDefault(true);
													mgr.setDefaultGuid("1000");
													
													notebookAdapter.setCurrentGuid("1000");
												}
												// Reloading and then refilling keeps the visible
												// lists in line with what the manager now holds.
												mgr.reload();
												getNotebooksLoaded();
												notebookAdapter.notifyDataSetChanged();
											}
										}).setNegativeButton("取消",null).show();
										break;
									}
									}
								}
							}).setTitle(notebook.getDisplayName()).show();
				}

				return true;
			}
		});

	}
	
	/**
	 * Mirrors setupNotebookList for daily-sentence books through SentenceBookManager. New books
	 * get the type "DailySentenceBook", the built-in book has the GUID "defaultDailySentenceBook",
	 * and the adapter is given the current daily default GUID so it can mark that row.
	 */
	private void setupDailySentenceList(LinearLayout wordlist)
	{		    
		dailySentenceTitle = (TextView) wordlist.findViewById(R.id.mywordlist_title);
		dailySentenceTitle.setText(SentenceBookManager.getInstance().getDailyName());
		dailySentenceListView = (MyListView) wordlist.findViewById(R.id.mywordlist_list);
		
		LinearLayout addNoteBook = (LinearLayout) wordlist.findViewById(R.id.btn_addNotebook);
		addNoteBook.setVisibility(View.VISIBLE);
		addNoteBook.getChildAt(0).setBackgroundResource(R.drawable.btn_add);
		addNoteBook.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final EditText editText = new EditText(WordlistHomepageActivity.this);
				editText.setSingleLine();
				editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
				{
					@Override
					public void onFocusChange(View v, boolean hasFocus)
					{
						// 0.5s延迟显示或隐藏键盘
						new Handler().postDelayed(new Runnable()
						{
							public void run()
							{
								InputMethodManager imm = (InputMethodManager) editText
										.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);
								if (hasFocus == true)
								{
									imm.toggleSoftInput(0,
											InputMethodManager.HIDE_NOT_ALWAYS);
								}
								else
								{
									imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
								}
							}

						}, 500);
					}
				});
				new AlertDialog.Builder(WordlistHomepageActivity.this).setTitle("新建每日一句收藏").setView(editText).setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						String name = editText.getText().toString();
						Log.i("WordList", name);
						if(name!=null && !name.isEmpty())
						{
							String GUID = GuidGenerator.generateGuid();
							// The type string tells SentenceBookManager which collection the book
							// belongs to, and getDailyBooks returns it in the list here.
							SentenceBook sb = new SentenceBook(GUID,editText.getText().toString(),false,"DailySentenceBook",false,0);
							SentenceBookManager.getInstance().addBook(sb);
							dailySentences.add(sb);
							dailySentenceAdapter.notifyDataSetChanged();
							LoginManager.getInstance(WordlistHomepageActivity.this).notifyListener(1);
							UmengEvents.logEvent(null, WordlistHomepageActivity.this, UmengEvents.addDailySentenceList);
						}
					}
				}).show();
			}
		});
		
		
		dailySentences = new ArrayList<SentenceBook>();		
		dailySentenceAdapter = new SentenceBookListAdapter(dailySentences, this,
				WordOpenSource.WORDLISTHOMEPAGE, this.getResources(), SentenceBookManager.getInstance().getDailyGuid());
             
		dailySentenceListView.setAdapter(dailySentenceAdapter);
		dailySentenceListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int position, final long id)
			{
				// The worker thread picks the book by position from getDailyBooks and stores it in
				// lastBook. It then opens HomeSentenceListActivity with the SentenceBookType extra
				// so that page knows which collection it shows.
				final ProgressDialog dialog = ProgressDialog.show(WordlistHomepageActivity.this,
						"加载中", "每日一句收藏加载中", true);
				new Thread(new Runnable()
				{
					public void run()
					{					
						SentenceBookManager mgr = SentenceBookManager
								.getInstance();
						mgr.lastBook = mgr.getDailyBooks().get(position);
						dialog.dismiss();

						if (mgr.lastBook == null)
						{
							errorHandler.sendEmptyMessage(0);
						}
						else
						{
							Intent intent = new Intent(WordlistHomepageActivity.this,
									HomeSentenceListActivity.class);
							intent.putExtra("SentenceBookType", "DailySentenceBook");
							intent.putExtra("isHomepage", false);
							UmengEvents.logEvent(null, WordlistHomepageActivity.this, UmengEvents.myDailySentenceListClick);

							startActivity(intent);
						}
					}
				}).start();
					
				// Logs under the same myListClick event as word lists, but counts daily books and
				// sums their sentences.
				StatsManager.getInstance(WordlistHomepageActivity.this).logClick(AnalyticsEvent.myListClick);
				SentenceBookManager mgr = SentenceBookManager
						.getInstance();
				int listCount = mgr.getDailyBooks().size();
				int sentenceCount = 0;
				for (int i = 0; i < listCount; i++)
				{
					sentenceCount+= mgr.getDailyBooks().get(i).getSentenceCount();
				}
				StatsManager.getInstance(WordlistHomepageActivity.this).logRawLog("myListCount",
						String.valueOf(listCount));
				StatsManager.getInstance(WordlistHomepageActivity.this).logRawLog("sentenceCount",
						String.valueOf(sentenceCount));
			}
		});
		
		dailySentenceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				final SentenceBookManager mgr = SentenceBookManager
						.getInstance();
				// Unlike the notebook menu, the book here comes from the local dailySentences
				// list. The default GUID comes from the manager's daily setting.
				final SentenceBook sentenceBook = dailySentences.get(position);
				final String defaultGuid = mgr.getDailyGuid();
				
				if (sentenceBook == null)
					return true;
					
				final String[] what;

				// Uses the same four-way option choice as the notebook menu, keyed on
				// "defaultDailySentenceBook" and the current daily default GUID.
				if (sentenceBook.getGUID().equals("defaultDailySentenceBook")
						&& sentenceBook.getGUID().equals(defaultGuid))
				{
					what = new String[]
					{};
				}
				else if (sentenceBook.getGUID().equals("defaultDailySentenceBook")
						&& !sentenceBook.getGUID().equals(defaultGuid))
				{	  
					what = new String[]
					{ "设为默认每日一句本" };
				}
				else if (sentenceBook.getGUID().equals(defaultGuid))
				{
				
					what = new String[]
					{ "重命名", "删除" };
				}
				else
				{
					what = new String[]
					{ "设为默认每日一句本","重命名" ,"删除"};
				}

				if (what != null && what.length > 0)
				{
					final int size = what.length;
					new AlertDialog.Builder(WordlistHomepageActivity.this).setItems(what,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int selector)
								{
									// If only two items, the first one means
									// "rename"
									if (size == 2)
										selector++;
									switch (selector)
									{
									case 0: // setas default
									{
										// The book is flagged, saved as the daily default through
										// setDailyGuid, and marked in the adapter.
										sentenceBook.setIsDefault(true);
										mgr.setDailyGuid(sentenceBook.getGUID());
										dailySentenceAdapter.setSelectedGuid(sentenceBook.getGUID());
										dailySentenceAdapter.notifyDataSetChanged();
										break;
									}
									case 1: // rename
									{
										// A rename dialog
										final EditText editText = new EditText(WordlistHomepageActivity.this);
										editText.setText(sentenceBook.getDisplayName());
										editText.setSingleLine();
										editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
										editText.setSelectAllOnFocus(true);
										editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
										{
											@Override
											public void onFocusChange(View v,
													boolean hasFocus)
											{
												// 0.5s延迟显示或隐藏键盘
												new Handler().postDelayed(
														new Runnable()
														{
															public void run()
															{
																InputMethodManager imm = (InputMethodManager) editText
																		.getContext()
																		.getSystemService(
																				Context.INPUT_METHOD_SERVICE);
																if (hasFocus == true)
																{
																	imm.toggleSoftInput(
																			0,
																			InputMethodManager.HIDE_NOT_ALWAYS);
																}
																else
																{
																	imm.hideSoftInputFromWindow(
																			editText.getWindowToken(),
																			0);
																}
															}

														}, 500);
											}
										});
										AlertDialog aDialog = new AlertDialog.Builder(WordlistHomepageActivity.this).setTitle("输入新的名字：").setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog,
													int which)
											{
												String newString = editText.getText()
														.toString();
												// Empty or unchanged names are ignored, as in the
												// notebook rename.
												if (newString == null
														|| newString.isEmpty()
														|| newString.equals(sentenceBook.getDisplayName()))
													return;
												mgr.renameBook(sentenceBook, newString);
												dailySentenceAdapter.notifyDataSetChanged();
											}
										}).setNegativeButton("取消",null)
												.create();

										aDialog.show();
										break;
									}
									case 2: // remove
									{
										new AlertDialog.Builder(WordlistHomepageActivity.this).setTitle("提示").setMessage("每日一句本和相关句子将会永久丢失，确定删除？").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("确定", new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog,
													int which)
											{
												// After the delete and reload, the adapter marks
												// "defaultDailySentenceBook". getNotebooksLoaded
												// also reloads notebooks, since it refreshes every
												// section.
												mgr.deleteBook(sentenceBook);
												dailySentences.remove(sentenceBook);
												mgr.reload();
												getNotebooksLoaded();
												dailySentenceAdapter.setSelectedGuid("defaultDailySentenceBook");
												dailySentenceAdapter.notifyDataSetChanged();
											}
										}).setNegativeButton("取消",null).show();
										break;
									}
									}
								}
							}).setTitle(sentenceBook.getDisplayName()).show();
				}

				return true;
			}
		});

	}
	
	/**
	 * Mirrors the daily-sentence section for sample-sentence books: type "SampleSentenceBook",
	 * built-in GUID "defaultSampleSentenceBook", and getSampleGuid and setSampleGuid for the
	 * default.
	 */
	private void setupSampleSentenceList(LinearLayout wordlist)
	{
		sampleSentenceTitle = (TextView) wordlist.findViewById(R.id.mywordlist_title);
		sampleSentenceTitle.setText(SentenceBookManager.getInstance().getSampleName());
		sampleSentenceListView = (MyListView) wordlist.findViewById(R.id.mywordlist_list);
		
		LinearLayout addNoteBook = (LinearLayout) wordlist.findViewById(R.id.btn_addNotebook);
		addNoteBook.setVisibility(View.VISIBLE);
		addNoteBook.getChildAt(0).setBackgroundResource(R.drawable.btn_add);
		addNoteBook.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final EditText editText = new EditText(WordlistHomepageActivity.this);
				editText.setSingleLine();
				editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
				{
					@Override
					public void onFocusChange(View v, boolean hasFocus)
					{
						// 0.5s延迟显示或隐藏键盘
						new Handler().postDelayed(new Runnable()
						{
							public void run()
							{
								InputMethodManager imm = (InputMethodManager) editText
										.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);
								if (hasFocus == true)
								{
									imm.toggleSoftInput(0,
											InputMethodManager.HIDE_NOT_ALWAYS);
								}
								else
								{
									imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
								}
							}

						}, 500);
					}
				});
				new AlertDialog.Builder(WordlistHomepageActivity.this).setTitle("新建例句收藏").setView(editText).setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						String name = editText.getText().toString();
						Log.i("WordList", name);
						if(name!=null && !name.isEmpty())
						{
							String GUID = GuidGenerator.generateGuid();
							// The "SampleSentenceBook" type places the new book in the collection
							// that getSampleBooks returns.
							SentenceBook sb = new SentenceBook(GUID,editText.getText().toString(),false,"SampleSentenceBook",false,0);
							SentenceBookManager.getInstance().addBook(sb);
							sampleSentences.add(sb);
							sampleSentenceAdapter.notifyDataSetChanged();
							LoginManager.getInstance(WordlistHomepageActivity.this).notifyListener(1);
							UmengEvents.logEvent(null, WordlistHomepageActivity.this, UmengEvents.addSampleSentenceList);
						}
					}
				}).show();
			}
		});
		

		sampleSentences = new ArrayList<SentenceBook>();
		sampleSentenceAdapter = new SentenceBookListAdapter(sampleSentences, this,
				WordOpenSource.WORDLISTHOMEPAGE, this.getResources(), SentenceBookManager.getInstance().getSampleGuid());
        
		sampleSentenceListView.setAdapter(sampleSentenceAdapter);
		sampleSentenceListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int position, final long id)
			{
				// Loads by position from getSampleBooks on a worker thread and opens
				// HomeSentenceListActivity with the sample type. A null book gives the error toast
				// instead.
				final ProgressDialog dialog = ProgressDialog.show(WordlistHomepageActivity.this,
						"加载中", "例句收藏加载中", true);
				new Thread(new Runnable()
				{
					public void run()
					{					
						SentenceBookManager mgr = SentenceBookManager
								.getInstance();
						mgr.lastBook = mgr.getSampleBooks().get(position);
						dialog.dismiss();

						if (mgr.lastBook == null)
						{
							errorHandler.sendEmptyMessage(0);
						}
						else
						{
							Intent intent = new Intent(WordlistHomepageActivity.this,
									HomeSentenceListActivity.class);
							intent.putExtra("SentenceBookType", "SampleSentenceBook");
							intent.putExtra("isHomepage", false);
							UmengEvents.logEvent(null, WordlistHomepageActivity.this, UmengEvents.mySampleSentenceListClick);

							startActivity(intent);
						}
					}
				}).start();
					
				// Logs the sample book count and the total of their sentence counts under the
				// shared myListClick event.
				StatsManager.getInstance(WordlistHomepageActivity.this).logClick(AnalyticsEvent.myListClick);
				SentenceBookManager mgr = SentenceBookManager
						.getInstance();
				int listCount = mgr.getSampleBooks().size();
				int sentenceCount = 0;
				for (int i = 0; i < listCount; i++)
				{
					sentenceCount+= mgr.getSampleBooks().get(i).getSentenceCount();
				}
				StatsManager.getInstance(WordlistHomepageActivity.this).logRawLog("myListCount",
						String.valueOf(listCount));
				StatsManager.getInstance(WordlistHomepageActivity.this).logRawLog("sentenceCount",
						String.valueOf(sentenceCount));
			}
		});
		
		sampleSentenceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				final SentenceBookManager mgr = SentenceBookManager
						.getInstance();
				// The book comes from the local sampleSentences list, and the default GUID from
				// the manager's sample setting.
				final SentenceBook sentenceBook = sampleSentences.get(position);
				final String defaultGuid = mgr.getSampleGuid();
				
				if (sentenceBook == null)
					return true;
					
				final String[] what;

				// The built-in sample book as default gets no menu. When it is not the default,
				// only set-default is offered. Other books get rename and delete, plus set-default
				// if they are not the default.
				if (sentenceBook.getGUID().equals("defaultSampleSentenceBook")
						&& sentenceBook.getGUID().equals(defaultGuid))
				{
					what = new String[]
					{};
				}
				else if (sentenceBook.getGUID().equals("defaultSampleSentenceBook")
						&& !sentenceBook.getGUID().equals(defaultGuid))
				{	  
					what = new String[]
					{ "设为默认例句本" };
				}
				else if (sentenceBook.getGUID().equals(defaultGuid))
				{
				
					what = new String[]
					{ "重命名", "删除" };
				}
				else
				{
					what = new String[]
					{ "设为默认例句本","重命名" ,"删除"};
				}

				if (what != null && what.length > 0)
				{
					final int size = what.length;
					new AlertDialog.Builder(WordlistHomepageActivity.this).setItems(what,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int selector)
								{
									// If only two items, the first one means
									// "rename"
									if (size == 2)
										selector++;
									switch (selector)
									{
									case 0: // setas default
									{
										// The book is flagged, stored as the sample default, and
										// marked in the adapter.
										sentenceBook.setIsDefault(true);
										mgr.setSampleGuid(sentenceBook.getGUID());
										sampleSentenceAdapter.setSelectedGuid(sentenceBook.getGUID());
										sampleSentenceAdapter.notifyDataSetChanged();
										break;
									}
									case 1: // rename
									{
										// A rename dialog
										final EditText editText = new EditText(WordlistHomepageActivity.this);
										editText.setText(sentenceBook.getDisplayName());
										editText.setSingleLine();
										editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
										editText.setSelectAllOnFocus(true);
										editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
										{
											@Override
											public void onFocusChange(View v,
													boolean hasFocus)
											{
												// 0.5s延迟显示或隐藏键盘
												new Handler().postDelayed(
														new Runnable()
														{
															public void run()
															{
																InputMethodManager imm = (InputMethodManager) editText
																		.getContext()
																		.getSystemService(
																				Context.INPUT_METHOD_SERVICE);
																if (hasFocus == true)
																{
																	imm.toggleSoftInput(
																			0,
																			InputMethodManager.HIDE_NOT_ALWAYS);
																}
																else
																{
																	imm.hideSoftInputFromWindow(
																			editText.getWindowToken(),
																			0);
																}
															}

														}, 500);
											}
										});
										AlertDialog aDialog = new AlertDialog.Builder(WordlistHomepageActivity.this).setTitle("输入新的名字：").setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog,
													int which)
											{
												String newString = editText.getText()
														.toString();
												// Empty or unchanged names leave the book as it is.
												if (newString == null
														|| newString.isEmpty()
														|| newString.equals(sentenceBook.getDisplayName()))
													return;
												mgr.renameBook(sentenceBook, newString);
											    sampleSentenceAdapter.notifyDataSetChanged();
											}
										}).setNegativeButton("取消",null)
												.create();

										aDialog.show();
										break;
									}
									case 2: // remove
									{
										new AlertDialog.Builder(WordlistHomepageActivity.this).setTitle("提示").setMessage("例句本和相关例句将会永久丢失，确定删除？").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("确定", new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog,
													int which)
											{
												// After the delete, reload and refill, the adapter
												// marks "defaultSampleSentenceBook".
												mgr.deleteBook(sentenceBook);
												sampleSentences.remove(sentenceBook);
												mgr.reload();
												getNotebooksLoaded();
												sampleSentenceAdapter.setSelectedGuid("defaultSampleSentenceBook");
												sampleSentenceAdapter.notifyDataSetChanged();
											}
										}).setNegativeButton("取消",null).show();
										break;
									}
									}
								}
							}).setTitle(sentenceBook.getDisplayName()).show();
				}

				return true;
			}
		});

	}
	
	/**
	 * Builds the read-only built-in section: an adapter over builtInNotebooks and a tap handler,
	 * with no add button and no long-press menu. The title text is set only by initViews in the
	 * default branch.
	 */
	private void setupBuiltInList(LinearLayout wordlist)
	{
		//set built-in tittle
        builtInTitle = (TextView) wordlist.findViewById(R.id.mywordlist_title);
		
		//register for built in list list view
		builtInListView = (MyListView) wordlist.findViewById(R.id.mywordlist_list);
		
		//built-in list adapter
		builtInNotebooks = new ArrayList<NotebookUnit>();
		builtInAdapter = new WordListAdapter(builtInNotebooks, this,WordOpenSource.WORDLISTHOMEPAGE, this.getResources());
		builtInListView.setAdapter(builtInAdapter);
		builtInListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int position, final long id)
			{
				final ProgressDialog dialog = ProgressDialog.show(WordlistHomepageActivity.this,
						"加载中", "生词本加载中", true);
				new Thread(new Runnable()
				{
					public void run()
					{
						// Looks up the GUID by position in the manager's read-only list. The
						// notebook is loaded from assets only when nothing is cached or the cached
						// GUID differs, compared case-insensitively. Tapping the same list twice
						// therefore loads it once.
						NotebookManager mgr = NotebookManager.getInstance(WordlistHomepageActivity.this);
						String guid = mgr.getReadOnlyNotebooks().get(position).getGUID();
						if( mgr.currentNotebook == null ||
						   !mgr.currentNotebook.getGUID().equalsIgnoreCase(guid))
						{
							mgr.currentNotebook = NotebookStorage.loadFromAssets(guid,WordlistHomepageActivity.this);
						}
						// The detail page gets the notebook through lastNotebook, as in the user
						// list, but with IsBuiltIn=true.
						mgr.lastNotebook = mgr.currentNotebook;
						
						dialog.dismiss();
						if (mgr.currentNotebook == null)
						{
							errorHandler.sendEmptyMessage(0);
						}
						else
						{
							Intent intent = new Intent(WordlistHomepageActivity.this,
									WordlistDetailedpageActivity.class);
							intent.putExtra("IsBuiltIn", true);
							// The event carries the notebook's display name, so clicks can be told
							// apart per list.
							UmengEvents.logEvent(mgr.currentNotebook.getDisplayName(), WordlistHomepageActivity.this, UmengEvents.buildinListClick);
							startActivity(intent);
						}
					}
				}).start();
				
				StatsManager.getInstance(WordlistHomepageActivity.this).logClick(AnalyticsEvent.buildinListClick);
			}
		});
	}

	/**
	 * Finds the section containers, hides those that do not fit listType, and builds only the
	 * sections it shows. Type 1 builds the user word list and both sentence sections. Type 2
	 * builds only the built-in list. Any other type builds the user and built-in word lists.
	 */
	private void initViews(){
		RelativeLayout navibarHome = (RelativeLayout) findViewById(R.id.wordlist_homebar);
		LinearLayout wordlist = (LinearLayout) findViewById(R.id.wordlist_mylist);
		LinearLayout myDailySentencelist = (LinearLayout) findViewById(R.id.mycollection_dailysentence);
		LinearLayout samplesentencelist = (LinearLayout) findViewById(R.id.mycollection_samplesentence);
		LinearLayout builtInlist = (LinearLayout) findViewById(R.id.wordlist_buildinlist);
		
		headerTitle = (TextView) findViewById(R.id.tv_navi_header);
		syncLayout = (LinearLayout)findViewById(R.id.wordlist_sync);
		
		ImageView back = (ImageView) ViewUtils.findActivityView(this, R.id.iv_navi_back);
						
		if(listType==1)
		{
            // my list
			builtInlist.setVisibility(View.GONE);
        }
		else if(listType==2)
		{
            // built in
			wordlist.setVisibility(View.GONE);
			myDailySentencelist.setVisibility(View.GONE);
			samplesentencelist.setVisibility(View.GONE);
		}			
		
		// The sync label and progress bar are looked up inside the navigation bar, while
		// syncLayout was found from the whole activity.
		syncLabel = (TextView)navibarHome.findViewById(R.id.wordlist_sync_label);
		syncProgressBar = (ProgressBar)navibarHome.findViewById(R.id.wordlist_progress);		
		
		if(listType==1)
		{
	        headerTitle.setText(getString(R.string.mycollection));
			setupNotebookList(wordlist);
			setupDailySentenceList(myDailySentencelist);
			setupSampleSentenceList(samplesentencelist);
			// Only the collection view (type 1) shows sync controls here, with the bar or the
			// button chosen from the syncing flag.
			if(syncing)
			{
				syncProgressBar.setVisibility(View.VISIBLE);
				syncLayout.setVisibility(View.GONE);	
			}
			else
			{
				syncProgressBar.setVisibility(View.GONE);
				syncLayout.setVisibility(View.VISIBLE);	
			}
		}
		else if(listType==2)
		{
			headerTitle.setText(getString(R.string.wordlist_sys));	
			setupBuiltInList(builtInlist);
		}
		else
		{
			setupNotebookList(wordlist);
			setupBuiltInList(builtInlist);
	        headerTitle.setText(getString(R.string.wordlist));	
	        // These resource strings replace the title that setupNotebookList set from
	        // NotebookManager's word label.
	        notebookTitle.setText(getString(R.string.wordlist_user));
	        builtInTitle.setText(getString(R.string.wordlist_sys));
	     }
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				WordlistHomepageActivity.this.finish();
			}
		});
		// A sync started from the button passes user=true, so the completion toast can appear. Any
		// exception from startSync restores the button, hides the bar and shows the server-busy
		// toast.
		syncLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					startSync(true);
				}
				catch(Exception e)
				{
					syncLayout.setVisibility(View.VISIBLE);
					syncProgressBar.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "服务器繁忙,请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	/**
	 * Starts the notebook cloud sync and the sentence sync one after the other without waiting,
	 * each with its own callbacks. Every callback switches to the UI thread with runOnUiThread
	 * before it touches views, the syncing flag or the backing lists.
	 */
	private void sync(final boolean user)
	{
		syncCount = 0;
		CloudSync.SyncListener stateCb = new CloudSync.SyncListener()
		{

			@Override
			public void onSuccess(Context context)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// On success the notebooks are reloaded and every list is refilled. The
						// counter is raised and the outcome is logged with its elapsed time.
						syncing = false;
						NotebookManager.getInstance(WordlistHomepageActivity.this).reload();
						getNotebooksLoaded();
						syncCount = syncCount + 1;
						// For example, a user-started sync with syncCount at 3 hides the bar,
						// restores the button and shows the success toast. Quiet syncs
						// (user=false) never show it.
						if (user && syncCount == 3)
						{
							syncProgressBar.setVisibility(View.GONE);
							syncLayout.setVisibility(View.VISIBLE);
							ToastUtil.showToast(getResources().getString(R.string.SyncSuccessfullyInfo));
						}											
						trackNotebookSync(SUCCEED);
					}
				});
			}

			@Override
			public void onStart()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// On start this callback clears the flag and puts the sync button back.
						syncing = false;
						syncProgressBar.setVisibility(View.GONE);
						syncLayout.setVisibility(View.VISIBLE);
					}
				});
			}

			@Override
			public void onFailure()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// A failure restores the sync button and logs the "fail" status with the
						// elapsed time.
						syncing = false;
						syncProgressBar.setVisibility(View.GONE);
						syncLayout.setVisibility(View.VISIBLE);
						trackNotebookSync(FAIL);
					}
				});
			}

			@Override
			public void onStatus(int bytes, String steptips)
			{
			}
		};		

		// The timestamp is taken just before the call, so trackNotebookSync measures this sync
		// only.
		notebookSyncStart = DateUtil.getCalendarTimeMillis();
		CloudSync.syncNotebooksFromCloud(this, stateCb);
		
		SentenceSync.SyncCallback sentenceCB = new SentenceSync.SyncCallback()
		{
			@Override
			public void onSynced(Context context)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The sentence side reloads SentenceBookManager, refills the lists and
						// counts toward the same syncCount as the notebook side.
						syncing = false;
						SentenceBookManager.getInstance().reload();
						getNotebooksLoaded();
						syncCount = syncCount + 1;
						if (user && syncCount == 3)
						{
							syncProgressBar.setVisibility(View.GONE);
							syncLayout.setVisibility(View.VISIBLE);
							ToastUtil.showToast(getResources().getString(R.string.SyncSuccessfullyInfo));
						}											
						trackSentenceSync(SUCCEED);
					}
				});
			}

			@Override
			public void onStart()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						syncing = false;
						syncProgressBar.setVisibility(View.GONE);
						syncLayout.setVisibility(View.VISIBLE);
					}
				});
			}

			@Override
			public void onFailure()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						syncing = false;
						syncProgressBar.setVisibility(View.GONE);
						syncLayout.setVisibility(View.VISIBLE);
						trackSentenceSync(FAIL);
					}
				});	
			}

			@Override
			public void onResult(int status, String msg)
			{
				
			}
		};		
		
		// Timestamp for trackSentenceSync, taken right before the sentence sync starts.
		sentenceSyncStart = DateUtil.getCalendarTimeMillis();
		SentenceSync.syncBooks(this, sentenceCB);
	}

	/**
	 * With no network it shows a toast and returns, leaving the views untouched. Dirty notebook
	 * and sentence data are saved before anything else. With no user id it opens loginActivity.
	 * The result handler here only calls super; the LoginListener set in onCreate calls
	 * sync(false) when LoginManager reports a status change.
	 */
	private void startSync(final boolean user)
	{
		if (NetworkUtil.getNetworkType(this) == NetworkUtil.NETWORK_NONE)
		{
			ToastUtil.showToast(getResources().getString(R.string.NoNetworkError));
			return;
		}

		NotebookManager.getInstance(this).saveIfDirty();
		SentenceBookManager.getInstance().saveIfDirty();
		
		String userid = LoginManager.getInstance(this).getUserId();
		if (userid == null || userid.isEmpty())
		{
			Intent loginIntent = new Intent(this, loginActivity.class);
			startActivityForResult(loginIntent, 0);
		}
		else
		{
			// The bar is shown and syncing is set before sync() starts, so a callback that arrives
			// early can reset both.
			syncProgressBar.setVisibility(View.VISIBLE);
			syncLayout.setVisibility(View.GONE);
			
			syncing = true;
			sync(user);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The lists are refreshed every time the activity returns, so changes made on detail pages
		// appear.
		getNotebooksLoaded();
		RelativeLayout navibarHome = (RelativeLayout) findViewById(R.id.wordlist_homebar);
		
		// A local lookup shadows the syncLayout field for the rest of this method.
		LinearLayout syncLayout = (LinearLayout) navibarHome.findViewById(R.id.wordlist_sync);
		
		// In the collection view the progress bar stays visible while either this activity's flag
		// or NotebookSyncManager reports a sync. Every other listType hides both the bar and the
		// button.
		boolean isSyncing = NotebookSyncManager.getInstance(this).isSyncing();
		if(listType==1)
		{
			if(!isSyncing && !syncing)
			{
				syncProgressBar.setVisibility(View.GONE);
				syncLayout.setVisibility(View.VISIBLE);		
			}
			else
			{
				syncProgressBar.setVisibility(View.VISIBLE);
			    syncLayout.setVisibility(View.GONE);	
			}
		} else
		{
			syncProgressBar.setVisibility(View.GONE);
			syncLayout.setVisibility(View.GONE);	
			
		}
		
		// Paired with onPageEnd in onPause, so the analytics page timing covers exactly the time
		// in the foreground.
		MobclickAgent.onPageStart(getLocalClassName());
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Only notebook data is saved here. startSync saves both notebooks and sentence books.
		NotebookManager.getInstance(this).saveIfDirty();

		MobclickAgent.onPageEnd(getLocalClassName());
	}

	private void initProgressDialog()
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("Loading");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
	}
	
	/**
	 * Loads both managers asynchronously and refills the backing lists in place, then notifies
	 * each adapter. A null list means that section was never built, so it is skipped. It is called
	 * from onResume, after deletes and after each successful sync step.
	 */
	public void getNotebooksLoaded()
	{
		NotebookManager.getInstanceAsync(this,new NotebookManager.OnNotebookLoadListener()
		{
			@Override
			public void onLoaded(NotebookManager mgr)
			{
				if(notebooks!=null)
				{
					notebooks.clear();
					notebooks.addAll(mgr.getNotebooks());
					notebookAdapter.notifyDataSetChanged();
				}
				if(builtInNotebooks!=null)
				{
					builtInNotebooks.clear();
					builtInNotebooks.addAll(mgr.getReadOnlyNotebooks());
					builtInAdapter.notifyDataSetChanged();
				}
			}
		});
		
		
		// The sentence side refills the daily and sample lists from the loaded SentenceBookManager
		// in the same way.
		SentenceBookManager.loadInstanceAsync(new SentenceBookManager.Callback()
		{
			@Override
			public void onLoaded(SentenceBookManager mgr)
			{
				if(dailySentences!=null)
				{
					dailySentences.clear();
					dailySentences.addAll(mgr.getDailyBooks());
					dailySentenceAdapter.notifyDataSetChanged();
				}
				if(sampleSentences!=null)
				{
					sampleSentences.clear();
					sampleSentences.addAll(mgr.getSampleBooks());
					sampleSentenceAdapter.notifyDataSetChanged();
				}
			}
		});

		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Plain accessors for the Live SDK auth client, connect client and session. Most are marked as
     * overrides of BaseActivity. Nothing here creates these objects; they hold only what callers
     * set.
     */
    public LiveAuthClient getAuthClient()
	{
		return authClient;
	}
	
    @Override
	public void setAuthClient(LiveAuthClient authClient)
	{
		this.authClient = authClient;
	}
    
	@Override
	public LiveConnectClient getConnectClient()
	{
		return connectClient;
	}
	
	@Override
	public void setConnectClient(LiveConnectClient connectClient)
	{
		this.connectClient = connectClient;
	}

	@Override
	public LiveConnectSession getSession()
	{
		return session;
	}
	
	@Override
	public void setSession(LiveConnectSession session)
	{
		this.session = session;
	}

	/**
	 * Logs the milliseconds since notebookSyncStart with the given status. For example, a sync
	 * that started 2500 ms before its callback logs the value 2500 with status "succeed" or
	 * "fail".
	 */
	public void trackNotebookSync(String status)
	{
		HashMap parameters = new HashMap<String, String>();
		parameters.put(STATUS_KEY, status);

		long delay = DateUtil.getMillisSince(notebookSyncStart);
		UmengEvents.logEventValue(this, UmengEvents.syncWordListDwellTime, parameters, delay);
	}
	
	/**
	 * The same measurement for the sentence sync, based on sentenceSyncStart and logged under its
	 * own dwell-time event.
	 */
	public void trackSentenceSync(String status)
	{
		HashMap parameters = new HashMap<String, String>();
		parameters.put(STATUS_KEY, status);

		long delay = DateUtil.getMillisSince(sentenceSyncStart);
		UmengEvents.logEventValue(this, UmengEvents.syncSentenceListDwellTime, parameters, delay);
	}
}

/*
 * Home screen of the word-list feature, showing the user's notebooks and the built-in notebooks in
 * two lists backed by the WordListProxy singleton. onCreate builds the views and menu and can
 * start a sync at once. onResume reloads both lists through getNotebooksLoaded and shows the sync
 * state held by SyncProxy. onPause commits pending notebook changes and submits logs. Tapping a
 * notebook loads it on a worker thread, stores it as the proxy's lastnotebook and opens
 * WordlistDetailedpageActivity; long-pressing a user notebook offers set-default, rename and
 * delete; the sync button runs a SyncController and shows a progress bar in its place until a
 * callback arrives.
 */
package evratix.android.wordlist.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.assist.HomeMenu;
import evratix.android.module.personalization.LocaleHelper;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.NetworkUtility;
import evratix.android.utility.NotificationUtility;
import evratix.android.wordlist.WordListProxy;
import evratix.android.wordlist.WordListProxy.WordlistCallback;
import evratix.android.wordlist.WordListStorage;
import evratix.android.wordlist.adapter.HomeWordListAdapter;
import evratix.android.wordlist.sync.SyncController;
import evratix.android.wordlist.sync.SyncController.OnSyncListener;
import evratix.android.wordlist.sync.SyncProxy;
import evratix.android.view.MyListView;
import evratix.wordlist.R;

import zendezo.android.instrumentation.Common;
import valnevia.android.analytics.AnalyticsEvent;
import zendezo.android.instrumentation.InstrumentationLogger;
import valnevia.android.instrumentation.LoggerWithQuasar;
import zendezo.android.instrumentation.SendingCondition;
import valnevia.android.wordlist.obj.NotebookUnit;

import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;

import java.util.ArrayList;
import java.util.List;

public class WordlistHomepageActivity extends Activity {

	/**
	 * These two lists are the same objects the adapters were built with, so they are refilled in
	 * place with clear and addAll; assigning a new list would leave the adapters showing the old
	 * one.
	 */
	List<NotebookUnit> userbook = null;
	List<NotebookUnit> buildinbook = null;

	private LiveConnectClient mConnectClient;
	private LiveAuthClient mAuthClient;
	private LiveConnectSession mSession;

	MyListView myList;
	MyListView buildinList;

	ImageView iv_head;

	HomeWordListAdapter userNotebookAdapter;
	HomeWordListAdapter builtInNotebookAdapter;

	private ProgressDialog progress;

	ProgressBar wordlistProgress = null;

	TextView labelSync = null;

	LinearLayout btnSync = null;
	
	/**
	 * Set in onCreate before onSyncClicked can run, because onSyncClicked logs through it.
	 */
	private InstrumentationLogger mLogger = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LocaleHelper.applyLocale(this);
		setContentView(R.layout.wordlist_home);
		SyncProxy.getInstance(this);
		mLogger = InstrumentationLogger.getInstance(this);
		// initView must run before the optional sync below, since onSyncClicked changes the
		// visibility of wordlistProgress and btnSync, which initView looks up.
		initView();
		// A sync starts immediately only when the launching intent carries a "sync" extra equal to
		// "true", ignoring case; a missing extra or any other value skips it.
		String withSync = getIntent().getStringExtra("sync");
		if( withSync != null && withSync.equalsIgnoreCase("true")){
			onSyncClicked();
		}
		
		initMenu();
		InstrumentationLogger.getInstance(this).addClickEvent(
				AnalyticsEvent.wordlistFragment);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LoggerWithQuasar.getInstance().onStart(this);
		LoggerWithQuasar.getInstance().addClickEvent(
				AnalyticsEvent.wordlistFragment);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LoggerWithQuasar.getInstance().onStop();
	}

	private void initView() {
		// Marks the first entry as the current choice in the shared HomeMenu state.
		HomeMenu.currentChoose = 0;
		RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.wordlist_homebar);
		LinearLayout mylist = (LinearLayout) findViewById(R.id.wordlist_mylist);
		LinearLayout buildinlist = (LinearLayout) findViewById(R.id.wordlist_buildinlist);

		TextView myListTitle = (TextView) mylist
				.findViewById(R.id.mywordlist_title);
		myList = (MyListView) mylist.findViewById(R.id.mywordlist_list);
		TextView buildinTitle = (TextView) buildinlist
				.findViewById(R.id.mywordlist_title);
		buildinList = (MyListView) buildinlist
				.findViewById(R.id.mywordlist_list);

		LinearLayout backBtn = (LinearLayout) actionBar
				.findViewById(R.id.ll_btnback);
		labelSync = (TextView) actionBar
				.findViewById(R.id.wordlist_sync_label);
		wordlistProgress = (ProgressBar)actionBar.findViewById(R.id.wordlist_progress);

		myListTitle.setText("用户生词本");
		buildinTitle.setText("系统生词本");

		btnSync = (LinearLayout) actionBar.findViewById(R.id.wordlist_sync);
		// On a fresh instance isSyncing still holds its field default of false, so this shows the
		// sync button; onResume later resets both views from SyncProxy.
		if( this.isSyncing ){
			wordlistProgress.setVisibility(View.VISIBLE);
			btnSync.setVisibility(View.GONE);
		}
		else{
			wordlistProgress.setVisibility(View.GONE);
			btnSync.setVisibility(View.VISIBLE);
		}
		

		// The lists start empty and are filled by getNotebooksLoaded, which onResume calls after
		// onCreate.
		userbook = new ArrayList<NotebookUnit>();
		buildinbook = new ArrayList<NotebookUnit>();

		userNotebookAdapter = new HomeWordListAdapter(userbook, this, false);
		builtInNotebookAdapter = new HomeWordListAdapter(buildinbook, this, false);
		myList.setAdapter(userNotebookAdapter);
		buildinList.setAdapter(builtInNotebookAdapter);

		myList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The dialog is indeterminate and is dismissed by the worker thread once the
				// lookup is done.
				final ProgressDialog dialog = ProgressDialog.show(
						WordlistHomepageActivity.this, "加载中", "生词本加载中", true);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						WordListProxy wordList = WordListProxy
								.getInstance(WordlistHomepageActivity.this);
						// The position indexes the proxy's collection, not userbook; the two match
						// because getNotebooksLoaded copies userbook from that same collection.
						NotebookUnit selectedNotebook = wordList
								.getUserNotebookCollection().get(position);
						wordList.lastnotebook = selectedNotebook;
						dialog.dismiss();
						// A null entry posts message 0, which the handler turns into a "data
						// parsing failed" toast on the thread that created the handler.
						if (selectedNotebook == null) {
							handler.sendEmptyMessage(0);
						} else {
							Intent intent = new Intent(
									WordlistHomepageActivity.this,
									WordlistDetailedpageActivity.class);
							intent.putExtra("IsBuiltIn", false);
							startActivity(intent);
						}
					}

				});
				thread.start();

			}
		});
		myList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(final AdapterView<?> adapterView,
					View view, final int position, long id) {
				final WordListProxy wordListManager = WordListProxy
						.getInstance(WordlistHomepageActivity.this);
				// As with a tap, the notebook is looked up in the proxy's collection at the
				// pressed position.
				final NotebookUnit selectedNotebook = wordListManager
						.getUserNotebookCollection().get(position);
				String[] items_string = null;
				String defaultGUID = wordListManager.getDefaultNotebookGUID();

				if (selectedNotebook != null) {
					// Choosing the menu: GUID "1000" that is already the default gets no items, so
					// no dialog opens; GUID "1000" that is not the default gets only set-default;
					// any other default notebook gets rename and delete; every other notebook gets
					// all three.
					if ((userbook.get(position).getGUID().equals("1000")
							&& selectedNotebook.getGUID().equals(defaultGUID))) {
						items_string = new String[] {};
					} else if ((userbook.get(position).getGUID().equals("1000") && !selectedNotebook
							.getGUID().equals(defaultGUID))) {
						items_string = new String[] { "设为默认生词本" };
					} else if ((selectedNotebook.getGUID().equals(defaultGUID))) {
						items_string = new String[] { "重命名", "删除" };
					} else {
						items_string = new String[] { "设为默认生词本", "重命名", "删除" };
					}
					if (items_string == null || items_string.length <= 0) {
						
					} else {
						// Kept so the click handler can tell the two-item menu (rename, delete)
						// from the three-item menu.
						final int items_count = items_string.length;
						AlertDialog.Builder build = new AlertDialog.Builder(
								WordlistHomepageActivity.this)
								.setItems(items_string,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// With two items the set-default entry is missing,
												// so index 0 means rename and 1 means delete;
												// shifting by one maps them onto cases 1 and 2. For
												// example, tapping "删除" gives which 1, shifted to 2,
												// which runs delete. A one-item menu is left
												// unshifted, so its index 0 reaches set-default.
												if (items_count == 2) {
													which = which + 1;// 如果选项为两个，which相当与没有设默认生词本这个选项
												}
												switch (which) {
												case 0:
													// Set-default updates the notebook, the proxy and
													// the adapter's notion of the default so the row
													// redraws with the new marker.
													selectedNotebook.setIsDefault(true);
													wordListManager
															.setDefaultNotebookGUID(selectedNotebook
																	.getGUID());
													userNotebookAdapter.setDefaultGUID(selectedNotebook
															.getGUID());
													userNotebookAdapter
															.notifyDataSetChanged();
													break;
												case 1:
													final EditText et_name = new EditText(
															WordlistHomepageActivity.this);
													et_name.setText(selectedNotebook
															.getDisplayName());
													et_name.setSingleLine();
													et_name.setImeOptions(EditorInfo.IME_ACTION_DONE);
													// The current name is prefilled and fully selected,
													// so typing replaces it.
													et_name.setSelectAllOnFocus(true);
													et_name.setOnFocusChangeListener(new OnFocusChangeListener() {

														@Override
														public void onFocusChange(
																View view,
																final boolean isFocus) {
															// The soft keyboard is shown or hidden 500 ms after
															// the focus change rather than at once; the same
															// pattern is used for the new-notebook field.
															new Handler()
																	.postDelayed(
																			new Runnable() {

																				@Override
																				public void run() {
																					InputMethodManager imm = (InputMethodManager) et_name
																							.getContext()
																							.getSystemService(
																									INPUT_METHOD_SERVICE);
																					if (isFocus) {
																						imm.toggleSoftInput(
																								0,
																								InputMethodManager.HIDE_NOT_ALWAYS);
																					} else {
																						imm.hideSoftInputFromWindow(
																								et_name.getWindowToken(),
																								0);
																					}
																				}
																			},
																			500);

														}
													});
													new AlertDialog.Builder(
															WordlistHomepageActivity.this)
															.setTitle("输入新的名字：")
															.setView(et_name)
															.setPositiveButton(
																	"确定",
																	new DialogInterface.OnClickListener() {

																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			String new_Name = et_name
																					.getText()
																					.toString();
																			// The rename is skipped when the text is empty or
																			// equal to the current display name, so nothing is
																			// written when the name is unchanged.
																			if (new_Name != null
																					&& !new_Name
																							.isEmpty()
																					&& !new_Name.equals(selectedNotebook.getDisplayName())) {
																				wordListManager
																						.RenameNotebook(
																								selectedNotebook,
																								new_Name);
																				userNotebookAdapter
																						.notifyDataSetChanged();
																			}
																		}
																	})
															.setNegativeButton(
																	"取消", null)
															.create()
															.show();
													break;
												case 2:
													new AlertDialog.Builder(
															WordlistHomepageActivity.this)
															.setTitle("提示")
															.setMessage(
																	"生词本和相关词汇将会永久丢失，确定删除？")
															.setIcon(
																	android.R.drawable.ic_dialog_alert)
															.setPositiveButton(
																	"确定",
																	new AlertDialog.OnClickListener() {
																		public void onClick(
																				DialogInterface dialogInterface,
																				int i) {
																			// Delete marks the notebook in the proxy, removes it
																			// from the local list, refreshes the proxy and then
																			// reloads both lists from it, so the view matches
																			// the proxy after deletion.
																			wordListManager
																					.MarkNotebookDelete(selectedNotebook);
																			userbook.remove(selectedNotebook);

																			wordListManager
																					.refresh();
																			WordlistHomepageActivity.this
																					.getNotebooksLoaded();
																			userNotebookAdapter.notifyDataSetChanged();
																		}
																	})
															.setNegativeButton(
																	"取消", null)
															.show();
													break;
												}
											}
										}).setTitle(selectedNotebook.getDisplayName());
						build.show();
					}
				}

				// Returning true consumes the long press so the item click listener does not also
				// fire.
				return true;
			}
		});
		buildinList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final ProgressDialog dialog = ProgressDialog.show(
						WordlistHomepageActivity.this, "加载中", "生词本加载中", true);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						WordListProxy wordList = WordListProxy
								.getInstance(WordlistHomepageActivity.this);
						// Built-in notebooks are identified by GUID and loaded from XML on demand;
						// the proxy keeps the last one loaded in buildinbook.
						String buildinguid = wordList
								.getBuildinNotebookCollection().get(position)
								.getGUID();
						// The XML is parsed only when nothing is cached or the cached notebook's
						// GUID differs, ignoring case, from the tapped one; tapping the same
						// built-in notebook twice reuses the cached object.
						if (wordList.buildinbook == null
								|| !wordList.buildinbook.getGUID()
										.equalsIgnoreCase(buildinguid)) {
							wordList.buildinbook = WordListStorage
									.getBuildinNotebookFromXML(buildinguid,
											WordlistHomepageActivity.this);
						}
						wordList.lastnotebook = wordList.buildinbook;
						dialog.dismiss();
						// A failed load leaves buildinbook null and shows the parsing-failed toast
						// instead of opening the detail page.
						if (wordList.buildinbook == null) {
							handler.sendEmptyMessage(0);
						} else {
							Intent intent = new Intent(
									WordlistHomepageActivity.this,
									WordlistDetailedpageActivity.class);
							intent.putExtra("IsBuiltIn", true);
							startActivity(intent);
						}
					}
				});
				thread.start();
			}
		});
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WordlistHomepageActivity.this.finish();
			}
		});
		btnSync.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If onSyncClicked throws, the button and progress bar are restored and a "server
				// busy" toast is shown, so the button stays usable.
				try{
					onSyncClicked();
				}
				catch (Exception e) {
					btnSync.setVisibility( View.VISIBLE );
					wordlistProgress.setVisibility( View.GONE );
					Toast.makeText(getApplicationContext(), "服务器繁忙,请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
				

			}
		});
		ImageButton btnFlashCard = (ImageButton)findViewById(R.id.btn_addNotebook);
		btnFlashCard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Add notebook: asks for a name and, when it is not empty, creates a notebook with
				// a fresh id from Common.generateIG.
				final EditText et_notebookName = new EditText(
						WordlistHomepageActivity.this);
				et_notebookName.setSingleLine();
				et_notebookName.setImeOptions(EditorInfo.IME_ACTION_DONE);
				et_notebookName.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View view, final boolean isFocus) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								InputMethodManager imm = (InputMethodManager) et_notebookName
										.getContext().getSystemService(
												INPUT_METHOD_SERVICE);
								if (isFocus) {
									imm.toggleSoftInput(0,
											InputMethodManager.HIDE_NOT_ALWAYS);
								} else {
									imm.hideSoftInputFromWindow(
											et_notebookName.getWindowToken(), 0);
								}
							}
						}, 500);

					}
				});

				new AlertDialog.Builder(WordlistHomepageActivity.this)
						.setTitle("新建生词本")
						.setView(et_notebookName)
						.setNegativeButton("取消", null)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int which) {
										
										String name = et_notebookName.getText().toString();
										Log.i("WordList",name);
										// An empty name closes the dialog without creating
										// anything; duplicate names are not checked here.
										if(name!=null && !name.isEmpty()){
											
											String guid = Common.generateIG();
											NotebookUnit ET = new NotebookUnit(
													guid, 
													et_notebookName.getText()
															.toString(),
													false, false, false, 0);
											
											// The notebook is added to the proxy and to the local
											// list, and the adapter is notified, so it appears
											// without a reload.
											WordListProxy.getInstance(
													WordlistHomepageActivity.this)
													.AddNotebook(ET);
											userbook.add(ET);
											userNotebookAdapter.notifyDataSetChanged();
										}
										
									}
								}).show();

			}
		});
	}
	
	/**
	 * Tracks only syncs started from this instance; onResume reads the sync state from SyncProxy
	 * instead.
	 */
	private boolean isSyncing = false;
	SyncController syncController = null;
	/**
	 * The sync click is logged to both loggers before the network check, so it is counted even
	 * when no sync starts.
	 */
	private void onSyncClicked(){
		mLogger.addClickEvent(AnalyticsEvent.wordlistSync);
		LoggerWithQuasar.getInstance().addClickEvent(AnalyticsEvent.wordlistSync);
		// With no network only a toast is shown; the button, progress bar and isSyncing stay
		// unchanged.
		if (NetworkUtility.getNetworkType(WordlistHomepageActivity.this) == NetworkUtil.NETWORK_NONE) {
			NotificationUtility.showShortToastNotification(getResources().getString(R.string.NoNetworkError));
		}
		else{
			RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.wordlist_homebar);
			wordlistProgress.setVisibility(View.VISIBLE);
			btnSync.setVisibility(View.GONE);
			WordListProxy wordList = WordListProxy
					.getInstance(WordlistHomepageActivity.this);
			// Pending local changes are committed before the sync starts so the sync works from
			// the saved state.
			wordList.CommitWordListsChanges();
			isSyncing = true;
			// A new controller is created for each sync and kept in syncController.
			syncController = new SyncController(WordlistHomepageActivity.this);
			syncController.startSync(new OnSyncListener() {

				// On success the proxy is refreshed and both lists are reloaded from it, so
				// changes pulled by the sync show up; failure and cancel only restore the button
				// and clear isSyncing.
				@Override
				public void onSyncSucess() {
					isSyncing = false;
					wordlistProgress.setVisibility(View.GONE);
					btnSync.setVisibility(View.VISIBLE);
					WordListProxy wordlistProxy = WordListProxy.getInstance(WordlistHomepageActivity.this);
					wordlistProxy.refresh();
					WordlistHomepageActivity.this.getNotebooksLoaded();
					NotificationUtility
							.showShortToastNotification(getResources().getString(R.string.SyncSuccessfullyInfo));
					
				}

				@Override
				public void onSyncFailed() {
					isSyncing = false;
					wordlistProgress.setVisibility(View.GONE);
					btnSync.setVisibility(View.VISIBLE);
					
				}

				@Override
				public void onSyncCancled() {
					isSyncing = false;
					wordlistProgress.setVisibility(View.GONE);
					btnSync.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	/**
	 * The menu key opens the popup menu anchored at the "more" button when it is not showing;
	 * otherwise, and for all other keys, the default Activity handling runs. This relies on
	 * initMenu having set mPopupWindow.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)// 重载于Activity的按键方法
	{
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if (!mPopupWindow.isShowing()) {
				homeMenu.showPopUpWindow(btn_More);
				break;
			}
			result = super.onKeyDown(keyCode, event);
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Every message gives the same toast; msg.what is not read. Created as a field, the handler is
	 * tied to the thread that builds the activity, so worker threads can reach the UI through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			Toast.makeText(WordlistHomepageActivity.this, "数据解析失败,请退出重新再试",
					Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here refreshes the lists each time the screen returns, including after renames
		// or deletes made on the detail page.
		getNotebooksLoaded();
		
		RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.wordlist_homebar);
		LinearLayout btnSync = (LinearLayout) actionBar.findViewById(R.id.wordlist_sync);
		// The sync state comes from SyncProxy rather than the isSyncing field, so a sync still
		// running when the activity is recreated keeps the progress bar visible.
		boolean syncInProgress = SyncProxy.getInstance(this).getIsSyncInProgress();
		
		if( syncInProgress ){
			wordlistProgress.setVisibility(View.VISIBLE);
			btnSync.setVisibility(View.GONE);
		}
		else{
			wordlistProgress.setVisibility(View.GONE);
			btnSync.setVisibility(View.VISIBLE);
		}
		
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		WordListProxy wordListProxy = WordListProxy.getInstance(this);
		// Changes are committed on every pause, so edits made on this screen are saved before
		// another screen or a sync reads them.
		wordListProxy.CommitWordListsChanges();
		mLogger.SubmitPendingLogs(SendingCondition.AnyNetwork);
	}
	/**
	 * Builds a spinner dialog that cannot be cancelled and stores it in progress.
	 */
	private void initProgressDialog() {
		progress = new ProgressDialog(this);
		progress.setMessage("");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setTitle("Loading");
		progress.setIndeterminate(true);
		progress.setCancelable(false);
	}

	/**
	 * Set up in initMenu; onKeyDown and the "more" button rely on them being non-null.
	 */
	private PopupWindow mPopupWindow;
	private ImageButton btn_More;
	private HomeMenu homeMenu = null;

	private void initMenu() {
		LinearLayout menu_home = (LinearLayout) View.inflate(this, R.layout.menu_home, null);
		mPopupWindow = new PopupWindow(menu_home, (int) getResources()
				.getDimension(R.dimen.homepage_menu_width),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A transparent background drawable is set along with outside touch so a tap outside the
		// popup closes it.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		// The popup is focusable and its content can take focus in touch mode, so the key listener
		// below receives key events while the menu is open.
		mPopupWindow.setFocusable(true);
		menu_home.setFocusableInTouchMode(true);
		menu_home.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On key down, menu or back closes an open popup; returning false still passes the
				// event on.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_MENU
							|| keyCode == KeyEvent.KEYCODE_BACK) {
						if (mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
					}
				}
				return false;
			}
		});
		homeMenu = new HomeMenu(this, menu_home, mPopupWindow);
		btn_More = (ImageButton) findViewById(R.id.wordlist_btn_more);
		btn_More.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "more" button toggles the popup: it closes it when showing and otherwise
				// opens it anchored at the button.
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				} else {
					homeMenu.showPopUpWindow(v);
				}
			}
		});
	}

	/**
	 * Gets the proxy through its callback form and, when the callback fires, replaces the contents
	 * of both lists with the proxy's user and built-in collections, then notifies both adapters.
	 */
	public void getNotebooksLoaded() {
		WordListProxy.getInstance(this, new WordlistCallback() {

			@Override
			public void getInstanceCompleted(WordListProxy worlist) {
				userbook.clear();
				buildinbook.clear();
				userbook.addAll(worlist.getUserNotebookCollection());
				buildinbook.addAll(worlist.getBuildinNotebookCollection());
				userNotebookAdapter.notifyDataSetChanged();
				builtInNotebookAdapter.notifyDataSetChanged();

			}
		});

	}

	/**
	 * Plain getters and setters for the Live client and session objects; the activity itself does
	 * not read them.
	 */
	public LiveAuthClient getAuthClient() {
		return mAuthClient;
	}

	public void setAuthClient(LiveAuthClient authClient) {
		this.mAuthClient = authClient;
	}

	public LiveConnectClient getConnectClient() {
		return mConnectClient;
	}

	public void setConnectClient(LiveConnectClient connectClient) {
		this.mConnectClient = connectClient;
	}

	public LiveConnectSession getSession() {
		return mSession;
	}

	public void setSession(LiveConnectSession session) {
		this.mSession = session;
	}
}

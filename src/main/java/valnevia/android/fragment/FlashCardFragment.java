/*
 * Shows two lists of notebooks, user ones and built-in ones. A tap loads the chosen notebook on a
 * worker thread and builds a FlashCardProxy for it. The worker then opens the flash card start
 * page, or, when the notebook has no words, sends loadFlashCardHandler a message that shows a
 * toast. userbook and buildinbook back the two lists; getNotebooksLoaded refills them from
 * WordListProxy on each resume and after a sync. onCreate makes the handler before any view
 * exists, and the sync button swaps itself for a progress bar until SyncProxy's completion
 * callback swaps them back.
 */
package valnevia.android.fragment;

import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zendezo.android.instrumentation.InstrumentationLogger;
import zendezo.android.instrumentation.SendingCondition;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;

import evratix.android.view.MyListView;
import valnevia.android.flashcard.activity.FlashCardStartFragment;
import evratix.android.flashcard.data.FlashCardProxy;
import evratix.android.wordlist.parser.NotebookParser;
import valnevia.android.util.Const;
import valnevia.android.util.DictUtil;
import valnevia.android.util.UIString;
import evratix.android.wordlist.adapter.HomeWordListAdapter;
import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.WordUnit;
import valnevia.android.wordlist.sync.SyncProxy;
import evratix.android.wordlist.WordListProxy;
import evratix.android.wordlist.WordListStorage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlashCardFragment extends Fragment {
	/**
	 * Shared instance handed out by getInstance, created on its first call and then reused.
	 */
	private static FlashCardFragment instance = null;
	/**
	 * adapter1 shows userbook in myList and adapter2 shows buildinbook in buildinList;
	 * getNotebooksLoaded changes those lists in place and then notifies both adapters.
	 */
	HomeWordListAdapter adapter1;
	HomeWordListAdapter adapter2;
	MyListView myList;
	MyListView buildinList;
	private ProgressDialog progress;
	/**
	 * Backing lists, created anew in each onCreateView; they stay empty until getNotebooksLoaded
	 * fills them, which onResume starts right after the view exists.
	 */
	List<NotebookUnit> userbook = null;
	List<NotebookUnit> buildinbook = null;

	/**
	 * Sync widgets: while a sync runs the progress bar is visible and the button and its label are
	 * gone, and the reverse when no sync runs.
	 */
	ProgressBar wordlistProgress = null;
	View btnSync = null;
	TextView labelSync = null;

	private InstrumentationLogger mLogger = null;
	private SyncProxy mSyncProxy = null;
	/**
	 * Main-thread handler made in onCreate; the loader threads send it the empty-notebook message
	 * and post the page switch through it.
	 */
	private Handler loadFlashCardHandler = null;

	public FlashCardFragment() {
		// Need the default constructor
		mLogger = InstrumentationLogger.getInstance(getActivity());
	}

	public static FlashCardFragment getInstance() {
		if (instance == null) {
			instance = new FlashCardFragment();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false, so container only supplies layout params and the fragment manager
		// adds the returned view itself.
		LinearLayout page = (LinearLayout) inflater.inflate(
				R.layout.wordlist_home, container, false);
		RelativeLayout actionBar = (RelativeLayout) page
				.findViewById(R.id.wordlist_homebar);

		TextView middleText = (TextView) actionBar
				.findViewById(R.id.wordlist_title);
		middleText.setText("背单词");

		LinearLayout mylistLinearLayout = (LinearLayout) page
				.findViewById(R.id.wordlist_mylist);
		TextView mylistTitle = (TextView) mylistLinearLayout
				.findViewById(R.id.mywordlist_title);
		mylistTitle.setText("用户生词本");

		// Both sections use the same sub-layout ids, so each list and title must be looked up
		// inside its own LinearLayout; a lookup on page would find the first section twice.
		myList = (MyListView) mylistLinearLayout
				.findViewById(R.id.mywordlist_list);

		LinearLayout buildinlistLinearLayout = (LinearLayout) page
				.findViewById(R.id.wordlist_buildinlist);
		TextView buildinlistTitle = (TextView) buildinlistLinearLayout
				.findViewById(R.id.mywordlist_title);
		buildinlistTitle.setText("系统生词本");

		buildinList = (MyListView) buildinlistLinearLayout
				.findViewById(R.id.mywordlist_list);

		Button backBtn = (Button) actionBar.findViewById(R.id.wordlist_backbtn);

		btnSync = actionBar.findViewById(R.id.wordlist_sync);
		labelSync = (TextView) actionBar.findViewById(R.id.wordlist_sync_label);
		wordlistProgress = (ProgressBar) actionBar
				.findViewById(R.id.wordlist_progress);

		// Fresh lists on every view creation, bound to the adapters created just below.
		userbook = new ArrayList<NotebookUnit>();
		buildinbook = new ArrayList<NotebookUnit>();

		adapter1 = new HomeWordListAdapter(userbook, getActivity(), true);
		adapter2 = new HomeWordListAdapter(buildinbook, getActivity(), true);
		myList.setAdapter(adapter1);
		buildinList.setAdapter(adapter2);

		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int index, long id) {
				mLogger.addClickEvent("myWordList_click");
				final int position = index;
				// The worker uses this activity: the page may be left, and getActivity() be null, while it loads.
				final FragmentActivity activity = getActivity();
				// An indeterminate dialog shows while the worker loads; the worker dismisses it
				// before checking whether the notebook has words.
				final ProgressDialog progressDialog = ProgressDialog.show(
						activity, "加载中", "生词本加载中", true);
				new Thread(new Runnable() {
					public void run() {
						WordListProxy mWordListProxy = WordListProxy
								.getInstance(activity);
						// The row position indexes the proxy's user collection, the same source
						// getNotebooksLoaded copied into userbook, so both must match for a tap to
						// pick the notebook shown; position 2 picks the third item.
						List<NotebookUnit> usernotebookCollection = mWordListProxy
								.getUserNotebookCollection();
						NotebookUnit notebook = usernotebookCollection
								.get(position);
						// Recorded as lastnotebook, which MainFragment.onKeyDown reads to reopen
						// this notebook's word list.
						mWordListProxy.lastnotebook = notebook;

						// The flash card proxy is built before the empty check, so it is created
						// even when only the toast follows.
						FlashCardProxy mFlashCardProxy = FlashCardProxy
								.getInstance(notebook, activity);
						progressDialog.dismiss();
						// An empty notebook only shows a toast
						if (notebook == null || notebook.Words == null
								|| notebook.getWordCount() <= 0) {
							Message msg = new Message();
							// 0x1234 is the one code handleMessage reacts to; messages with any
							// other code are ignored.
							msg.what = 0x1234;
							loadFlashCardHandler.sendMessage(msg);
						} else {
							// The learnt new-word count starts at zero for each session opened
							// from this page.
							mFlashCardProxy.setLearntNewWordNum(0);
							// openStartPage posts to the main thread itself, so calling it from
							// this worker thread is fine.
							openStartPage(mFlashCardProxy);
						}
					};
				}).start();

			}
		});

		// Built-in rows come from a summary collection; the full notebook is read from XML by GUID
		// on tap and cached in wordProxy.buildinbook.
		buildinList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int index, long id) {
				final int position = index;
				// The worker uses this activity: the page may be left, and getActivity() be null, while it loads.
				final FragmentActivity activity = getActivity();
				final ProgressDialog dialog = ProgressDialog.show(
						activity, "加载中", "生词本加载中", true);
				new Thread(new Runnable() {

					@Override
					public void run() {
						mLogger.addClickEvent("builtinWordList_click");
						WordListProxy wordProxy = WordListProxy
								.getInstance(activity);
						List<NotebookUnit> buildinNotebookCollection_initial = wordProxy
								.getBuildinNotebookCollection();
						NotebookUnit notebook = buildinNotebookCollection_initial
								.get(position);
						String guid = notebook.getGUID();
						// Reloads only when nothing is cached or the cached GUID differs, compared
						// ignoring case; tapping the same built-in book twice reuses the first
						// load.
						if (wordProxy.buildinbook == null
								|| !wordProxy.buildinbook.getGUID()
										.equalsIgnoreCase(guid))
							wordProxy.buildinbook = WordListStorage
									.getBuildinNotebookFromXML(guid,
											activity);
						// lastnotebook and the proxy both take the cached book; the check below
						// also covers it being null.
						wordProxy.lastnotebook = wordProxy.buildinbook;
						final FlashCardProxy mFlashCardProxy = FlashCardProxy
								.getInstance(wordProxy.buildinbook,
										activity);
						dialog.dismiss();
						// An empty notebook only shows a toast
						if (wordProxy.buildinbook == null
								|| wordProxy.buildinbook.Words == null
								|| wordProxy.buildinbook.Words.size() <= 0) {
							Message msg = new Message();
							msg.what = 0x1234;
							loadFlashCardHandler.sendMessage(msg);

						} else {
							mFlashCardProxy.setLearntNewWordNum(0);
							openStartPage(mFlashCardProxy);
						}
					}
				}).start();
			}

		});

		// Acts only when the host activity is a MainActivity; under any other host the tap does
		// nothing.
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() instanceof MainActivity) {
					MainActivity dictmain = (MainActivity) getActivity();
					dictmain.sm.toggle();
				}
			}
		});

		btnSync.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLogger.addClickEvent("Wordlist_sync");
				// With no network a toast is shown and no sync starts, so the widgets keep their
				// current state.
				int ntype = DictUtil.getNetworkType(getActivity());
				if (ntype == Const.Web_State.NO_NET) {
					Toast.makeText(getActivity(), UIString.getUIString(UIString.StrIndex.Web_Err),
							Toast.LENGTH_SHORT).show();
					return;

				}
				// The widgets switch to the busy state before the sync starts; only SyncCompleted
				// or the next onResume switches them back.
				wordlistProgress.setVisibility(View.VISIBLE);
				btnSync.setVisibility(View.GONE);
				labelSync.setVisibility(View.GONE);
				mSyncProxy = SyncProxy.getInstance();
				mSyncProxy.startSync();
				// The callbacks are fields of the shared SyncProxy, so each tap replaces the ones
				// set by the tap before.
				mSyncProxy.loadUserProfileCompletedCallback = new SyncProxy.LoadUserProfileCompletedCallback() {

					@Override
					public void LoadUserProfileCompleted(String userName) {
						// Toasts use MainActivity.activityInstance rather than getActivity(), so
						// they do not depend on this fragment still being attached.
						Toast.makeText(
								MainActivity.activityInstance,
								"亲爱的 " + userName + "，必应词典已连接至您的SkyDrive。",
								Toast.LENGTH_SHORT).show();
					}
				};
				mSyncProxy.syncCompletedCallback = new SyncProxy.SynCompletedCallback() {

					@Override
					public void SyncCompleted(boolean successSyn) {
						if (!successSyn) {
							Toast.makeText(MainActivity.activityInstance,
									"同步失败。", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MainActivity.activityInstance,
									"同步完成。", Toast.LENGTH_SHORT).show();
						}
						// On either outcome, success or failure, the lists are reloaded and the
						// sync widgets restored.
						getNotebooksLoaded();

						wordlistProgress.setVisibility(View.GONE);
						btnSync.setVisibility(View.VISIBLE);
						labelSync.setVisibility(View.VISIBLE);
					}
				};
			}
		});

		return page;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Handler() binds to the looper of the thread running onCreate, here the main thread, so
		// work posted from loader threads runs there.
		loadFlashCardHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Skipped when the page was left (as by turning the screen) while the notebook loaded.
				if (msg.what == 0x1234 && isAdded()) {
					Toast.makeText(getActivity(), "亲！该生词本是空的哦！",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads both lists on every return to the page, then sets the widgets from SyncProxy's
		// state, so a sync still running from an earlier visit shows as busy.
		getNotebooksLoaded();
		boolean synState = SyncProxy.getInstance().getIsSyncInProgress();
		if (synState) {
			wordlistProgress.setVisibility(View.VISIBLE);
			btnSync.setVisibility(View.GONE);
			labelSync.setVisibility(View.GONE);
		} else {
			wordlistProgress.setVisibility(View.GONE);
			btnSync.setVisibility(View.VISIBLE);
			labelSync.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pending click events are submitted over any network type whenever the page is left.
		mLogger.SubmitPendingLogs(SendingCondition.AnyNetwork);
	}

	/**
	 * Called from a notebook's loading worker. The transaction runs on the main thread, only while
	 * the page is still added; a screen left by the home key shows the start page on return.
	 */
	private void openStartPage(final FlashCardProxy mFlashCardProxy) {
		loadFlashCardHandler.post(new Runnable() {
			public void run() {
				// commitAllowingStateLoss lets the switch go through even if the post runs after
				// the activity saved its state, where a plain commit throws IllegalStateException.
				if (isAdded())
					getFragmentManager()
							.beginTransaction()
							.setCustomAnimations(
									R.anim.slide_in_right,
									R.anim.slide_out_left)
							.replace(
									R.id.activity_blank,
									new FlashCardStartFragment(
											mFlashCardProxy),
									"flashcard_start").commitAllowingStateLoss();
			}
		});
	}

	/**
	 * Builds a non-cancelable, indeterminate spinner dialog in progress without showing it.
	 */
	private void initProgressDialog() {
		progress = new ProgressDialog(getActivity()); // 进度对话框
		progress.setMessage("");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setTitle("Loading");
		progress.setIndeterminate(true); // 设置进度条是否为不明确
		progress.setCancelable(false); // 设置进度条是否可以按退回键取消
	}

	/**
	 * Asks WordListProxy for its instance through a callback, then copies both collections into
	 * the backing lists and notifies the adapters; onCreateView must have created the lists and
	 * adapters first.
	 */
	public void getNotebooksLoaded() {
		WordListProxy.getInstance(getActivity(),
				new WordListProxy.WordlistCallback() {

					@Override
					public void getInstanceCompleted(WordListProxy instance) {
						// Clearing before addAll keeps entries from piling up across repeated
						// resumes and syncs.
						userbook.clear();
						buildinbook.clear();
						userbook.addAll(instance.getUserNotebookCollection());
						buildinbook.addAll(instance
								.getBuildinNotebookCollection());

						adapter1.notifyDataSetChanged();
						adapter2.notifyDataSetChanged();
					}
				});

	}

	/**
	 * Returns two keys: buildin holds each asset under wordlist parsed as a notebook and not
	 * flagged deleted, and userbook holds one new, empty default notebook.
	 */
	public Map<String, List<NotebookUnit>> getNotebooks() {
		Map<String, List<NotebookUnit>> map = new HashMap<String, List<NotebookUnit>>();
		List<NotebookUnit> buildinNote = new ArrayList<NotebookUnit>();
		// An IOException stops the scan at that file; notebooks parsed before it stay in the list,
		// and the map is still returned.
		try {
			AssetManager am = getActivity().getAssets();
			String[] files = am.list("wordlist");
			for (String name : files) {
				InputStream xmlInputStream = am.open("wordlist/" + name);

				NotebookUnit nb = NotebookParser.getNotebook(xmlInputStream);
				if (!nb.isDeletedFlag()) {
					buildinNote.add(nb);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		map.put("buildin", buildinNote);

		List<NotebookUnit> userNote = new ArrayList<NotebookUnit>();
		// The default user notebook is editable, not deleted and has no words, and its created and
		// modified times are both the current time.
		NotebookUnit usernotebook = new NotebookUnit();
		usernotebook.setIsDefault(true);
		usernotebook.setDisplayName("我的生词本");
		usernotebook.setLastModifiedTime(System.currentTimeMillis());
		usernotebook.setCreateTime(System.currentTimeMillis());
		usernotebook.setDeletedFlag(false);
		usernotebook.setIsReadOnly(false);
		List<WordUnit> empty = new ArrayList<WordUnit>();
		usernotebook.setWords(empty);
		userNote.add(usernotebook);
		map.put("userbook", userNote);

		return map;
	}

	/**
	 * Any key code, not only back, replaces this page with a new MainFragment tagged main.
	 */
	public void onKeyDown(int keyCode, KeyEvent event) {
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction t = fragmentManager.beginTransaction();

		t.replace(R.id.activity_blank, new MainFragment(), "main");
		t.commit();

	}
}

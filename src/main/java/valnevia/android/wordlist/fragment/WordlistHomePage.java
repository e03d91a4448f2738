/*
 * Shows the word-list home screen with two lists, the user's notebooks and the built-in ones. Each
 * list is backed by a HomeWordListAdapter over a list this fragment clears and refills from
 * WordListProxy in getNotebooksLoaded, which runs on every resume and after each sync. Tapping a
 * notebook shows a progress dialog, loads the notebook on a worker thread, records it as the
 * proxy's last notebook, and opens it through openNotebookPage, which moves back to the UI thread.
 * The sync button commits pending word-list changes, starts SyncProxy and swaps itself for a
 * progress bar until the sync callback reloads the lists and restores it. getNotebooks separately
 * builds a map of built-in notebooks parsed from assets plus one empty default user notebook.
 */
package valnevia.android.wordlist.fragment;

import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import valnevia.android.fragment.MainFragment;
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

public class WordlistHomePage extends Fragment {
	
	MyListView myList;
	MyListView buildinList;
	List<NotebookUnit> userbook = null;
	List<NotebookUnit> buildinbook = null;
	HomeWordListAdapter userNotebookAdapter;
	HomeWordListAdapter builtInNotebookAdapter;
	/**
	 * Shared by getInstance, which creates the fragment on first use and returns the same one
	 * afterwards.
	 */
	static WordlistHomePage instance = null;
	private ProgressDialog progress;
	ProgressBar wordlistProgress = null;
	View btnSync = null;
	TextView labelSync = null;
	private InstrumentationLogger mLogger = null;
	private SyncProxy mSyncProxy = null;
	
	public static WordlistHomePage getInstance() {
		if (instance == null) {
			instance = new WordlistHomePage();
		}
		return instance;
	}
	
	public WordlistHomePage() {
		mLogger = InstrumentationLogger.getInstance(getActivity());
	}
	
	@Override  
	public View onCreateView(LayoutInflater inflater,  
	        ViewGroup container, Bundle savedInstanceState) {  
		
		LinearLayout page = (LinearLayout)inflater.inflate(R.layout.wordlist_home, container, false);
		RelativeLayout actionBar = (RelativeLayout)page.findViewById(R.id.wordlist_homebar);
		
		
		LinearLayout mylist = (LinearLayout)page.findViewById(R.id.wordlist_mylist);
		LinearLayout buildinlist = (LinearLayout)page.findViewById(R.id.wordlist_buildinlist);
		
		TextView myListTitle = (TextView)mylist.findViewById(R.id.mywordlist_title);
		myList = (MyListView)mylist.findViewById(R.id.mywordlist_list);
		
		TextView buildinTitle = (TextView)buildinlist.findViewById(R.id.mywordlist_title);
		buildinList = (MyListView)buildinlist.findViewById(R.id.mywordlist_list);
		
		Button backBtn = (Button)actionBar.findViewById(R.id.wordlist_backbtn);
		btnSync = actionBar.findViewById(R.id.wordlist_sync);
		labelSync = (TextView) actionBar.findViewById(R.id.wordlist_sync_label);
		wordlistProgress = (ProgressBar)actionBar.findViewById(R.id.wordlist_progress);
		
		myListTitle.setText("用户生词本");
		buildinTitle.setText("系统生词本");
		// These lists are the adapters' backing data, held by reference, so they are refilled in
		// place and never replaced.
		userbook = new ArrayList<NotebookUnit>();
		buildinbook = new ArrayList<NotebookUnit>();
		
		userNotebookAdapter = new HomeWordListAdapter(userbook,getActivity(),false);
		builtInNotebookAdapter = new HomeWordListAdapter(buildinbook,getActivity(),false);
		myList.setAdapter(userNotebookAdapter);
		buildinList.setAdapter(builtInNotebookAdapter);
		
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				final int position = pos;
				// The dialog is shown on the click thread and dismissed by the worker once the
				// notebook is chosen.
				// The worker uses this activity: the page may be left, and getActivity() be null, while it loads.
				final FragmentActivity activity = getActivity();
				final ProgressDialog dialog = ProgressDialog.show(activity, "加载中", "生词本加载中", true);
				new Thread(new Runnable()
				{
					@Override
					public void run() {
						WordListProxy instance = WordListProxy.getInstance(activity);
			        	// The tapped position is looked up in the proxy's user collection, which
			        	// userbook copies in the same order on each reload.
			        	NotebookUnit unit = instance.getUserNotebookCollection().get(position);
			        	instance.lastnotebook = unit;
			        	dialog.dismiss();
			        	openNotebookPage(activity, unit, false);
					}	
				}).start();		
			}
		});
		//the buildin list item need progress dialog to initialize.
		//because the notebook is .xml file, when getting it from XML file, it need IO time.
		buildinList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				final int position = pos;
				// The worker uses this activity: the page may be left, and getActivity() be null, while it loads.
				final FragmentActivity activity = getActivity();
				final ProgressDialog dialog = ProgressDialog.show(activity, "加载中", "生词本加载中", true);
				new Thread(new Runnable()
				{
					@Override
					public void run() {
						WordListProxy instance = WordListProxy.getInstance(activity);
						String GUID = instance.getBuildinNotebookCollection().get(position).getGUID();
						// Parsing the XML is skipped when the cached built-in notebook has the
						// same GUID, compared ignoring case. For example, tapping the same
						// built-in notebook twice parses its file once, while tapping a different
						// one replaces the cache.
						if (instance.buildinbook == null || !instance.buildinbook.getGUID().equalsIgnoreCase(GUID)) {
				        	instance.buildinbook = WordListStorage.getBuildinNotebookFromXML(GUID,activity);
				        }
						// The last-notebook field and the opened page both refer to the cached
						// built-in object.
						instance.lastnotebook = instance.buildinbook;
			        	dialog.dismiss();
			        	openNotebookPage(activity, instance.buildinbook, true);
					}	
				}).start();
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button acts only when the host is MainActivity; in any other activity
				// the tap does nothing.
				if(getActivity() instanceof MainActivity) {
					MainActivity dictmain = (MainActivity) getActivity();
					dictmain.sm.toggle();
				}
			}
		});
		
		btnSync.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLogger.addClickEvent("Wordlist_sync");
				// With no network, only a toast is shown and the sync controls are left as they
				// were, so the button stays usable.
				if (DictUtil.getNetworkType(getActivity()) == Const.Web_State.NO_NET) {
					Toast.makeText(getActivity(), UIString.getUIString(UIString.StrIndex.Web_Err), 
							Toast.LENGTH_SHORT).show();
				}else {
					// The button and label are hidden and the progress bar shown before the sync
					// starts; SyncCompleted and onResume put them back.
					wordlistProgress.setVisibility(View.VISIBLE);
					btnSync.setVisibility(View.GONE);
					labelSync.setVisibility(View.GONE);
					
					//commit WordListProxy change here.
					WordListProxy.getInstance(getActivity()).CommitWordListsChanges();
					
					mSyncProxy = SyncProxy.getInstance();
					mSyncProxy.startSync();
					mSyncProxy.loadUserProfileCompletedCallback = new SyncProxy.LoadUserProfileCompletedCallback() {
						@Override
						public void LoadUserProfileCompleted(String userName) {
							// Toasts use MainActivity.activityInstance rather than getActivity, so
							// they do not depend on this fragment still being attached when the
							// callback runs.
							Toast.makeText(MainActivity.activityInstance, "亲爱的 " + userName + "，必应词典已连接至您的SkyDrive。", Toast.LENGTH_SHORT ).show();
						}
					};
					mSyncProxy.syncCompletedCallback = new SyncProxy.SynCompletedCallback() {
						
						@Override
						public void SyncCompleted(boolean isSuccess) {
							// Success or failure only changes the toast; in both cases the lists
							// are reloaded and the sync controls restored.
							if (!isSuccess) {
				              Toast.makeText(MainActivity.activityInstance, "同步失败。", Toast.LENGTH_SHORT ).show();
				            }
				            else
				            {
				              Toast.makeText(MainActivity.activityInstance, "同步完成。", Toast.LENGTH_SHORT ).show();
				            }
							
							//notify list data changed.
		            		getNotebooksLoaded();
		            		
							wordlistProgress.setVisibility(View.GONE);
							btnSync.setVisibility(View.VISIBLE);
							labelSync.setVisibility(View.VISIBLE);
						}
						
					};
				}
			}
		});
		return page;
	}  
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Both lists are reloaded on every resume, so returning from a notebook page shows current
		// names and counts.
		getNotebooksLoaded();
		
		//set sync progress UI.
		boolean inSync = SyncProxy.getInstance().getIsSyncInProgress();
		// SyncProxy is shared, so a sync can still be running when the page comes back; the
		// controls follow its current state instead of assuming it is idle.
		if (inSync) {
			wordlistProgress.setVisibility(View.VISIBLE);
			btnSync.setVisibility(View.GONE);
			labelSync.setVisibility(View.GONE);
		}else {
			wordlistProgress.setVisibility(View.GONE);
			btnSync.setVisibility(View.VISIBLE);
			labelSync.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
         super.onPause();
         // Pending instrumentation events, such as the sync click, are submitted over any network
         // each time the page pauses.
         mLogger.SubmitPendingLogs(SendingCondition.AnyNetwork);
	}

	/**
	 * Called from a notebook's loading worker. The transaction runs on the main thread, only while
	 * the page is still added; a screen left by the home key shows the notebook's page on return.
	 */
	private void openNotebookPage(FragmentActivity activity, final NotebookUnit notebook, final boolean builtin) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// commitAllowingStateLoss lets the replace go through even after the activity has
				// saved its state.
				if (isAdded())
					getFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
					.replace(R.id.activity_blank, new WordlistPage(notebook, builtin), "wordlistitems").commitAllowingStateLoss();
			}
		});
	}

	private void initProgressDialog() {
		this.progress = new ProgressDialog(getActivity());
		this.progress.setMessage("");
		this.progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progress.setTitle("Loading");
		this.progress.setIndeterminate(true);
		this.progress.setCancelable(false);
	}

	public void getNotebooksLoaded() {
		//read user and buildin notebooks
		WordListProxy.getInstance(getActivity(), new WordListProxy.WordlistCallback() {
			
			@Override
			public void getInstanceCompleted(WordListProxy instance) {
				// Both lists are emptied before refilling, so a reload never duplicates entries,
				// and each adapter is then told to redraw.
				userbook.clear();
				buildinbook.clear();
				userbook.addAll(instance.getUserNotebookCollection());
				buildinbook.addAll(instance.getBuildinNotebookCollection());
				userNotebookAdapter.notifyDataSetChanged();
				builtInNotebookAdapter.notifyDataSetChanged();
			}
		});
	}

	public Map<String, List<NotebookUnit>> getNotebooks() {

		Map<String, List<NotebookUnit>> map = new HashMap<String, List<NotebookUnit>>();

		// buildin xml
		List<NotebookUnit> buildinNote = new ArrayList<NotebookUnit>();

		try {
			AssetManager asm = getActivity().getAssets();

			// Each asset under wordlist is parsed as one notebook and kept unless flagged deleted.
			// An IOException ends the loop, keeping the notebooks parsed so far, and the built-in
			// entry is still added.
			String[] list = asm.list("wordlist");

			for (String fileName : list) {

				InputStream inputStream = asm.open("wordlist/" + fileName);
				NotebookUnit notebook = NotebookParser.getNotebook(inputStream);

				if (!notebook.isDeletedFlag()) {
					buildinNote.add(notebook);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		map.put("buildin", buildinNote);

		// default user notebook
		List<NotebookUnit> userNote = new ArrayList<NotebookUnit>();

		// The default user notebook is writable and not deleted, has its creation and modification
		// times set to now, and starts with an empty word list.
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

	public void onKeyDown(int keyCode, KeyEvent event) {

		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.activity_blank, new MainFragment(),
				"main");
		fragmentTransaction.commit();
	}
}

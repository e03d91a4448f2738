/*
 * Hosts the main page. onCreateView inflates the layout and builds three frames and an action bar,
 * each given this fragment, and this fragment passes its resume, pause and click calls on to them.
 * setRetainInstance keeps this same instance and its fields when the activity is recreated. Each
 * view creation may show a one-time promotion banner and may start an update check, at most once a
 * day and only on Wi-Fi. After a jump from the word list, a back press returns to a WordlistPage
 * for the last opened notebook.
 */
package valnevia.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;

import evratix.android.personalization.update.UpdateHelper;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;

import valnevia.android.component.MainActionbar;
import valnevia.android.frame.AutolistFrame;
import valnevia.android.frame.DictFrame;
import valnevia.android.frame.HomepageFrame;
import valnevia.android.util.Const;
import valnevia.android.util.DictUtil;
import valnevia.android.util.ExtraSettingUtil;
import valnevia.android.util.HomeUtil;
import valnevia.android.util.SettingUtil;
import valnevia.android.wordlist.fragment.WordlistPage;
import valnevia.android.wordlist.obj.NotebookUnit;
import evratix.android.wordlist.WordListProxy;

public class MainFragment extends Fragment implements View.OnClickListener{
	/**
	 * Static flag read and cleared by onKeyDown; while it is true, a back press returns to the
	 * word list page.
	 */
	public static boolean JumpFromWordlist = false;
	public View mParentView = null;
	public HomepageFrame mHomepageFrame = null;
	public DictFrame mDictFrame = null;
	public AutolistFrame mAutolistFrame = null;
	
	public MainActionbar mActionbar = null;
	private Button btn_assistant;
	/**
	 * A word to search through the action bar on the next onResume; null or empty means no search.
	 */
	public String searchWord = null;
	public static String UserNote = null;
	public TableLayout tl_promotionflagframe = null;
	public ImageView iv_cancelfalg = null;
	/**
	 * Passed to WordlistPage when back navigation rebuilds the word list page.
	 */
	public int position = 0;
	ExtraSettingUtil util;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		util = new ExtraSettingUtil(MainActivity.activityInstance);
		// Inflated with a null parent, so the root of fragment_main gets no layout params from the
		// container.
		mParentView = inflater.inflate(R.layout.fragment_main, null);
		mHomepageFrame = new HomepageFrame(this);
		mDictFrame = new DictFrame(this);
		mAutolistFrame = new AutolistFrame(this);
		mActionbar = new MainActionbar(this);
		this.btn_assistant = (Button)mParentView.findViewById(R.id.btn_assistant);
		this.btn_assistant.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// Switches the action bar to input mode, focuses its edit text and opens the soft
				// keyboard on it.
				mActionbar.setInputState();
				mActionbar.editText.setFocusableInTouchMode(true);
		        mActionbar.editText.requestFocus();
		        MainActivity.value.imm.showSoftInput(
		                mActionbar.editText, 0);
			}
			
		});
		mHomepageFrame.mParentView.setVisibility(View.VISIBLE);
		// checkPromotionFlag is true only while the promotionflag setting is absent, and it writes
		// that setting at once, so the banner shows only on the first view creation.
		if(checkPromotionFlag()){
			tl_promotionflagframe = (TableLayout)mParentView.findViewById(R.id.promotionflagframe);
			tl_promotionflagframe.setVisibility(View.VISIBLE);
			iv_cancelfalg = (ImageView)tl_promotionflagframe.findViewById(R.id.iv_cancel);
			setPromotionFlag();
		}
		MainActivity.activityInstance.mFrag.ResetFragListHighlisted("main");
		CheckUpdate();
		return mParentView;
	}

	/**
	 * Returns early when LastChecked already equals today's date or the network is not Wi-Fi; the
	 * date is stored only after a check starts, so a day without Wi-Fi retries on the next view
	 * creation. Any exception is printed and ignored.
	 */
	private void CheckUpdate() {
		try {
			String CurDate= HomeUtil.getCurDate();
			String LastChecked =util.getSettingValue("LastChecked");
			if(CurDate.equals(LastChecked))
				return;
			
			int netType = DictUtil.getNetworkType(MainActivity.activityInstance);
			if(netType!= Const.Web_State.WIFI)
				return;
				
			UpdateHelper check=new UpdateHelper(MainActivity.activityInstance,true);
			check.checkUpdate(false);
			util.putSettingValue("LastChecked", CurDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// Clicks that reach this fragment as listener are passed on to the home page frame.
		this.mHomepageFrame.onClick(v);
		
	}
	
	@Override
	public void onResume() 
	{
		// The frames resume before super.onResume; a pending searchWord runs once and is then
		// cleared, so a later resume does not repeat it.
		this.mHomepageFrame.onResume();
		this.mDictFrame.onResume();
		super.onResume();
		if(searchWord != null && !searchWord.equals("")){
			this.mActionbar.search(searchWord);
			searchWord = null;
		}
		// The assistant button's visibility follows the setting on every resume, so a change made
		// on another page shows on return.
		if(!SettingUtil.getAssistantSearchStatus()){
			this.btn_assistant.setVisibility(View.GONE);
		}else{
			this.btn_assistant.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onPause()
	{
		this.mActionbar.onPause();
		this.mHomepageFrame.onPause();
		this.mDictFrame.onPause();
		super.onPause();
	}

	public void onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key acts, and only while the flag is set; clearing it first makes one back
		// press navigate once.
		if(keyCode==KeyEvent.KEYCODE_BACK && JumpFromWordlist){
			   JumpFromWordlist = false;
			   NotebookUnit unit = WordListProxy.getInstance(getActivity()).lastnotebook;
			   boolean isbuildin = false;
			   // A read-only notebook that is not the default counts as built-in; the default user
			   // notebook, which is default and not read-only, gives false.
			   if(unit.isIsReadOnly() && !unit.isIsDefault()){
				   isbuildin = true;
			   }
			   getFragmentManager()
		    	.beginTransaction()
		    	.replace(R.id.activity_blank,
		    			new WordlistPage(
		    				unit, isbuildin,position
	    				), "wordlistitems").commit();
		}
	}
	private void setPromotionFlag() {
		// Tapping the banner calls the activity's Toggle and hides the banner; the cancel icon
		// only hides it.
		tl_promotionflagframe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MainActivity.activityInstance.Toggle();
				tl_promotionflagframe.setVisibility(View.GONE);
			}

		});

		iv_cancelfalg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tl_promotionflagframe.setVisibility(View.GONE);
			}

		});

	}

	private boolean checkPromotionFlag(){
		boolean ShowPromotion = false;
		ExtraSettingUtil util=new ExtraSettingUtil(MainActivity.activityInstance);
		if(!util.checkSettingExistence("promotionflag")){
			util.putSettingValue("promotionflag", "done");
		    ShowPromotion = true;
		}
		return ShowPromotion;
	}

}
